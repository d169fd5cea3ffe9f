// Stand-in for the compiler library's message log: prints each message and counts this thread's errors.
package flex2.compiler.util;

public class ThreadLocalToolkit
{
    private static final ThreadLocal<int[]> errors = ThreadLocal.withInitial(() -> new int[1]);

    public interface Warning
    {
    }

    public static void log(Object message)
    {
        boolean warning = message instanceof Warning;
        System.err.println((warning ? "Warning: " : "Error: ") + message);
        if (!warning)
            errors.get()[0]++;
    }

    public static int errorCount()
    {
        return errors.get()[0];
    }
}
