// Stand-in for the compiler library's name: a QName or a MultiName.
package flex2.compiler.util;

public abstract class Name
{
}
