// Stand-in for the compiler library's swc script: its definitions, dependencies, time and ABC.
package flex2.compiler.swc;

import java.util.Set;

public class SwcScript
{
    private final SwcLibrary library;
    private final String name;
    private final Set<String> definitions;
    private final SwcDependencySet dependencies;
    private final long lastModified;
    private byte[] abc;

    public SwcScript(SwcLibrary library, String name, Set<String> definitions, SwcDependencySet dependencies, long lastModified)
    {
        this.library = library;
        this.name = name;
        this.definitions = definitions;
        this.dependencies = dependencies;
        this.lastModified = lastModified;
    }

    public SwcLibrary getLibrary()
    {
        return library;
    }

    public String getName()
    {
        return name;
    }

    public Set<String> getDefinitions()
    {
        return definitions;
    }

    public SwcDependencySet getDependencySet()
    {
        return dependencies;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public byte[] getABC()
    {
        library.parse();
        return abc;
    }

    public void setABC(byte[] abc)
    {
        this.abc = abc;
    }
}
