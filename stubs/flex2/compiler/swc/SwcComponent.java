// Stand-in for the compiler library's swc component entry.
package flex2.compiler.swc;

public class SwcComponent
{
    private final String className;
    private final String name;
    private final String icon;
    private final String preview;

    public SwcComponent(String className, String name, String icon, String preview)
    {
        this.className = className;
        this.name = name;
        this.icon = icon;
        this.preview = preview;
    }

    public String getClassName()
    {
        return className;
    }

    public String getName()
    {
        return name;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getPreview()
    {
        return preview;
    }
}
