// Stand-in for the compiler library's SWF frame: the tags of one frame, sorted by their part.
package flash.swf;

import flash.swf.tags.DefineTag;
import flash.swf.tags.DoABC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Frame
{
    public final List<Tag> controlTags = new ArrayList<>();
    public final List<Tag> doActions = new ArrayList<>();
    public final List<DoABC> doABCs = new ArrayList<>();
    public final List<Tag> imports = new ArrayList<>();
    public final List<DefineTag> fonts = new ArrayList<>();
    public final Map<String, DefineTag> exports = new LinkedHashMap<>();
    public final SymbolClass symbolClass = new SymbolClass();
    public Tag label;

    public boolean hasExports()
    {
        return !exports.isEmpty();
    }

    public static class SymbolClass
    {
        public String topLevelClass;
        public final Map<String, DefineTag> class2tag = new LinkedHashMap<>();
    }
}
