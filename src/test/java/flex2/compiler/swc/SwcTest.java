/*
 * Tests the authoring swc classes end to end: building and saving an archive with AuthSwc,
 * reopening it from its catalog, linking a component's live preview out of it, and refusing broken
 * archives. writeSwc and zip create archives in a temporary folder that the TemporaryFolder rule
 * deletes after each test; zip builds them by hand so the catalog text can be anything. The linked
 * frames are checked with the helpers and expected XML from LivePreviewLinkerTest.
 */
package flex2.compiler.swc;

import adobe.abc.authoring.LivePreviewLinker;
import adobe.asc.authoring.AuthCompilerPlug;

import flash.swf.Frame;

import flex2.compiler.CompilationUnit;
import flex2.compiler.util.MultiName;
import flex2.compiler.util.QName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import macromedia.abc.AbcParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static adobe.abc.authoring.LivePreviewLinkerTest.BOUNDS;
import static adobe.abc.authoring.LivePreviewLinkerTest.DIAL_CLASS_XML;
import static adobe.abc.authoring.LivePreviewLinkerTest.blockNames;
import static adobe.abc.authoring.LivePreviewLinkerTest.linkedFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SwcTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * className must start with "demo." because the local name is taken from character 5 on, so
     * "demo.Dial" gives QName("demo", "Dial"). The file name is the class name itself.
     */
    private static AuthCompilerPlug plug(String className, long lastModified)
    {
        AuthCompilerPlug plug = new AuthCompilerPlug();
        plug.classname = className;
        plug.filename = className;
        plug.lastModified = lastModified;
        plug.unit = new CompilationUnit();
        plug.unit.topLevelDefinitions.add(new QName("demo", className.substring(5)));
        return plug;
    }

    // An swc of samples/library.swf with the scripts demo/Base and demo/Dial; Dial is a component
    // whose icon can't be read and whose preview, when asked for, is samples/dial.swf.
    private String writeSwc(boolean withPreview) throws Exception
    {
        // Named after the flag, true.swc or false.swc, so both variants can sit in one folder.
        String path = new File(folder.getRoot(), withPreview + ".swc").getPath();
        AuthSwc swc = new AuthSwc(new AuthSwcDynamicArchive(path));
        // The icon's full path names no file; the saved archive then holds no icon entry, and save
        // still succeeds.
        swc.addComponent(new AuthSwcComponent("demo:Dial", "Dial", "Dial.png", withPreview ? "DialPreview.swf" : null,
                null, "no/Dial.png", withPreview ? "samples/dial.swf" : null, null));
        AuthCompilerPlug dial = plug("demo.Dial", 2000);
        dial.unit.inheritance.add(new QName("demo", "Base"));
        dial.unit.types.add(new MultiName(new String[] {"flash.display"}, "MovieClip"));
        // A type under two namespaces; the catalog checked below holds only the MovieClip
        // dependency for demo/Dial.
        dial.unit.types.add(new MultiName(new String[] {"a", "b"}, "Either"));
        swc.buildLibrary("samples/library.swf", "library", Arrays.asList(plug("demo.Base", 1000), dial));
        assertTrue(swc.save());
        return path;
    }

    /**
     * Writes a zip with an optional catalog.xml followed by library.swf; a null catalog gives an
     * archive without one.
     */
    private String zip(String catalog, byte[] library) throws Exception
    {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
        {
            if (catalog != null)
            {
                zip.putNextEntry(new ZipEntry(Swc.CATALOG_XML));
                zip.write(catalog.getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("library.swf"));
            zip.write(library);
        }
        return file.getPath();
    }

    @Test
    public void buildLibraryAndSaveWriteTheArchiveAndItsCatalog() throws Exception
    {
        try (ZipFile zip = new ZipFile(writeSwc(true)))
        {
            // Entries come in this order: the library, the copied preview, and the catalog last.
            assertEquals(Arrays.asList("library.swf", "DialPreview.swf", "catalog.xml"),
                         Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("samples/library.swf")),
                                     zip.getInputStream(zip.getEntry("library.swf")).readAllBytes()));
            String catalog = new String(zip.getInputStream(zip.getEntry("catalog.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // Each fragment is matched as plain text, so its attribute order and indentation must
            // match the writer's output exactly.
            for (String part : new String[] {"<swc version=\"1.2\"/>", "platform=\"",
                    "<feature-components/>\n    <feature-files/>\n    <feature-external-deps/>",
                    "<component className=\"demo:Dial\" name=\"Dial\" icon=\"Dial.png\" preview=\"DialPreview.swf\"/>",
                    "<library path=\"library.swf\">\n      <script name=\"demo/Base\" mod=\"1000\">",
                    "<script name=\"demo/Dial\" mod=\"2000\">\n        <def id=\"demo:Dial\"/>\n"
                    + "        <dep id=\"demo:Base\" type=\"i\"/>\n        <dep id=\"flash.display:MovieClip\" type=\"s\"/>\n      </script>",
                    "<files>\n    <file path=\"DialPreview.swf\" mod=\""})
                assertTrue(part, catalog.contains(part));
            // The library appears only under libraries and is absent from the files list.
            assertFalse(catalog.contains("<file path=\"library.swf\""));
        }
    }

    @Test
    public void aDefinitionMadeAgainStopsTheBuildBeforeItsScript() throws Exception
    {
        AuthSwc swc = new AuthSwc(new AuthSwcDynamicArchive(folder.newFile().getPath()));
        // Both plugs define demo.Dial, so the second one throws DuplicateDefinition.
        assertThrows(SwcException.DuplicateDefinition.class, () ->
            swc.buildLibrary("samples/library.swf", "library", Arrays.asList(plug("demo.Dial", 1), plug("demo.Dial", 2))));
        // The first script was already added when the second failed, so one script remains.
        assertEquals(1, swc.libraries.get("library.swf").getScripts().size());
    }

    @Test
    public void aSavedSwcOpensWithItsCatalogAndParsesItsMovieOnDemand() throws Exception
    {
        AuthSwc swc = new AuthSwc(new AuthSwcDynamicArchive(writeSwc(true)), true, true);
        assertEquals("DialPreview.swf", swc.getComponent("demo:Dial").getPreview());
        AuthSwcLibrary library = (AuthSwcLibrary) swc.libraries.get("library.swf");
        SwcScript dial = library.getScripts().get(1);
        assertEquals("demo/Dial", dial.getName());
        assertEquals(2000, dial.getLastModified());
        assertEquals("[demo:Dial]", dial.getDefinitions().toString());
        assertEquals("{i=[demo:Base], s=[flash.display:MovieClip]}", dial.getDependencySet().getDependencies().toString());
        // Before any script's ABC is asked for, the movie has not been parsed and its size is
        // null; getABC below parses it, and after that the size, version and frames are known.
        assertNull(library.getMovieSize());
        assertEquals("demo.Dial", new AbcParser(null, dial.getABC()).parseAbc(true, true).classes.get(0).name);
        assertEquals(5500, library.getMovieSize().xMax);
        assertEquals(10, library.getMovieVersion());
        assertEquals(1, library.getMovie().frames.size());
        // demo.Dial is found among the movie's definitions and demo.Base is not, although the
        // catalog has scripts for both.
        assertTrue(library.hasDefinition("demo.Dial"));
        assertFalse(library.hasDefinition("demo.Base"));
    }

    @Test
    public void linkForClassFromSwcLinksTheStoredPreviewOrElseTheLibrary() throws Throwable
    {
        Frame frame = linkedFrame(LivePreviewLinker.linkForClassFromSwc(writeSwc(true), "demo.Dial"));
        String xml = LivePreviewLinker.getLivePreviewXml();
        // With a stored preview, the component element holds the class description followed by the
        // preview's own livePreview element for demo.BigDial.
        assertTrue(xml, xml.startsWith("<component id=\"demo/Dial\" class=\"demo.Dial\" livePreviewClass=\"demo.BigDial\" modified=\"2000\">\n"
            + BOUNDS + DIAL_CLASS_XML + "<livePreview class=\"demo.BigDial\">\n"));
        assertTrue(xml.endsWith("</classInfo>\n</livePreview>\n</component>\n"));
        assertTrue(blockNames(frame).contains("demo/BigDial"));

        // Without a preview, the library movie itself is linked: only its blocks follow
        // LivePreviewParent's, and the XML has no livePreviewClass attribute or livePreview part.
        frame = linkedFrame(LivePreviewLinker.linkForClassFromSwc(writeSwc(false), "demo.Dial"));
        assertEquals("<component id=\"demo/Dial\" class=\"demo.Dial\" modified=\"2000\">\n" + BOUNDS + DIAL_CLASS_XML
            + "</component>\n", LivePreviewLinker.getLivePreviewXml());
        assertEquals(Arrays.asList("", "demo/Base", "demo/Dial"), blockNames(frame));
        assertTrue(frame.symbolClass.class2tag.containsKey("fl.livepreview.LivePreviewParent"));

        // A definition that the group's script map doesn't hold is skipped, and the scripts after it still parse.
        String odd = zip("<swc><components><component className=\"demo:Dial\"/></components><libraries><library path=\"library.swf\">"
            + "<script name=\"Extra\" mod=\"1\"><def id=\":Extra\"/></script><script name=\"demo/Base\" mod=\"1\"><def id=\"demo:Base\"/>"
            + "</script><script name=\"demo/Dial\" mod=\"2000\"><def id=\"demo:Dial\"/></script></library></libraries></swc>",
            Files.readAllBytes(Paths.get("samples/library.swf")));
        // The Extra script, listed first, defines a name with an empty package; linking still
        // finds Base and Dial after it.
        frame = linkedFrame(LivePreviewLinker.linkForClassFromSwc(odd, "demo.Dial"));
        assertTrue(LivePreviewLinker.getLivePreviewXml().contains(DIAL_CLASS_XML));
        assertEquals(Arrays.asList("", "demo/Base", "demo/Dial"), blockNames(frame));
    }

    @Test
    public void openingRefusesWhatIsNoSwcAndWarnsOfANewerVersion() throws Exception
    {
        byte[] library = Files.readAllBytes(Paths.get("samples/library.swf"));
        File text = folder.newFile();
        // A plain swf file rather than a zip must be refused with NotASwcFile.
        Files.write(text.toPath(), library, java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);
        assertThrows(SwcException.NotASwcFile.class, () -> new AuthSwc(new AuthSwcDynamicArchive(text.getPath()), true));
        String noCatalog = zip(null, library);
        // A zip that holds only library.swf has no catalog to read.
        assertThrows(SwcException.CatalogNotFound.class, () -> new AuthSwc(new AuthSwcDynamicArchive(noCatalog), true));

        // A catalog in a namespace, of a newer library version (1.10 is newer than 1.2), with a truncated movie.
        String newer = zip("<swc xmlns=\"urn:swc\"><versions><swc version=\"1.10\"/></versions><libraries>"
            + "<library path=\"library.swf\"><script name=\"demo/Dial\" mod=\"5\"><def id=\"demo:Dial\"/></script>"
            + "</library></libraries></swc>", Arrays.copyOf(library, 40));
        // The warning goes to System.err, so it is captured into log, and the old stream is
        // restored in finally even if opening throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        AuthSwc swc;
        try
        {
            swc = new AuthSwc(new AuthSwcDynamicArchive(newer), true);
        }
        finally
        {
            System.setErr(err);
        }
        // The warning names the archive's path and the newer version found in its catalog.
        assertTrue(log.toString(), log.toString().startsWith("Warning: " + newer + " has library version 1.10"));
        AuthSwcLibrary opened = (AuthSwcLibrary) swc.libraries.get("library.swf");
        // Opening still succeeds, and the script from the namespaced catalog is read.
        assertEquals("demo/Dial", opened.getScripts().get(0).getName());
        // The movie was cut to its first 40 bytes, so reading its definitions fails with
        // FilesNotRead only when they are first asked for.
        assertThrows(SwcException.FilesNotRead.class, () -> opened.hasDefinition("demo.Dial"));
    }
}
