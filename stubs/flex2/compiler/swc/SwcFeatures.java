// Stand-in for the compiler library's swc feature flags.
package flex2.compiler.swc;

public class SwcFeatures
{
    private boolean components;
    private boolean files;
    private boolean externalDeps;

    public boolean isComponents()
    {
        return components;
    }

    public void setComponents(boolean components)
    {
        this.components = components;
    }

    public boolean isFiles()
    {
        return files;
    }

    public void setFiles(boolean files)
    {
        this.files = files;
    }

    public boolean isExternalDeps()
    {
        return externalDeps;
    }

    public void setExternalDeps(boolean externalDeps)
    {
        this.externalDeps = externalDeps;
    }
}
