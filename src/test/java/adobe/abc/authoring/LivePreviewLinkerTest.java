/*
 * Tests LivePreviewLinker.linkFromSwf on sample movies by decoding each linked result back into a
 * Movie and checking its single frame. The checks cover which ABC blocks the frame holds and in
 * what order, which classes the symbol class tag binds, and what XML the linker reported. The
 * constants and helpers are public and static because SwcTest reuses them when linking from swcs.
 */
package adobe.abc.authoring;

import adobe.abc.authoring.livePreviewClasses.LivePreviewParent;
import adobe.abc.authoring.livePreviewClasses.StopIndeterminateBar;

import flash.swf.Frame;
import flash.swf.Movie;
import flash.swf.MovieDecoder;
import flash.swf.TagDecoder;
import flash.swf.tags.DefineTag;
import flash.swf.tags.DoABC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;

import macromedia.abc.AbcParser;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LivePreviewLinkerTest
{
    /**
     * The expected description of demo.Dial, with one inspectable line per property in the order
     * generateClassXML writes them, and each metadata item as an attribute in its declared order.
     */
    public static final String DIAL_CLASS_XML = "<classInfo name=\"demo.Dial\" base=\"demo.Base\">\n"
        + "<inspectable property=\"live\" defaultValue=\"true\" />\n"
        + "<inspectable property=\"value\" defaultValue=\"5\" type=\"Number\" />\n"
        + "<inspectable property=\"placement\" enumeration=\"left,right\" defaultValue=\"left\" />\n"
        + "</classInfo>\n";
    public static final String BOUNDS = "<movieBounds xmin=\"0\" xmax=\"5500\" ymin=\"0\" ymax=\"4000\" />\n";

    /**
     * Linking folds the movie into one frame, so any other frame count fails here before the frame
     * is returned.
     */
    public static Frame linkedFrame(byte[] swf) throws Exception
    {
        Movie movie = new Movie();
        new TagDecoder(new ByteArrayInputStream(swf)).parse(new MovieDecoder(movie));
        assertEquals(1, movie.frames.size());
        return movie.frames.get(0);
    }

    public static List<String> blockNames(Frame frame)
    {
        return frame.doABCs.stream().map(block -> block.name).collect(Collectors.toList());
    }

    @Test
    public void linkFromSwfWrapsTheFramesAndDescribesThePlacedClass() throws Throwable
    {
        byte[] fws = Files.readAllBytes(Paths.get("samples/dial.swf"));
        ByteArrayOutputStream cws = new ByteArrayOutputStream();
        // Builds a compressed copy: the signature becomes CWS, bytes 3 to 7 (version and length)
        // are copied unchanged, and everything from byte 8 on is deflated, so the loop below links
        // both forms.
        cws.write(new byte[] {'C', 'W', 'S'});
        cws.write(fws, 3, 5);
        try (DeflaterOutputStream zip = new DeflaterOutputStream(cws))
        {
            zip.write(fws, 8, fws.length - 8);
        }
        for (byte[] swf : new byte[][] {fws, cws.toByteArray()})
        {
            byte[] linked = LivePreviewLinker.linkFromSwf(swf);
            // BigDial redeclares Dial's members: each is written once, in the order of the base classes.
            assertEquals("<livePreview class=\"demo.BigDial\">\n" + BOUNDS
                + DIAL_CLASS_XML.replace("demo.Dial\" base=\"demo.Base", "demo.BigDial\" base=\"demo.Dial")
                + "</livePreview>\n", LivePreviewLinker.getLivePreviewXml());
            // Reading the XML clears it, so a second call gives the empty string.
            assertEquals("", LivePreviewLinker.getLivePreviewXml());
            // The linked movie keeps the input's first signature byte, F or C.
            assertEquals(swf[0], linked[0]);

            Frame frame = linkedFrame(linked);
            // The first block, whose name is empty, holds LivePreviewParent's ABC and comes ahead
            // of the movie's own blocks.
            assertEquals(Arrays.asList("", "demo/Base", "demo/Dial", "demo/BigDial", "demo/Extra"), blockNames(frame));
            assertArrayEquals(LivePreviewParent.ABC_BYTES, frame.doABCs.get(0).abc);
            assertEquals(Arrays.asList("demo.BigDial", "fl.livepreview.LivePreviewParent"),
                         new ArrayList<>(frame.symbolClass.class2tag.keySet()));
            assertTrue(frame.controlTags.isEmpty());
            // The sprite holds the two frames left after the empty last one is dropped; its first tag places BigDial.
            DefineTag sprite = frame.symbolClass.class2tag.get("fl.livepreview.LivePreviewParent");
            assertEquals(39, sprite.code);
            // data[2] is the low byte of the sprite's frame count, which follows its two-byte id;
            // bytes 4 and 5 are the first inner tag's little-endian header, whose top ten bits are
            // the tag code.
            assertEquals(2, sprite.data[2]);
            assertEquals(26, (sprite.data[4] & 0xff | sprite.data[5] << 8) >> 6);
        }
    }

    @Test
    public void anIndeterminateBarInALaterFrameGetsTheStopper() throws Throwable
    {
        Frame frame = linkedFrame(LivePreviewLinker.linkFromSwf(Files.readAllBytes(Paths.get("src/test/resources/bar.swf"))));
        List<DoABC> blocks = frame.doABCs;
        // The stopper block is appended directly after the IndeterminateBar block, as the last
        // block of the frame.
        assertEquals("fl/controls/progressBarClasses/IndeterminateBar", blocks.get(blocks.size() - 2).name);
        assertArrayEquals(StopIndeterminateBar.ABC_BYTES, blocks.get(blocks.size() - 1).abc);
        assertTrue(new AbcParser(null, StopIndeterminateBar.ABC_BYTES).parseAbc(true, true).classes.isEmpty());
    }

    @Test
    public void aMovieWithoutActionScript3OrAlreadyLinkedOnlyLosesItsEmptyLastFrame() throws Throwable
    {
        String[][] cases = {{"as2", "demo.Dial"}, {"bound", "fl.livepreview.LivePreviewParent"}};
        for (String[] c : cases)
        {
            Frame frame = linkedFrame(LivePreviewLinker.linkFromSwf(Files.readAllBytes(Paths.get("src/test/resources/" + c[0] + ".swf"))));
            assertEquals(Arrays.asList("demo/Base", "demo/Dial"), blockNames(frame));
            // A single control tag is expected to remain once the empty last frame is dropped.
            assertEquals(1, frame.controlTags.size());
            assertTrue(LivePreviewLinker.getLivePreviewXml().startsWith("<livePreview class=\"" + c[1] + "\">"));
        }
    }

    @Test
    public void twoPlacedSymbolsGiveNoXml() throws Throwable
    {
        Frame frame = linkedFrame(LivePreviewLinker.linkFromSwf(Files.readAllBytes(Paths.get("src/test/resources/two.swf"))));
        assertEquals("", LivePreviewLinker.getLivePreviewXml());
        assertTrue(frame.symbolClass.class2tag.containsKey("fl.livepreview.LivePreviewParent"));
    }
}
