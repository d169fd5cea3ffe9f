/*
 * Opens each location as an AuthSwc, passing keepMovie through, and returns them as one SwcGroup
 * keyed by location in the order given.
 */
package flex2.compiler.swc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens swcs by their locations and groups them.
 */
public class AuthSwcCache
{
    public SwcGroup getSwcGroupFromHashes(String[] locations, boolean keepMovie) throws Exception
    {
        Map<String, Swc> swcs = new LinkedHashMap<>();
        for (String location : locations)
            swcs.put(location, new AuthSwc(new AuthSwcDynamicArchive(location), true, keepMovie));
        return new SwcGroup(swcs);
    }
}
