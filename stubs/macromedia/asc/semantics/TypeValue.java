// Plain stand-in for the compiler library's type table: the compiler itself is not rebuilt.
package macromedia.asc.semantics;

public class TypeValue
{
    public static void init()
    {
    }
}
