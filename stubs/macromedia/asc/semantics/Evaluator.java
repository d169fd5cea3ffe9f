// Stand-in for the compiler library's tree walker: what a ProgramNode hands itself to.
package macromedia.asc.semantics;

import macromedia.asc.parser.ProgramNode;
import macromedia.asc.util.Context;

public interface Evaluator
{
    void evaluate(Context cx, ProgramNode node);
}
