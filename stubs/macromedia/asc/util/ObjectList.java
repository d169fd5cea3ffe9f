// Plain stand-in for the compiler library's list type.
package macromedia.asc.util;

import java.util.ArrayList;

public class ObjectList<T> extends ArrayList<T>
{
}
