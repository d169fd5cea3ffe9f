// Stand-in for the compiler library's movie writer: lays out a Movie's tags, frame by frame, into a TagEncoder.
package flash.swf;

import flash.swf.tags.DefineTag;
import flash.swf.tags.ShowFrame;

import java.util.Map;

public class MovieEncoder
{
    private final TagEncoder out;

    public MovieEncoder(TagEncoder out)
    {
        this.out = out;
    }

    public void export(Movie movie)
    {
        out.movie = movie;
        TagEncoder attributes = new TagEncoder();
        attributes.u32(movie.fileAttributes.flags & ~8 | (movie.fileAttributes.actionScript3 ? 8 : 0));
        out.tag(new Tag(69, attributes.toByteArray()));
        movie.headerTags.forEach(out::tag);
        int nextId = 1;
        for (Tag tag : movie.defines)
        {
            out.tag(tag);
            nextId = Math.max(nextId, ((DefineTag) tag).id + 1);
        }
        for (Frame frame : movie.frames)
        {
            if (frame.label != null)
                out.tag(frame.label);
            frame.imports.forEach(out::tag);
            for (DefineTag tag : frame.symbolClass.class2tag.values())
                if (tag.id == 0)
                {
                    tag.id = nextId++;
                    out.tag(tag);
                }
            symbols(56, frame.exports, null);
            frame.doActions.forEach(out::tag);
            frame.doABCs.forEach(out::tag);
            symbols(76, frame.symbolClass.class2tag, frame.symbolClass.topLevelClass == null ? null : movie.topLevelClass);
            frame.controlTags.forEach(out::tag);
            out.tag(new ShowFrame());
        }
        out.tag(new Tag(0, new byte[0]));
    }

    // Writes an ExportAssets or SymbolClass tag: the named tags, then the document class as id 0.
    private void symbols(int code, Map<String, DefineTag> names, String documentClass)
    {
        if (names.isEmpty() && documentClass == null)
            return;
        TagEncoder body = new TagEncoder();
        body.u16(names.size() + (documentClass == null ? 0 : 1));
        names.forEach((name, tag) -> {
            body.u16(tag.id);
            body.string(name);
        });
        if (documentClass != null)
        {
            body.u16(0);
            body.string(documentClass);
        }
        out.tag(new Tag(code, body.toByteArray()));
    }
}
