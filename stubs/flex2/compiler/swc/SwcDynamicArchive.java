// Stand-in for the compiler library's writable swc archive: files by name, saved as a zip.
package flex2.compiler.swc;

import flex2.compiler.io.InMemoryFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.MimeMappings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unlike the library's class, this stub does not implement SwcArchive, so it cannot be passed
 * where an archive of that type is expected.
 */
public class SwcDynamicArchive
{
    protected final String path;
    protected Map<String, VirtualFile> files = new LinkedHashMap<>();
    private OutputStream out;

    public SwcDynamicArchive(String path)
    {
        this.path = path;
    }

    public SwcDynamicArchive(OutputStream out, String path)
    {
        this(path);
        this.out = out;
    }

    public VirtualFile getFile(String name)
    {
        return files.get(name);
    }

    public Map<String, VirtualFile> getFiles()
    {
        return files;
    }

    public void putFile(VirtualFile file)
    {
        files.put(file.getName(), file);
    }

    public void putFile(String name, byte[] data, long lastModified)
    {
        putFile(new InMemoryFile(data, name, MimeMappings.getMimeType(name), lastModified));
    }

    public void save() throws IOException
    {
        ZipOutputStream zip = new ZipOutputStream(out != null ? out : new FileOutputStream(path));
        for (Map.Entry<String, VirtualFile> file : files.entrySet())
        {
            ZipEntry entry = new ZipEntry(file.getKey());
            entry.setTime(file.getValue().getLastModified());
            zip.putNextEntry(entry);
            zip.write(file.getValue().toByteArray());
        }
        if (out == null)
            zip.close();
        else
            zip.finish();
    }
}
