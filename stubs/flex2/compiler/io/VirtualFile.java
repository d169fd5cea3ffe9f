// Stand-in for the compiler library's file abstraction.
package flex2.compiler.io;

import java.io.InputStream;

public interface VirtualFile
{
    String getName();

    long getLastModified();

    InputStream getInputStream();

    byte[] toByteArray();
}
