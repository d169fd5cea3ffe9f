/*
 * A SWC archive whose reported location is a logical file name kept in hash, separate from the
 * inherited path used to read the zip on disk. load replaces the in-memory file map with one
 * InMemoryFile per zip entry, keyed by entry name. Each file is named with the logical name, a
 * '$', and the entry name. Zip format failures surface as NotASwcFile and other read failures as
 * FilesNotRead, while SwcExceptions pass through unchanged.
 */
package flex2.compiler.swc;

import flex2.compiler.io.InMemoryFile;
import flex2.compiler.swc.zip.ZipEntry;
import flex2.compiler.swc.zip.ZipFile;
import flex2.compiler.util.MimeMappings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * A representation of an swc archive. 
 */
public class AuthSwcDynamicArchive extends SwcDynamicArchive implements SwcArchive
{
    /**
     * Returned by getLocation; in the one-argument constructor it equals the path given to the
     * base class.
     */
    final protected String hash;
    
    public AuthSwcDynamicArchive(String fileName)
    {
        super(fileName);
        this.hash = fileName;
    }

    /**
     * pathOnDisk goes to the base class as the real path, while fileName becomes the reported
     * location.
     */
    public AuthSwcDynamicArchive(String pathOnDisk, String fileName)
    {
        super(pathOnDisk);
        this.hash = fileName;
    }

    public AuthSwcDynamicArchive(OutputStream out, String fileName)
    {
        super(out, fileName);
        this.hash = fileName;
    }

    public AuthSwcDynamicArchive(OutputStream out, String pathOnDisk, String fileName)
    {
        super(out, pathOnDisk);
        this.hash = fileName;
    }
    
    public String getLocation()
    {
        return hash;
    }

    public String getRealPath()
    {
        return path;
    }

    /**
     * Reads every entry of the zip at the real path into memory, keyed by entry name.
     */
    public void load()
    {
        // The map is replaced rather than cleared, so a reload discards any files put into the
        // archive before it.
        files = new HashMap();
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(path);
            Enumeration entries = zip.getEntries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                InputStream is = zip.getInputStream(entry);
                // For a logical name "lib.swc" and entry "catalog.xml", the file is named
                // "lib.swc$catalog.xml" but stored under the key "catalog.xml".
                InMemoryFile vfile = new InMemoryFile(is, entry.getSize(), hash + "$" + entry.getName(),
                        MimeMappings.getMimeType(entry.getName()),
                        entry.getTime());

                files.put(entry.getName(), vfile);
            }

        }
        catch (SwcException.UnknownZipFormat e)
        {
            // Unknown zip format is handled before the general SwcException clause so it is
            // reported as NotASwcFile rather than rethrown as is.
            throw new SwcException.NotASwcFile(path);
        }
        catch (SwcException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // failed to read the file
            throw new SwcException.FilesNotRead(e.getMessage());
        }
        finally
        {
            try
            {
                // The zip is closed on every path; a close error is ignored so it does not replace
                // the exception being thrown.
                if (zip!=null) 
                    zip.close();
            }
            catch (IOException ioe)
            {}
        }
    }
}
