// Stand-in for the compiler library's swc library: one movie of the swc and its scripts.
package flex2.compiler.swc;

import flash.swf.tags.DefineTag;
import flash.swf.tags.DoABC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class SwcLibrary
{
    protected final Swc swc;
    protected final String path;
    protected final List<SwcScript> scripts = new ArrayList<>();
    protected final Map<String, SwcScript> name2script = new HashMap<>();
    protected Map<String, DefineTag> def2symbol;
    protected boolean parsed;

    public SwcLibrary(Swc swc, String path)
    {
        this.swc = swc;
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public List<SwcScript> getScripts()
    {
        return scripts;
    }

    // The definitions that the scripts depend on and that none of them defines.
    public Set<String> getExterns()
    {
        Set<String> externs = new TreeSet<>();
        for (SwcScript script : scripts)
            script.getDependencySet().getDependencies().values().forEach(externs::addAll);
        for (SwcScript script : scripts)
            externs.removeAll(script.getDefinitions());
        return externs;
    }

    public SwcScript getScript(DoABC doABC)
    {
        return name2script.get(doABC.name);
    }

    protected abstract void parse();
}
