// Plain stand-in for the compiler library's bytecode emitter: the compiler itself is not rebuilt.
package macromedia.asc.embedding.avmplus;

import macromedia.asc.util.Context;
import macromedia.asc.util.StringPrintWriter;

public class ActionBlockEmitter
{
    public ActionBlockEmitter(Context cx, String name, StringPrintWriter errors, StringPrintWriter warnings,
                              boolean option1, boolean option2, boolean option3, boolean option4)
    {
    }
}
