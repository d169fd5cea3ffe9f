/*
 * Streams a catalog as indented XML through a StAX writer, in a fixed order: versions, features,
 * components, libraries with their scripts and dependencies, then files. The versions must be an
 * AuthVersions and every component an AuthSwcComponent, because both are cast to read the platform
 * and the custom UI. Indentation comes from the start, element and end helpers, which put a
 * newline and two spaces per depth before each tag.
 */
package flex2.compiler.swc.catalog;

import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.AuthSwcComponent;
import flex2.compiler.swc.AuthVersions;
import flex2.compiler.swc.Swc;
import flex2.compiler.swc.SwcComponent;
import flex2.compiler.swc.SwcFeatures;
import flex2.compiler.swc.SwcLibrary;
import flex2.compiler.swc.SwcScript;
import flex2.compiler.swc.SwcVersions;

import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes an swc's catalog.xml: versions, features, components, libraries with their scripts,
 * and the other files of the archive.
 */
public class AuthCatalogWriter
{
    private final Writer out;
    private final SwcVersions versions;
    private final SwcFeatures features;
    private final Collection<SwcComponent> components;
    private final Collection<SwcLibrary> libraries;
    private final Set<Map.Entry<String, VirtualFile>> files;
    private XMLStreamWriter xml;

    public AuthCatalogWriter(Writer out, SwcVersions versions, SwcFeatures features, Collection<SwcComponent> components,
                             Collection<SwcLibrary> libraries, Set<Map.Entry<String, VirtualFile>> files)
    {
        this.out = out;
        this.versions = versions;
        this.features = features;
        this.components = components;
        this.libraries = libraries;
        this.files = files;
    }

    public void write() throws XMLStreamException
    {
        // The stream writer is created here, so start, element and end work only inside write().
        xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        xml.writeStartDocument("UTF-8", "1.0");
        start(0, "swc");
        start(1, "versions");
        element(2, "swc", "version", versions.getLibVersion());
        element(2, "compiler", "version", versions.getFlexVersion(), "build", versions.getFlexBuild(),
                "platform", ((AuthVersions) versions).getPlatform());
        end(1);
        start(1, "features");
        // Each feature is written as an empty element only when it is set; the reader treats its
        // presence as true.
        if (features.isComponents())
            element(2, "feature-components");
        if (features.isFiles())
            element(2, "feature-files");
        if (features.isExternalDeps())
            element(2, "feature-external-deps");
        end(1);
        start(1, "components");
        for (SwcComponent component : components)
            element(2, "component", "className", component.getClassName(), "name", component.getName(),
                    "icon", component.getIcon(), "preview", component.getPreview(),
                    "customUI", ((AuthSwcComponent) component).getCustomUI());
        end(1);
        start(1, "libraries");
        for (SwcLibrary library : libraries)
        {
            start(2, "library", "path", library.getPath());
            for (SwcScript script : library.getScripts())
            {
                start(3, "script", "name", script.getName(), "mod", String.valueOf(script.getLastModified()));
                for (String definition : script.getDefinitions())
                    element(4, "def", "id", definition);
                // One dep element per id, with its type taken from the key of the set the id sits
                // in.
                for (Map.Entry<String, Set<String>> type : script.getDependencySet().getDependencies().entrySet())
                    for (String id : type.getValue())
                        element(4, "dep", "id", id, "type", type.getKey());
                end(3);
            }
            end(2);
        }
        end(1);
        start(1, "files");
        // catalog.xml and each library's own file are left out of this list, because the catalog
        // itself and the libraries section already describe them; for example, DialPreview.swf is
        // listed and library.swf is not.
        for (Map.Entry<String, VirtualFile> file : files)
            if (!file.getKey().equals(Swc.CATALOG_XML)
                && libraries.stream().noneMatch(library -> library.getPath().equals(file.getKey())))
                element(2, "file", "path", file.getKey(), "mod", String.valueOf(file.getValue().getLastModified()));
        end(1);
        end(0);
        // Adds a trailing newline after the closing root tag, which end(0) has already put on a
        // line of its own.
        xml.writeCharacters("\n");
        xml.writeEndDocument();
        xml.flush();
    }

    private void start(int depth, String name, String... attributes) throws XMLStreamException
    {
        // At depth 3 this writes a newline and six spaces, so a script line sits indented under
        // its library.
        xml.writeCharacters("\n" + "  ".repeat(depth));
        xml.writeStartElement(name);
        attributes(attributes);
    }

    private void element(int depth, String name, String... attributes) throws XMLStreamException
    {
        xml.writeCharacters("\n" + "  ".repeat(depth));
        xml.writeEmptyElement(name);
        attributes(attributes);
    }

    private void end(int depth) throws XMLStreamException
    {
        // The newline comes before the closing tag even when no children were written, so every
        // element opened with start closes on its own line.
        xml.writeCharacters("\n" + "  ".repeat(depth));
        xml.writeEndElement();
    }

    // Writes name, value pairs; a null value is left out.
    private void attributes(String[] attributes) throws XMLStreamException
    {
        // The array holds name, value pairs and must have an even length; a null value drops its
        // name as well, so a component with no icon gets no icon attribute.
        for (int i = 0; i < attributes.length; i += 2)
            if (attributes[i + 1] != null)
                xml.writeAttribute(attributes[i], attributes[i + 1]);
    }
}
