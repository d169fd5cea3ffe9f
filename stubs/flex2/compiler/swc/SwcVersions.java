// Stand-in for the compiler library's swc version record.
package flex2.compiler.swc;

public class SwcVersions
{
    private String libVersion;
    private String flexVersion;
    private String flexBuild;

    public String getLibVersion()
    {
        return libVersion;
    }

    public void setLibVersion(String libVersion)
    {
        this.libVersion = libVersion;
    }

    public String getFlexVersion()
    {
        return flexVersion;
    }

    public void setFlexVersion(String flexVersion)
    {
        this.flexVersion = flexVersion;
    }

    public String getFlexBuild()
    {
        return flexBuild;
    }

    public void setFlexBuild(String flexBuild)
    {
        this.flexBuild = flexBuild;
    }
}
