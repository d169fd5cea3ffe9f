// Stand-in for the compiler library's qualified name, printed ns:name (or name alone without a namespace).
package flex2.compiler.util;

public class QName extends Name
{
    private final String namespace;
    private final String localPart;

    public QName(String namespace, String localPart)
    {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    public String toString()
    {
        return namespace == null || namespace.isEmpty() ? localPart : namespace + ":" + localPart;
    }

    public boolean equals(Object other)
    {
        return other instanceof QName && other.toString().equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
