// Stand-in for the compiler library's SWF tag: a tag code and its body, kept whole.
package flash.swf;

public class Tag
{
    public final int code;
    public byte[] data;

    public Tag(int code, byte[] data)
    {
        this.code = code;
        this.data = data;
    }

    public byte[] body()
    {
        return data;
    }
}
