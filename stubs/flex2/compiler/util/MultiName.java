// Stand-in for the compiler library's multiname: a local name in any of several namespaces.
package flex2.compiler.util;

public class MultiName extends Name
{
    private final String[] namespaces;
    private final String localPart;

    public MultiName(String[] namespaces, String localPart)
    {
        this.namespaces = namespaces;
        this.localPart = localPart;
    }

    public int getNumQNames()
    {
        return namespaces.length;
    }

    public QName getQName(int i)
    {
        return new QName(namespaces[i], localPart);
    }
}
