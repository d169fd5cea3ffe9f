// Stand-in for the compiler library's PlaceObject tags, kept whole, with the character they place.
package flash.swf.tags;

import flash.swf.Tag;

public class PlaceObject extends Tag
{
    public DefineTag ref;

    public PlaceObject(int code, byte[] data)
    {
        super(code, data);
    }
}
