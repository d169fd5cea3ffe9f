package flex2.tools;

/**
 * The versions that this library writes into the swcs it saves.
 */
public class AuthVersionInfo
{
    private static final String LIB_VERSION = "1.2";
    private static final String FLEX_VERSION = "3.0.0";
    private static final String BUILD = "1";

    public static String getLibVersion()
    {
        return LIB_VERSION;
    }

    public static String getFlexVersion()
    {
        return FLEX_VERSION;
    }

    public static String getBuild()
    {
        return BUILD;
    }

    public static String getPlatform()
    {
        return System.getProperty("os.name");
    }

    /**
     * True when version is newer than getLibVersion(), compared number by number ("1.10" is newer
     * than "1.2"); a missing number counts as 0.
     */
    public static boolean IsNewerLibVersion(String version, boolean flag)
    {
        String[] theirs = version.split("\\.");
        String[] ours = LIB_VERSION.split("\\.");
        for (int i = 0; i < Math.max(theirs.length, ours.length); i++)
        {
            int difference = Integer.compare(number(theirs, i), number(ours, i));
            if (difference != 0)
                return difference > 0;
        }
        return false;
    }

    private static int number(String[] parts, int i)
    {
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
