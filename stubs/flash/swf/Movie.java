// Stand-in for the compiler library's SWF movie: header, frames, and the tags kept whole for writing.
package flash.swf;

import flash.swf.types.Rect;

import java.util.ArrayList;
import java.util.List;

public class Movie
{
    public int version;
    public boolean compressed;
    public Rect size;
    public int frameRate;
    public String topLevelClass;
    public final FileAttributes fileAttributes = new FileAttributes();
    public final List<Frame> frames = new ArrayList<>();
    public final List<Tag> headerTags = new ArrayList<>();
    public final List<Tag> defines = new ArrayList<>();

    public static class FileAttributes
    {
        public int flags;
        public boolean actionScript3;
    }
}
