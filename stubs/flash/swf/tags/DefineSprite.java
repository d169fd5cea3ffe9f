// Stand-in for the compiler library's DefineSprite, made after decoding: its body is written from its tag list.
package flash.swf.tags;

import flash.swf.Tag;
import flash.swf.TagEncoder;

import java.util.ArrayList;
import java.util.List;

public class DefineSprite extends DefineTag
{
    public int framecount;
    public final TagList tagList = new TagList();

    public DefineSprite()
    {
        super(39, null, 0);
    }

    public byte[] body()
    {
        TagEncoder body = new TagEncoder();
        body.u16(id);
        body.u16(framecount);
        tagList.tags.forEach(body::tag);
        body.tag(new Tag(0, new byte[0]));
        return body.toByteArray();
    }

    public static class TagList
    {
        public final List<Tag> tags = new ArrayList<>();

        public void frameLabel(Tag label)
        {
            tags.add(label);
        }

        public void showFrame(ShowFrame showFrame)
        {
            tags.add(showFrame);
        }
    }
}
