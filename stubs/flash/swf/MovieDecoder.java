// Stand-in for the compiler library's movie builder: sorts each decoded tag into the Movie and its frames.
package flash.swf;

import flash.swf.tags.DefineTag;
import flash.swf.tags.DoABC;
import flash.swf.tags.PlaceObject;
import flash.swf.types.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MovieDecoder
{
    // Tags that define a character or amend one.
    private static final int[] DEFINES = {2, 6, 7, 10, 11, 13, 14, 17, 20, 21, 22, 23, 32, 33, 34, 35, 36, 37, 39,
        46, 48, 60, 62, 73, 74, 75, 78, 83, 84, 87, 88, 90, 91};
    private static final int[] FONTS = {10, 48, 75, 91};
    private static final int[] CONTROLS = {5, 15, 18, 19, 28, 45, 61, 89};

    private final Movie movie;
    private final Map<Integer, DefineTag> dictionary = new HashMap<>();
    private Frame frame = new Frame();

    public MovieDecoder(Movie movie)
    {
        this.movie = movie;
    }

    void header(int version, boolean compressed, Rect size, int frameRate)
    {
        movie.version = version;
        movie.compressed = compressed;
        movie.size = size;
        movie.frameRate = frameRate;
    }

    void tag(int code, byte[] body)
    {
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        switch (code)
        {
        case 0:
            return;
        case 1:
            movie.frames.add(frame);
            frame = new Frame();
            return;
        case 69:
            movie.fileAttributes.flags = b.getInt();
            movie.fileAttributes.actionScript3 = (movie.fileAttributes.flags & 8) != 0;
            return;
        case 4: case 26: case 70:
            int id = -1;
            if (code == 4)
                id = b.getShort() & 0xffff;
            else
            {
                int flags = b.get();
                int flags2 = code == 70 ? b.get() : 0;
                b.getShort();
                if ((flags2 & 0x08) != 0 || ((flags2 & 0x10) != 0 && (flags & 0x02) != 0))
                    string(b);
                if ((flags & 0x02) != 0)
                    id = b.getShort() & 0xffff;
            }
            // PlaceObject, PlaceObject2 and PlaceObject3 bodies are kept whole in this stub, and
            // only the placed character is looked up; the library's decoder instead parses the
            // depth, matrix and other fields into the tag.
            PlaceObject place = new PlaceObject(code, body);
            place.ref = dictionary.get(id);
            frame.controlTags.add(place);
            return;
        case 12: case 59:
            // DoAction and DoInitAction bodies stay raw bytes in this stub, while the library
            // decodes their actions into an action list.
            frame.doActions.add(new Tag(code, body));
            return;
        case 72: case 82:
            DoABC doABC = code == 72 ? new DoABC("", 0) : new DoABC(null, b.getInt());
            if (code == 82)
                doABC.name = string(b);
            doABC.abc = Arrays.copyOfRange(body, b.position(), body.length);
            frame.doABCs.add(doABC);
            return;
        case 57: case 71:
            frame.imports.add(new Tag(code, body));
            return;
        case 43:
            frame.label = new Tag(code, body);
            return;
        case 56: case 76:
            for (int i = b.getShort() & 0xffff; i > 0; i--)
            {
                int symbol = b.getShort() & 0xffff;
                DefineTag tag = dictionary.get(symbol);
                String name = string(b);
                if (symbol == 0 && code == 76)
                    frame.symbolClass.topLevelClass = movie.topLevelClass = name;
                else if (tag != null)
                {
                    tag.name = name;
                    (code == 56 ? frame.exports : frame.symbolClass.class2tag).put(name, tag);
                }
            }
            return;
        default:
            if (Arrays.stream(CONTROLS).anyMatch(c -> c == code))
                frame.controlTags.add(new Tag(code, body));
            else if (Arrays.stream(DEFINES).anyMatch(c -> c == code))
            {
                DefineTag tag = new DefineTag(code, body, b.getShort() & 0xffff);
                dictionary.putIfAbsent(tag.id, tag);
                movie.defines.add(tag);
                if (Arrays.stream(FONTS).anyMatch(c -> c == code))
                    frame.fonts.add(tag);
            }
            else
                movie.headerTags.add(new Tag(code, body));
        }
    }

    private static String string(ByteBuffer b)
    {
        int start = b.position();
        while (b.get() != 0)
            ;
        return new String(b.array(), start, b.position() - start - 1, StandardCharsets.UTF_8);
    }
}
