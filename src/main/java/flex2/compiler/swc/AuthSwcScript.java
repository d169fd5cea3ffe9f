package flex2.compiler.swc;

import java.util.Set;

/**
 * A script of an AuthSwcLibrary. The checksum is taken for the compiler's sake; the authoring
 * catalog does not record one.
 */
public class AuthSwcScript extends SwcScript
{
    public AuthSwcScript(SwcLibrary library, String name, Set<String> definitions, SwcDependencySet deps,
                         long lastModified, Long checksum)
    {
        super(library, name, definitions, deps, lastModified);
    }
}
