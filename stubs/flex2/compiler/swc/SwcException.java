// Stand-in for the compiler library's swc errors.
package flex2.compiler.swc;

public class SwcException extends RuntimeException
{
    /**
     * Messages here are fixed English text, unlike the library, whose swc errors get localized
     * text by class.
     */
    public SwcException(String message)
    {
        super(message);
    }

    public static class CatalogNotFound extends SwcException
    {
        public CatalogNotFound()
        {
            super(Swc.CATALOG_XML + " not found");
        }
    }

    public static class NotASwcFile extends SwcException
    {
        public NotASwcFile(String path)
        {
            super(path + " is not a swc file");
        }
    }

    public static class FilesNotRead extends SwcException
    {
        public FilesNotRead(String message)
        {
            super("swc files not read: " + message);
        }
    }

    public static class UnknownZipFormat extends SwcException
    {
        public UnknownZipFormat()
        {
            super("unknown zip format");
        }
    }

    public static class DuplicateDefinition extends SwcException
    {
        public DuplicateDefinition(String definition, String file, String script)
        {
            super(definition + " in " + file + " is already defined by script " + script);
        }
    }
}
