// Stand-in for the compiler library's DoABC tag: a named block of ABC bytecode.
package flash.swf.tags;

import flash.swf.Tag;
import flash.swf.TagEncoder;

public class DoABC extends Tag
{
    public String name;
    public final int flags;
    public byte[] abc;

    public DoABC(String name, int flags)
    {
        super(82, null);
        this.name = name;
        this.flags = flags;
    }

    public byte[] body()
    {
        TagEncoder body = new TagEncoder();
        body.u32(flags);
        body.string(name);
        body.write(abc);
        return body.toByteArray();
    }
}
