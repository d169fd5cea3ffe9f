// Stand-in for the compiler library's in-memory file: a name, a time and the bytes.
package flex2.compiler.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InMemoryFile implements VirtualFile
{
    private final byte[] bytes;
    private final String name;
    private final long lastModified;

    /**
     * This stub drops mimeType, unlike the library's class, which keeps it and returns it from
     * getMimeType.
     */
    public InMemoryFile(byte[] bytes, String name, String mimeType, long lastModified)
    {
        this.bytes = bytes;
        this.name = name;
        this.lastModified = lastModified;
    }

    public InMemoryFile(InputStream in, String name, String mimeType, long lastModified) throws IOException
    {
        this(readAll(in), name, mimeType, lastModified);
    }

    public InMemoryFile(InputStream in, long size, String name, String mimeType, long lastModified) throws IOException
    {
        this(in, name, mimeType, lastModified);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        try (in)
        {
            return in.readAllBytes();
        }
    }

    public String getName()
    {
        return name;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(bytes);
    }

    public byte[] toByteArray()
    {
        return bytes;
    }
}
