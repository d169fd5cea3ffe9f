package adobe.abc.authoring;

import macromedia.asc.parser.ProgramNode;
import macromedia.asc.parser.ProgramNode.ClassNode;
import macromedia.asc.parser.ProgramNode.Member;
import macromedia.asc.parser.ProgramNode.MetaData;
import macromedia.asc.semantics.Evaluator;
import macromedia.asc.util.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Records the classes of the ABC blocks it is handed and describes a recorded class's
 * [Inspectable] members as XML.
 */
public class ABCEvaluator implements Evaluator
{
    /** Every class recorded since the last resetGlobals(), by dotted name. */
    public static final Map<String, ClassNode> globalClassInfoMap = new HashMap<>();

    private final boolean recordGlobally;

    /**
     * @param recordGlobally whether the classes handed to this evaluator go into globalClassInfoMap
     */
    public ABCEvaluator(boolean recordGlobally)
    {
        this.recordGlobally = recordGlobally;
    }

    public static void resetGlobals()
    {
        globalClassInfoMap.clear();
    }

    public void evaluate(Context cx, ProgramNode node)
    {
        if (recordGlobally)
            for (ClassNode classNode : node.classes)
                globalClassInfoMap.put(classNode.name, classNode);
    }

    /**
     * Describes a recorded class: one line per [Inspectable] member, those inherited from recorded
     * base classes first. A member declared again lower down is written once, where it first
     * appears, with the lowest class's items. An unknown class gives "".
     */
    public static String generateClassXML(String dottedName)
    {
        ClassNode classNode = globalClassInfoMap.get(dottedName);
        if (classNode == null)
            return "";
        LinkedList<ClassNode> chain = new LinkedList<>();
        for (ClassNode c = classNode; c != null && !chain.contains(c); c = globalClassInfoMap.get(c.base))
            chain.addFirst(c);
        Map<String, MetaData> inspectables = new LinkedHashMap<>();
        for (ClassNode c : chain)
            for (Member member : c.members)
                for (MetaData metaData : member.metadata)
                    if (metaData.name.equals("Inspectable"))
                        inspectables.put(member.name, metaData);

        StringBuilder xml = new StringBuilder("<classInfo name=\"").append(escape(classNode.name)).append('"');
        if (classNode.base != null)
            xml.append(" base=\"").append(escape(classNode.base)).append('"');
        xml.append(">\n");
        inspectables.forEach((property, metaData) -> {
            xml.append("<inspectable property=\"").append(escape(property)).append('"');
            for (String[] item : metaData.items)
                if (item[0] != null)
                    xml.append(' ').append(item[0]).append("=\"").append(escape(item[1])).append('"');
            xml.append(" />\n");
        });
        return xml.append("</classInfo>\n").toString();
    }

    private static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
