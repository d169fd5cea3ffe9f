package adobe.asc.authoring;

public class Util
{
    /**
     * Turns a dotted class name into the colon form of swc definitions: "a.b.C" becomes "a.b:C";
     * a name without a package stays as it is.
     */
    public static String dotClassnameToColonClassname(String dotClassname)
    {
        int dot = dotClassname.lastIndexOf('.');
        return dot < 0 ? dotClassname : dotClassname.substring(0, dot) + ":" + dotClassname.substring(dot + 1);
    }
}
