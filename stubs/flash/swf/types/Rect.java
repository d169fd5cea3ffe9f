// Stand-in for the compiler library's SWF rectangle, in twips.
package flash.swf.types;

public class Rect
{
    public int xMin;
    public int xMax;
    public int yMin;
    public int yMax;
}
