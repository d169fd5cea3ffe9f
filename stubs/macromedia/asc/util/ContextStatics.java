// Plain stand-in for the compiler library's shared compile state: the compiler itself is not rebuilt.
package macromedia.asc.util;

import macromedia.asc.embedding.CompilerHandler;

public class ContextStatics
{
    public CompilerHandler handler;
}
