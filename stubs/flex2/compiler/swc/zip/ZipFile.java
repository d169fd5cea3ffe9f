// Stand-in for the compiler library's zip reader, over java.util.zip.
package flex2.compiler.swc.zip;

import flex2.compiler.swc.SwcException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.zip.ZipException;

public class ZipFile
{
    private final java.util.zip.ZipFile zip;

    public ZipFile(String path) throws IOException
    {
        try
        {
            zip = new java.util.zip.ZipFile(path);
        }
        catch (ZipException e)
        {
            throw new SwcException.UnknownZipFormat();
        }
    }

    public Enumeration<ZipEntry> getEntries()
    {
        return Collections.enumeration(zip.stream().map(ZipEntry::new).collect(Collectors.toList()));
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException
    {
        return zip.getInputStream(entry);
    }

    public void close() throws IOException
    {
        zip.close();
    }
}
