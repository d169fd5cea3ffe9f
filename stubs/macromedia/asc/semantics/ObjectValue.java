// Plain stand-in for the compiler library's object table: the compiler itself is not rebuilt.
package macromedia.asc.semantics;

public class ObjectValue
{
    public static void init()
    {
    }
}
