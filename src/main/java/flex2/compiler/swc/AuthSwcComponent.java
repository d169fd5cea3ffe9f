package flex2.compiler.swc;

/**
 * A component of an swc. Icon, preview and custom UI are names in the archive; the full paths
 * name the files on disk that AuthSwc.buildLibrary copies in, and are null for a component read
 * from a catalog.
 */
public class AuthSwcComponent extends SwcComponent
{
    private final String customUI;
    private final String iconFullPath;
    private final String previewFullPath;
    private final String customUIFullPath;

    public AuthSwcComponent(String className, String name, String icon, String preview, String customUI,
                            String iconFullPath, String previewFullPath, String customUIFullPath)
    {
        super(className, name, icon, preview);
        this.customUI = customUI;
        this.iconFullPath = iconFullPath;
        this.previewFullPath = previewFullPath;
        this.customUIFullPath = customUIFullPath;
    }

    public String getCustomUI()
    {
        return customUI;
    }

    public String getIconFullPath()
    {
        return iconFullPath;
    }

    public String getPreviewFullPath()
    {
        return previewFullPath;
    }

    public String getCustomUIFullPath()
    {
        return customUIFullPath;
    }
}
