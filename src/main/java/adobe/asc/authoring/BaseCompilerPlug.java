package adobe.asc.authoring;

/**
 * The base of the compiler plugs. What the authoring library uses of a plug is declared in
 * AuthCompilerPlug.
 */
public abstract class BaseCompilerPlug
{
}
