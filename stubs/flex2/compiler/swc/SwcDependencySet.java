// Stand-in for the compiler library's dependency set: ids by dependency type.
package flex2.compiler.swc;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SwcDependencySet
{
    private final Map<String, Set<String>> dependencies = new LinkedHashMap<>();

    public void addDependency(String type, String id)
    {
        dependencies.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(id);
    }

    public Map<String, Set<String>> getDependencies()
    {
        return dependencies;
    }
}
