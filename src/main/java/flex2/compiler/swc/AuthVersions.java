package flex2.compiler.swc;

/**
 * The versions of an swc, with the platform of the authoring tool that wrote it.
 */
public class AuthVersions extends SwcVersions
{
    private String platform;

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
}
