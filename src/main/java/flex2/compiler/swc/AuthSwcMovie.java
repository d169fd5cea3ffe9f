package flex2.compiler.swc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The compiled movie file that becomes an swc's library.
 */
public class AuthSwcMovie
{
    private final String movieName;

    public AuthSwcMovie(String movieName)
    {
        this.movieName = movieName;
    }

    public byte[] getBytes() throws IOException
    {
        return Files.readAllBytes(Paths.get(movieName));
    }
}
