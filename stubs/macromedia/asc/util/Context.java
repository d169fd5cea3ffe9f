// Plain stand-in for the compiler library's compile context: the compiler itself is not rebuilt.
package macromedia.asc.util;

import macromedia.asc.embedding.avmplus.ActionBlockEmitter;

public class Context
{
    public Context(ContextStatics statics)
    {
    }

    public void setEmitter(ActionBlockEmitter emitter)
    {
    }
}
