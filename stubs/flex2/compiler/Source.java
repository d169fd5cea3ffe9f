// Plain stand-in for the compiler library's source file: the compiler itself is not rebuilt.
package flex2.compiler;

public class Source
{
}
