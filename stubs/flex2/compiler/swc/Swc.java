// Stand-in for the compiler library's swc: its archive and catalog parts, read by a subclass.
package flex2.compiler.swc;

import flex2.compiler.util.ThreadLocalToolkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class Swc
{
    public static final String CATALOG_XML = "catalog.xml";

    protected SwcArchive archive;
    protected SwcVersions versions = new SwcVersions();
    protected SwcFeatures swcFeatures = new SwcFeatures();
    protected Map<String, SwcComponent> components = new LinkedHashMap<>();
    protected Map<String, SwcLibrary> libraries = new LinkedHashMap<>();

    public Swc(SwcArchive archive)
    {
        this.archive = archive;
    }

    public Swc(SwcArchive archive, boolean verify) throws Exception
    {
        this.archive = archive;
        read();
    }

    /**
     * This stub leaves reading to a subclass, unlike the library's Swc, which reads its own
     * catalog.
     */
    protected abstract void read() throws Exception;

    public SwcArchive getArchive()
    {
        return archive;
    }

    public SwcComponent getComponent(String className)
    {
        return components.get(className);
    }

    public Iterator<SwcComponent> getComponentIterator()
    {
        return components.values().iterator();
    }

    public void addComponent(SwcComponent component)
    {
        components.put(component.getClassName(), component);
    }

    // Throws when one of the definitions is already in one of this swc's scripts.
    public void checkDefs(Set<String> definitions, String file)
    {
        for (SwcLibrary library : libraries.values())
            for (SwcScript script : library.getScripts())
                for (String definition : definitions)
                    if (script.getDefinitions().contains(definition))
                        throw new SwcException.DuplicateDefinition(definition, file, script.getName());
    }

    public static class OldVersion implements ThreadLocalToolkit.Warning
    {
        private final String message;

        public OldVersion(String location, String swcVersion, String version)
        {
            message = location + " has library version " + swcVersion + ", newer than this version, " + version;
        }

        public String toString()
        {
            return message;
        }
    }
}
