// Stand-in for the compiler library's program tree: the classes of one ABC block, with their members and metadata.
package macromedia.asc.parser;

import macromedia.asc.semantics.Evaluator;
import macromedia.asc.util.Context;

import java.util.ArrayList;
import java.util.List;

public class ProgramNode
{
    public final List<ClassNode> classes = new ArrayList<>();

    public void evaluate(Context cx, Evaluator evaluator)
    {
        evaluator.evaluate(cx, this);
    }

    public static class ClassNode
    {
        public final String name;
        public final String base;
        public final List<Member> members = new ArrayList<>();

        public ClassNode(String name, String base)
        {
            this.name = name;
            this.base = base;
        }
    }

    public static class Member
    {
        public final String name;
        public final List<MetaData> metadata = new ArrayList<>();

        public Member(String name)
        {
            this.name = name;
        }
    }

    public static class MetaData
    {
        public final String name;
        // Each item is {key, value}; the key is null for an item without one.
        public final List<String[]> items = new ArrayList<>();

        public MetaData(String name)
        {
            this.name = name;
        }
    }
}
