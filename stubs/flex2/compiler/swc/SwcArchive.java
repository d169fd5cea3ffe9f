// Stand-in for the compiler library's swc archive: the files of one swc.
package flex2.compiler.swc;

import flex2.compiler.io.VirtualFile;

import java.util.Map;

public interface SwcArchive
{
    String getLocation();

    void load();

    void save() throws Exception;

    VirtualFile getFile(String path);

    Map<String, VirtualFile> getFiles();

    void putFile(VirtualFile file);

    void putFile(String path, byte[] data, long lastModified);
}
