/*
 * Parses a catalog into versions, features, components and libraries, which the getters hand back
 * once read() has run. Each section is found by searching the whole tree below the root for
 * elements with a given local name, so nesting under versions, components or libraries is not
 * checked, and the root element itself never matches. A missing attribute reads as null, and the
 * constructors downstream receive it as null.
 */
package flex2.compiler.swc.catalog;

import flex2.compiler.swc.AuthSwcComponent;
import flex2.compiler.swc.AuthSwcLibrary;
import flex2.compiler.swc.AuthVersions;
import flex2.compiler.swc.Swc;
import flex2.compiler.swc.SwcArchive;
import flex2.compiler.swc.SwcComponent;
import flex2.compiler.swc.SwcDependencySet;
import flex2.compiler.swc.SwcFeatures;
import flex2.compiler.swc.SwcLibrary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an swc's catalog.xml, as AuthCatalogWriter writes it, by local element names whatever
 * their namespace.
 */
public class AuthCatalogReader
{
    private final InputStream in;
    private final Swc swc;
    private final AuthVersions versions = new AuthVersions();
    private final SwcFeatures features = new SwcFeatures();
    private final Map<String, SwcComponent> components = new LinkedHashMap<>();
    private final Map<String, SwcLibrary> libraries = new LinkedHashMap<>();

    public AuthCatalogReader(InputStream in, Swc swc, SwcArchive archive)
    {
        this.in = in;
        this.swc = swc;
    }

    public void read() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, elements have no local name and the "*" search in
        // elements() would match nothing; with it, a catalog in a namespace such as urn:swc reads
        // the same as one without.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        // The search covers descendants only, so this finds the inner swc version element and not
        // the root; if several appear, the last one's version wins.
        for (Element version : elements(root, "swc"))
            versions.setLibVersion(attribute(version, "version"));
        for (Element compiler : elements(root, "compiler"))
        {
            versions.setFlexVersion(attribute(compiler, "version"));
            versions.setFlexBuild(attribute(compiler, "build"));
            versions.setPlatform(attribute(compiler, "platform"));
        }
        features.setComponents(!elements(root, "feature-components").isEmpty());
        features.setFiles(!elements(root, "feature-files").isEmpty());
        features.setExternalDeps(!elements(root, "feature-external-deps").isEmpty());
        // Keyed by className, so a repeated className keeps the last component read. The full
        // paths are null because the catalog stores only archive names.
        for (Element c : elements(root, "component"))
            components.put(attribute(c, "className"), new AuthSwcComponent(attribute(c, "className"), attribute(c, "name"),
                    attribute(c, "icon"), attribute(c, "preview"), attribute(c, "customUI"), null, null, null));
        for (Element l : elements(root, "library"))
        {
            AuthSwcLibrary library = new AuthSwcLibrary(swc, attribute(l, "path"));
            for (Element script : elements(l, "script"))
            {
                Set<String> definitions = new LinkedHashSet<>();
                for (Element definition : elements(script, "def"))
                    definitions.add(attribute(definition, "id"));
                SwcDependencySet dependencies = new SwcDependencySet();
                for (Element dependency : elements(script, "dep"))
                    dependencies.addDependency(attribute(dependency, "type"), attribute(dependency, "id"));
                // A missing or non-numeric mod makes Long.parseLong throw NumberFormatException,
                // which stops read(); the checksum is passed as null.
                library.addScript(attribute(script, "name"), definitions, dependencies,
                                  Long.parseLong(attribute(script, "mod")), null);
            }
            libraries.put(library.getPath(), library);
        }
    }

    private static List<Element> elements(Element parent, String localName)
    {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++)
            elements.add((Element) nodes.item(i));
        return elements;
    }

    private static String attribute(Element element, String name)
    {
        // getAttribute alone would give "" for an absent attribute; checking first keeps absent
        // and empty apart.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public AuthVersions getVersions()
    {
        return versions;
    }

    public SwcFeatures getFeatures()
    {
        return features;
    }

    public Map<String, SwcComponent> getComponents()
    {
        return components;
    }

    public Map<String, SwcLibrary> getLibraries()
    {
        return libraries;
    }
}
