// Stand-in for the compiler library's swc group: the scripts of several swcs by the names they define.
package flex2.compiler.swc;

import flex2.compiler.util.QName;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SwcGroup
{
    private final Map<String, Swc> swcs;
    private final Map<String, SwcScript> scriptMap = new HashMap<>();
    private final Set<QName> qnames = new LinkedHashSet<>();

    public SwcGroup(Map<String, Swc> swcs)
    {
        this.swcs = swcs;
        for (Swc swc : swcs.values())
            for (SwcLibrary library : swc.libraries.values())
                for (SwcScript script : library.getScripts())
                    for (String definition : script.getDefinitions())
                    {
                        int colon = definition.lastIndexOf(':');
                        scriptMap.put(definition, script);
                        qnames.add(new QName(definition.substring(0, Math.max(colon, 0)), definition.substring(colon + 1)));
                    }
    }

    public Map<String, SwcScript> getScriptMap()
    {
        return scriptMap;
    }

    public Set<QName> getQNames()
    {
        return qnames;
    }

    public Swc getSwc(String location)
    {
        return swcs.get(location);
    }
}
