// Stand-in for the compiler library's zip entry, over java.util.zip.
package flex2.compiler.swc.zip;

public class ZipEntry extends java.util.zip.ZipEntry
{
    public ZipEntry(java.util.zip.ZipEntry entry)
    {
        super(entry);
    }
}
