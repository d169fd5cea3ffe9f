// Stand-in for the compiler library's MIME table, handing on to the JDK's.
package flex2.compiler.util;

import java.net.URLConnection;

public class MimeMappings
{
    public static String getMimeType(String name)
    {
        return URLConnection.guessContentTypeFromName(name);
    }
}
