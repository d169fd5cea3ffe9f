// Plain stand-in for the compiler library's message handler: the compiler itself is not rebuilt.
package macromedia.asc.embedding;

public class CompilerHandler
{
}
