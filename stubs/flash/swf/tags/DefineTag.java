// Stand-in for the compiler library's character-defining tag: its id and the class or export name bound to it.
package flash.swf.tags;

import flash.swf.Tag;

public class DefineTag extends Tag
{
    public int id;
    public String name;

    public DefineTag(int code, byte[] data, int id)
    {
        super(code, data);
        this.id = id;
    }
}
