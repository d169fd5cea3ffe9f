// Plain stand-in for the compiler library's message writer: a PrintWriter into a string.
package macromedia.asc.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringPrintWriter extends PrintWriter
{
    public StringPrintWriter()
    {
        super(new StringWriter());
    }
}
