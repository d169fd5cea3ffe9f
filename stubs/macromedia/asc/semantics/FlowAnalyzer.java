// Plain stand-in for the compiler library's flow analyzer: the compiler itself is not rebuilt.
package macromedia.asc.semantics;

public class FlowAnalyzer
{
}
