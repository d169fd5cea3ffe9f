// Plain stand-in for the compiler library's constant evaluator: the compiler itself is not rebuilt.
package macromedia.asc.semantics;

public class ConstantEvaluator
{
}
