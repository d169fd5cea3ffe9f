// Stand-in for the compiler library's compilation unit: the names one script defines and depends on.
package flex2.compiler;

import flex2.compiler.util.Name;
import flex2.compiler.util.QName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class CompilationUnit
{
    public final Set<Name> inheritance = new LinkedHashSet<>();
    public final Set<Name> types = new LinkedHashSet<>();
    public final Set<Name> namespaces = new LinkedHashSet<>();
    public final Set<Name> expressions = new LinkedHashSet<>();
    public final Definitions topLevelDefinitions = new Definitions();

    public static class Definitions extends ArrayList<QName>
    {
        public Set<String> getStringSet()
        {
            Set<String> names = new LinkedHashSet<>();
            forEach(name -> names.add(name.toString()));
            return names;
        }
    }
}
