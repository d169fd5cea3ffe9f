// Stand-in for the compiler library's ShowFrame tag.
package flash.swf.tags;

import flash.swf.Tag;

public class ShowFrame extends Tag
{
    public ShowFrame()
    {
        super(1, new byte[0]);
    }
}
