// Stand-in for the compiler library's ABC reader: reads a whole ABC block (46.16) into a tree of its classes.
package macromedia.abc;

import macromedia.asc.parser.ProgramNode;
import macromedia.asc.parser.ProgramNode.ClassNode;
import macromedia.asc.parser.ProgramNode.Member;
import macromedia.asc.parser.ProgramNode.MetaData;
import macromedia.asc.util.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AbcParser
{
    private final ByteBuffer in;
    private String[] strings;
    private String[] names;
    private String[] dottedNames;
    private MetaData[] metadata;

    /**
     * The context is ignored in this stub, and the tree it yields holds only each class's name,
     * base, trait names and trait metadata. The compiler library's reader keeps the context and
     * builds its definition nodes through the context's node factory.
     */
    public AbcParser(Context cx, byte[] abc)
    {
        in = ByteBuffer.wrap(abc).order(ByteOrder.LITTLE_ENDIAN);
    }

    // The two flags pick options of the compiler's reader; this reader always reads the whole block.
    public ProgramNode parseAbc(boolean option1, boolean option2)
    {
        ProgramNode program = new ProgramNode();
        in.getInt();
        skip(count(), 1);
        skip(count(), 1);
        int doubles = count();
        in.position(in.position() + 8 * doubles);
        strings = new String[count() + 1];
        for (int i = 1; i < strings.length; i++)
        {
            byte[] s = new byte[u30()];
            in.get(s);
            strings[i] = new String(s, StandardCharsets.UTF_8);
        }
        String[] namespaces = new String[count() + 1];
        for (int i = 1; i < namespaces.length; i++)
        {
            in.get();
            namespaces[i] = strings[u30()];
        }
        for (int i = count(); i > 0; i--)
            skip(u30(), 1);
        names = new String[count() + 1];
        dottedNames = new String[names.length];
        for (int i = 1; i < names.length; i++)
        {
            int kind = in.get();
            if (kind == 0x07 || kind == 0x0D)
            {
                String ns = namespaces[u30()];
                names[i] = strings[u30()];
                dottedNames[i] = ns == null || ns.isEmpty() ? names[i] : ns + "." + names[i];
                continue;
            }
            if (kind == 0x0F || kind == 0x10 || kind == 0x09 || kind == 0x0E)
                names[i] = strings[u30()];
            if (kind == 0x09 || kind == 0x0E || kind == 0x1B || kind == 0x1C)
                u30();
            else if (kind == 0x1D)
            {
                names[i] = names[u30()];
                skip(u30(), 1);
            }
            else if (kind != 0x0F && kind != 0x10 && kind != 0x11 && kind != 0x12)
                throw new IllegalArgumentException("unknown multiname kind " + kind);
            dottedNames[i] = names[i];
        }
        for (int i = u30(); i > 0; i--)
        {
            int params = u30();
            skip(params + 2, 1);
            int flags = in.get();
            if ((flags & 0x08) != 0)
                skip(u30(), 2);
            if ((flags & 0x80) != 0)
                skip(params, 1);
        }
        metadata = new MetaData[u30()];
        for (int i = 0; i < metadata.length; i++)
        {
            metadata[i] = new MetaData(strings[u30()]);
            String[] keys = new String[u30()];
            for (int k = 0; k < keys.length; k++)
                keys[k] = strings[u30()];
            for (String key : keys)
                metadata[i].items.add(new String[] {key, strings[u30()]});
        }
        int classCount = u30();
        for (int i = 0; i < classCount; i++)
        {
            ClassNode node = new ClassNode(dottedNames[u30()], dottedNames[u30()]);
            if ((in.get() & 0x08) != 0)
                u30();
            skip(u30(), 1);
            u30();
            traits(node.members);
            program.classes.add(node);
        }
        for (int i = 0; i < classCount; i++)
        {
            u30();
            traits(null);
        }
        for (int i = u30(); i > 0; i--)
        {
            u30();
            traits(null);
        }
        for (int i = u30(); i > 0; i--)
        {
            skip(5, 1);
            int codeLength = u30();
            in.position(in.position() + codeLength);
            skip(u30(), 5);
            traits(null);
        }
        return program;
    }

    private void traits(List<Member> members)
    {
        for (int i = u30(); i > 0; i--)
        {
            Member member = new Member(names[u30()]);
            int kind = in.get();
            skip(2, 1);
            if ((kind & 0x0f) == 0 || (kind & 0x0f) == 6)
                if (u30() != 0)
                    in.get();
            if ((kind & 0x40) != 0)
                for (int m = u30(); m > 0; m--)
                    member.metadata.add(metadata[u30()]);
            if (members != null)
                members.add(member);
        }
    }

    // A constant pool count: the pool holds one entry fewer, entry 0 being implied.
    private int count()
    {
        return Math.max(0, u30() - 1);
    }

    // Skips n records of the given number of u30 fields each.
    private void skip(int n, int fields)
    {
        for (int i = n * fields; i > 0; i--)
            u30();
    }

    private int u30()
    {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7)
        {
            int b = in.get();
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0)
                break;
        }
        return value;
    }
}
