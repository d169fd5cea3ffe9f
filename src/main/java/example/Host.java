/*
 * Dispatches on the first argument to one of three shell commands. preview links an swf read from
 * disk and writes the linked bytes, and link does the same for one class of an swc; both then
 * print the XML that LivePreviewLinker reports for that link. swc builds a new archive whose
 * library is the given movie, with one compiler plug and one component for each CLASS argument.
 * Anything else prints the usage line and exits with status 2.
 */
package example;

import adobe.abc.authoring.LivePreviewLinker;
import adobe.asc.authoring.AuthCompilerPlug;
import adobe.asc.authoring.Util;

import flex2.compiler.CompilationUnit;
import flex2.compiler.swc.AuthSwc;
import flex2.compiler.swc.AuthSwcComponent;
import flex2.compiler.swc.AuthSwcDynamicArchive;
import flex2.compiler.util.QName;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the authoring tool's part, to try the library from a shell. Each command that links
 * prints the live preview XML of its link.
 */
public class Host
{
    private static final String USAGE = "usage: preview IN.swf OUT.swf | swc OUT.swc MOVIE.swf CLASS[=PREVIEW.swf] ... | link IN.swc CLASS OUT.swf";

    public static void main(String[] args) throws Throwable
    {
        String command = args.length > 0 ? args[0] : "";
        if (command.equals("preview") && args.length == 3)
        {
            Files.write(Paths.get(args[2]), LivePreviewLinker.linkFromSwf(Files.readAllBytes(Paths.get(args[1]))));
            System.out.print(LivePreviewLinker.getLivePreviewXml());
        }
        else if (command.equals("link") && args.length == 4)
        {
            Files.write(Paths.get(args[3]), LivePreviewLinker.linkForClassFromSwc(args[1], args[2]));
            System.out.print(LivePreviewLinker.getLivePreviewXml());
        }
        else if (command.equals("swc") && args.length >= 4)
        {
            AuthSwc swc = new AuthSwc(new AuthSwcDynamicArchive(args[1]));
            List<AuthCompilerPlug> plugs = new ArrayList<>();
            for (int i = 3; i < args.length; i++)
            {
                // For "demo.Dial=p/DialPreview.swf" the class is "demo.Dial" and the preview path
                // is the text after the first "=", "p/DialPreview.swf"; without "=" the preview is
                // null.
                String className = args[i].split("=")[0];
                String preview = args[i].contains("=") ? args[i].substring(className.length() + 1) : null;
                int dot = className.lastIndexOf('.');
                AuthCompilerPlug plug = new AuthCompilerPlug();
                plug.classname = className;
                plug.filename = args[2];
                plug.lastModified = new File(args[2]).lastModified();
                plug.unit = new CompilationUnit();
                // With no dot, dot is -1, so the package becomes substring(0, 0), which is "", and
                // the local name is the whole class name.
                plug.unit.topLevelDefinitions.add(new QName(className.substring(0, Math.max(dot, 0)), className.substring(dot + 1)));
                plugs.add(plug);
                // The component is keyed by the colon name, and its preview is recorded by file
                // name only, while the full path still points at the file on disk.
                swc.addComponent(new AuthSwcComponent(Util.dotClassnameToColonClassname(className), className.substring(dot + 1),
                        null, preview == null ? null : new File(preview).getName(), null, null, preview, null));
            }
            swc.buildLibrary(args[2], "library", plugs);
            System.out.println(swc.save() ? "wrote " + args[1] : "errors writing " + args[1]);
        }
        else
        {
            System.err.println(USAGE);
            System.exit(2);
        }
    }
}
