/*
 * Rebuilds SWF movies for component Live Preview and describes the component classes in them as
 * XML. Each movie's frames are folded into one first frame. That frame keeps the movie's ABC,
 * imports, fonts and class map, and adds a sprite that holds the old timeline and is bound to the
 * LivePreviewParent class name. Prewritten LivePreviewParent ABC and, when IndeterminateBar is
 * defined, StopIndeterminateBar ABC are added to it. The ABC is parsed through ABCEvaluator, whose
 * global class map feeds generateClassXML. linkForClassFromSwc parses a whole SWC and then links
 * either the preview SWF stored in the SWC (through linkFromSwf) or the library movie. All state
 * lives in static fields shared by these methods, and getLivePreviewXml hands back the XML left by
 * the last link call.
 */
package adobe.abc.authoring;

import adobe.abc.authoring.livePreviewClasses.LivePreviewParent;
import adobe.abc.authoring.livePreviewClasses.StopIndeterminateBar;
import adobe.asc.authoring.Util;

import flash.swf.Frame;
import flash.swf.Movie;
import flash.swf.MovieDecoder;
import flash.swf.MovieEncoder;
import flash.swf.Tag;
import flash.swf.TagDecoder;
import flash.swf.TagEncoder;
import flash.swf.tags.DefineSprite;
import flash.swf.tags.DoABC;
import flash.swf.tags.PlaceObject;
import flash.swf.tags.ShowFrame;
import flash.swf.types.Rect;

import flex2.compiler.swc.AuthSwc;
import flex2.compiler.swc.AuthSwcCache;
import flex2.compiler.swc.AuthSwcComponent;
import flex2.compiler.swc.AuthSwcLibrary;
import flex2.compiler.swc.SwcGroup;
import flex2.compiler.swc.SwcScript;
import flex2.compiler.util.QName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import macromedia.abc.AbcParser;
import macromedia.asc.embedding.CompilerHandler;
import macromedia.asc.embedding.avmplus.ActionBlockEmitter;
import macromedia.asc.semantics.ObjectValue;
import macromedia.asc.semantics.TypeValue;
import macromedia.asc.util.Context;
import macromedia.asc.util.ContextStatics;
import macromedia.asc.util.StringPrintWriter;

/**
 * This class interprets ABC data from within SWFs and SWCs to find Component
 * classes, describes them as XML and prepares the movies for Live Preview.
 */
public abstract
class LivePreviewLinker
{
    /**
     * Largest script last-modified value seen while parsing the SWC, written into the component's
     * modified attribute; 0 when nothing was parsed.
     */
    private static long swcLastModified;
    /**
     * Result of the last link call; getLivePreviewXml reads it once and empties it.
     */
    private static String livePreviewXml;
    /**
     * True once parsed ABC defines IndeterminateBar; fixMovieForLivePreview then adds the
     * StopIndeterminateBar ABC.
     */
    private static boolean hasIndeterminateBar;
    /**
     * Set after the SWC parse or after fixMovieForLivePreview's frame loop, so frames are not
     * parsed a second time.
     */
    private static boolean hasParsedAllAbcs;

    // Set while linkFromSwf() is called from linkForClassFromSwc().
    // It avoids side effects on the static vars.
    private static boolean linkFromSwfCalledFromLinkForClassFromSwc;

    /**
     * The <livePreview> element built by linkFromSwf, which linkForClassFromSwc nests inside its
     * <component> element.
     */
    private static String linkFromSwfAbcXml;
    /**
     * Created lazily by initAsc and shared by every parse Context; set to null when a link call
     * ends, so the next call builds a fresh one.
     */
    private static ContextStatics contextStatics;
    /**
     * Name referenced by the single object placed on the first frame; null when that frame places
     * no object, more than one, or one without a reference.
     */
    private static String onStageClassname;

    private static final String INDETERMINATE_BAR_CLASS_NAME = "fl.controls.progressBarClasses.IndeterminateBar";
    private static final String LIVE_PREVIEW_PARENT_CLASS_NAME = "fl.livepreview.LivePreviewParent";
    /**
     * Either name marks a movie as already holding LivePreviewParent, but the generated sprite is
     * always registered under the first name.
     */
    private static final String LIVE_PREVIEW_PARENT_CLASS_NAME2 = "flash.components.livepreview.LivePreviewParent";

    /**
     * A second call with no link call in between returns the empty string.
     */
    public static String getLivePreviewXml()
    {
        String returnXml = LivePreviewLinker.livePreviewXml;
        LivePreviewLinker.livePreviewXml = "";
        return returnXml;
    }

    public static byte[] linkForClassFromSwc(String swcPath, String renamedClasspath) throws Throwable
    {
        try
        {
            // Every shared field is reset first, so values from an earlier call can't reach this
            // component's XML.
            livePreviewXml = "";
            linkFromSwfAbcXml = null;
            swcLastModified = 0;
            hasParsedAllAbcs = false;
            hasIndeterminateBar = false;
            onStageClassname = null;
            ABCEvaluator.resetGlobals();

            AuthSwcCache swcCache = new AuthSwcCache();
            SwcGroup swcGroup = swcCache.getSwcGroupFromHashes(new String[]{swcPath}, true);
            String colonClassname = Util.dotClassnameToColonClassname(renamedClasspath);
            // The script map is keyed by the colon form of the class name; for a class not in the
            // SWC swcScript is null, the next line throws, and the catch clears the XML and
            // rethrows.
            SwcScript swcScript = swcGroup.getScriptMap().get(colonClassname);
            AuthSwcLibrary swcLibrary = (AuthSwcLibrary)swcScript.getLibrary();
            // Parsing every script fills ABCEvaluator's global class map, which generateClassXML
            // reads next, and sets swcLastModified.
            parseAbcBlocksFromSwc(swcGroup);

            // Built before any linking, because linkFromSwf and fixMovieForLivePreview both reset
            // the ABCEvaluator globals.
            String xml = ABCEvaluator.generateClassXML(renamedClasspath);

            byte[] swfBytes;
            AuthSwc swc = (AuthSwc)swcGroup.getSwc(swcPath);
            AuthSwcComponent comp = (AuthSwcComponent)swc.getComponent(colonClassname);
            // A non-null preview names a SWF inside the SWC archive, which is linked instead of
            // the library movie.
            String previewFile = comp.getPreview();
            if (previewFile != null)
            {
                // link the preview swf stored in the swc
                linkFromSwfCalledFromLinkForClassFromSwc = true;
                // Under the flag, linkFromSwf leaves livePreviewXml alone and skips its own final
                // reset, so linkFromSwfAbcXml and onStageClassname are still set when this method
                // reads them.
                swfBytes = linkFromSwf(swc.getArchive().getFile(previewFile).toByteArray());
                linkFromSwfCalledFromLinkForClassFromSwc = false;
            }
            else
            {
                // hasParsedAllAbcs is already true here, so fixMovieForLivePreview skips per-frame
                // parsing and uses the IndeterminateBar result from the whole SWC.
                Movie swf = swcLibrary.getMovie();
                removeFinalEmptyFrame(swf);
                fixMovieForLivePreview(swf);

                TagEncoder swfTagEncoder = new TagEncoder();
                MovieEncoder movieEncoder = new MovieEncoder(swfTagEncoder);
                movieEncoder.export(swf);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                swfTagEncoder.writeTo(out);
                swfBytes = out.toByteArray();
            }

            StringBuffer buffer = new StringBuffer(1024);
            buffer.append("<component id=\"");
            buffer.append(swcScript.getName());
            buffer.append("\" class=\"");
            buffer.append(renamedClasspath);
            // linkFromSwfAbcXml is set only on the preview SWF path, so the library path never
            // writes livePreviewClass even when fixMovieForLivePreview found an on-stage class.
            if (linkFromSwfAbcXml != null && onStageClassname != null)
            {
                buffer.append("\" livePreviewClass=\"");
                buffer.append(onStageClassname);
            }
            buffer.append("\" modified=\"");
            buffer.append(swcLastModified);
            buffer.append("\">\n");

            // The bounds come from the library movie even when a separate preview SWF was linked.
            Rect swcSize = swcLibrary.getMovieSize();

            //class bounds
            buffer.append("<movieBounds xmin=\"");
            buffer.append(swcSize.xMin);
            buffer.append("\" xmax=\"");
            buffer.append(swcSize.xMax);
            buffer.append("\" ymin=\"");
            buffer.append(swcSize.yMin);
            buffer.append("\" ymax=\"");
            buffer.append(swcSize.yMax);
            buffer.append("\" />\n");

            // append class xml
            buffer.append(xml);

            // append livepreviewparent xml
            if (linkFromSwfAbcXml != null)
            {
                buffer.append(linkFromSwfAbcXml);
            }

            // close out component tag
            buffer.append("</component>\n");

            livePreviewXml = buffer.toString();
            return swfBytes;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // The flag is cleared here as well, so a later direct linkFromSwf call is not taken
            // for a nested one.
            linkFromSwfCalledFromLinkForClassFromSwc = false;
            livePreviewXml = "";
            throw e;
        }
        finally
        {
            // Runs on success too; livePreviewXml is left alone because it carries the result.
            ABCEvaluator.resetGlobals();
            linkFromSwfAbcXml = null;
            contextStatics = null;
            onStageClassname = null;
        }
    }

    public static byte[] linkFromSwf(byte[] swfBytes) throws Throwable
    {
        try
        {
            // When nested, the outer call owns livePreviewXml and fills it after this returns.
            if (!linkFromSwfCalledFromLinkForClassFromSwc)
                livePreviewXml = "";
            linkFromSwfAbcXml = null;
            hasIndeterminateBar = false;
            hasParsedAllAbcs = false;
            onStageClassname = null;

            Movie movie = new Movie();
            MovieDecoder decoder = new MovieDecoder(movie);
            new TagDecoder(new ByteArrayInputStream(swfBytes)).parse(decoder);

            removeFinalEmptyFrame(movie);
            fixMovieForLivePreview(movie);

            // Still false only when fixMovieForLivePreview returned early, either because the
            // movie is not AS3 or because it already holds LivePreviewParent. In that case every
            // frame's ABC is parsed here, and the on-stage name is taken from the first frame.
            if (!hasParsedAllAbcs)
            {
                ABCEvaluator.resetGlobals();
                Iterator frame_it = movie.frames.iterator();
                for (boolean firstFrame = true; frame_it.hasNext(); )
                {
                    Frame frame = (Frame)frame_it.next();

                    if (firstFrame)
                    {
                        getOnStageClassname(frame);
                        firstFrame = false;
                    }

                    if (frame.doABCs.size() > 0)
                        parseAbcBlocks(frame.doABCs);
                }
            }

            // Built only when the first frame placed exactly one object that had a reference.
            if (onStageClassname != null)
            {
                StringBuffer buffer = new StringBuffer(1024);
                buffer.append("<livePreview class=\"");
                buffer.append(onStageClassname);
                buffer.append("\">\n");
                Rect previewSize = movie.size;

                //class bounds
                buffer.append("<movieBounds xmin=\"");
                buffer.append(previewSize.xMin);
                buffer.append("\" xmax=\"");
                buffer.append(previewSize.xMax);
                buffer.append("\" ymin=\"");
                buffer.append(previewSize.yMin);
                buffer.append("\" ymax=\"");
                buffer.append(previewSize.yMax);
                buffer.append("\" />\n");

                // This gives class detail only if that class's ABC was parsed in this call, since
                // the globals were reset beforehand.
                buffer.append(ABCEvaluator.generateClassXML(onStageClassname));

                // close out livePreview tag
                buffer.append("</livePreview>\n");
                linkFromSwfAbcXml = buffer.toString();
                if (!linkFromSwfCalledFromLinkForClassFromSwc)
                    livePreviewXml = linkFromSwfAbcXml;
            }

            // Write the final swf back to bytes
            TagEncoder swfTagEncoder = new TagEncoder();
            MovieEncoder movieEncoder = new MovieEncoder(swfTagEncoder);
            movieEncoder.export(movie);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            swfTagEncoder.writeTo(out);
            return out.toByteArray();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            if (!linkFromSwfCalledFromLinkForClassFromSwc)
                livePreviewXml = "";
            linkFromSwfAbcXml = null;
            throw e;
        }
        finally
        {
            // A nested call leaves cleanup to linkForClassFromSwc, which still needs these values.
            if (!linkFromSwfCalledFromLinkForClassFromSwc)
            {
                ABCEvaluator.resetGlobals();
                linkFromSwfAbcXml = null;
                contextStatics = null;
                onStageClassname = null;
            }
        }
    }

    /**
     * Runs the TypeValue and ObjectValue init and builds the compiler handler only when no
     * ContextStatics exists, so this happens once per link call at most.
     */
    private static void initAsc()
    {
        if (contextStatics == null)
        {
            TypeValue.init();
            ObjectValue.init();
            contextStatics = new ContextStatics();
            contextStatics.handler = new CompilerHandler();
        }
    }

    // This method parses all the ABC blocks in a library swc.
    private static void parseAbcBlocksFromSwc(SwcGroup swcGroup)
    {
        initAsc();

        for (QName qname : swcGroup.getQNames())
        {
            String qnameString = qname.toString();
            SwcScript swcScript = swcGroup.getScriptMap().get(qnameString);
            // QNames with no script entry are skipped.
            if (swcScript == null)
                continue;

            // the modified time of the swf will be the most recently modified abc script
            if (swcScript.getLastModified() > swcLastModified)
                swcLastModified = swcScript.getLastModified();

            byte[] abcBytes = swcScript.getABC();
            String abcSourceFile = swcScript.getName();
            // Scripts missing ABC bytes or a name are skipped, but their modified time still
            // counts.
            if (abcBytes == null || abcSourceFile == null)
                continue;

            Context context = new Context(contextStatics);
            StringPrintWriter errorWriter = new StringPrintWriter();
            StringPrintWriter warningWriter = new StringPrintWriter();
            // The error and warning writers collect text that nothing here reads.
            ActionBlockEmitter actionBlockEmitter = new ActionBlockEmitter(context, abcSourceFile, errorWriter, warningWriter, false, false, false, false);
            context.setEmitter(actionBlockEmitter);
            AbcParser abcParser = new AbcParser(context, abcBytes);
            // Evaluating with ABCEvaluator records each class in globalClassInfoMap for later XML
            // and lookups.
            abcParser.parseAbc(true, true).evaluate(context, new ABCEvaluator(true));
        }

        // Checked once after the whole SWC is parsed, so a definition in any script counts.
        hasIndeterminateBar = (ABCEvaluator.globalClassInfoMap.get(INDETERMINATE_BAR_CLASS_NAME) != null);
        hasParsedAllAbcs = true;
    }

    // This method parses a list of DoABC tags from a swf.
    private static void parseAbcBlocks(List doAbcs)
    {
        initAsc();

        for (Iterator iter = doAbcs.iterator(); iter.hasNext(); )
        {
            DoABC doAbc = (DoABC)iter.next();
            if (doAbc == null)
                continue;
            // Unlike the SWC path, no emitter is set on the Context; null tags are skipped.
            Context context = new Context(contextStatics);
            AbcParser abcParser = new AbcParser(context, doAbc.abc);
            abcParser.parseAbc(true, true).evaluate(context, new ABCEvaluator(true));
        }
    }

    // Removes the last frame if it holds no content at all.
    private static boolean removeFinalEmptyFrame(Movie movie)
    {
        // Only the last frame is checked, once. For example, three frames whose third holds
        // nothing become two; an empty movie returns false.
        int frameCount = movie.frames.size();
        int lastFrameNumber = frameCount - 1;
        if (lastFrameNumber < 0)
            return false;

        Frame lastFrame = movie.frames.get(lastFrameNumber);
        if (lastFrame.doActions.isEmpty() &&
            lastFrame.controlTags.isEmpty() &&
            lastFrame.label == null &&
            lastFrame.imports.isEmpty() &&
            !lastFrame.hasExports() &&
            lastFrame.doABCs.isEmpty() &&
            lastFrame.symbolClass.topLevelClass == null &&
            lastFrame.symbolClass.class2tag.isEmpty() &&
            lastFrame.fonts.isEmpty())
        {
            movie.frames.remove(lastFrameNumber);
            return true;
        }
        return false;
    }

    // This method fixes up the swf to support live previews.
    private static void fixMovieForLivePreview(Movie movie)
    {
        // Non-AS3 movies stay as they are, and hasParsedAllAbcs stays unset, so linkFromSwf parses
        // them itself.
        if (!movie.fileAttributes.actionScript3)
        {
            // live preview content must be pure as3
            return;
        }

        // A movie whose root class is LivePreviewParent loses that root class and is rebuilt with
        // the generated sprite. Otherwise, any frame whose class map already holds either name
        // leaves the movie untouched.
        if (movie.topLevelClass != null && (movie.topLevelClass.equals(LIVE_PREVIEW_PARENT_CLASS_NAME) || movie.topLevelClass.equals(LIVE_PREVIEW_PARENT_CLASS_NAME2)))
        {
            movie.topLevelClass = null;
        }
        else
        {
            for (Iterator iter = movie.frames.iterator(); iter.hasNext(); )
            {
                Frame frame = (Frame)iter.next();
                if (frame.symbolClass.class2tag.containsKey(LIVE_PREVIEW_PARENT_CLASS_NAME) ||
                    frame.symbolClass.class2tag.containsKey(LIVE_PREVIEW_PARENT_CLASS_NAME2))
                {
                    // LivePreviewParent class is already in swf
                    return;
                }
            }
        }

        // Make sure ABCEvaluator state is reset
        ABCEvaluator.resetGlobals();

        DefineSprite sprite = new DefineSprite();
        sprite.name = LIVE_PREVIEW_PARENT_CLASS_NAME;
        // Each original frame adds one ShowFrame to the sprite, matching this count.
        sprite.framecount = movie.frames.size();

        Frame frame0 = null, indeterminateBarFrame = null;
        for (Iterator iter = movie.frames.iterator(); iter.hasNext(); )
        {
            Frame frame = (Frame)iter.next();

            // protect any labels in the sprite
            if (frame.label != null)
                sprite.tagList.frameLabel(frame.label);

            // From linkFromSwf() this always runs, because hasParsedAllAbcs was reset to false.
            // Every frame is merged into frame0, so the stopper goes there even when a later
            // frame defines IndeterminateBar.
            if ((!hasParsedAllAbcs) && frame.doABCs.size() > 0)
            {
                // parse the frame's ABC and look for the indeterminate bar class
                parseAbcBlocks(frame.doABCs);
                if (!hasIndeterminateBar)
                {
                    hasIndeterminateBar = (ABCEvaluator.globalClassInfoMap.get(INDETERMINATE_BAR_CLASS_NAME) != null);
                    if (hasIndeterminateBar)
                        indeterminateBarFrame = (frame0 != null) ? frame0 : frame;
                }
            }

            // move display tags
            sprite.tagList.tags.addAll(frame.controlTags);
            sprite.tagList.showFrame(new ShowFrame());

            if (frame0 != null)
            {
                // move misc tags to first frame
                frame0.imports.addAll(frame.imports);
                // Later frames' ABC is appended after frame0's, so definitions keep their
                // cross-frame order once everything sits in one frame.
                frame0.doABCs.addAll(frame.doABCs);
                frame0.fonts.addAll(frame.fonts);
                frame0.symbolClass.class2tag.putAll(frame.symbolClass.class2tag);
            }
            else
            {
                // get onStageClassname
                getOnStageClassname(frame);

                // first frame - strip contents
                frame0 = frame;
                // The first frame is emptied only after getOnStageClassname has read its control
                // tags; the reverse order would always find nothing on stage.
                frame0.label = null;
                frame0.controlTags.clear();

                // add LivePreviewParent class to first frame
                DoABC doABC = new DoABC("", 1);
                doABC.abc = LivePreviewParent.ABC_BYTES;
                // Index 0 puts LivePreviewParent ahead of the movie's own ABC in the merged frame.
                frame0.doABCs.add(0, doABC);
            }
        }
        // Marks the ABC as parsed, so linkFromSwf skips its own pass.
        hasParsedAllAbcs = true;

        // Finally, move the sprite
        movie.frames.clear();
        // The movie ends with one frame, and binding the sprite in the class map makes
        // LivePreviewParent own the old timeline.
        movie.frames.add(frame0);
        frame0.symbolClass.class2tag.put(sprite.name, sprite);

        if (hasIndeterminateBar)
        {
            // As the loop runs, the recorded frame is always frame0; the fallback covers the SWC
            // path, where the flag was set before the loop.
            if (indeterminateBarFrame == null)
                indeterminateBarFrame = frame0;
            DoABC doABC = new DoABC("", 1);
            // Added after all other ABC in that frame, so IndeterminateBar is already defined when
            // this runs.
            doABC.abc = StopIndeterminateBar.ABC_BYTES;
            indeterminateBarFrame.doABCs.add(doABC);
        }
    }

    // This method gets the one onstage classname, if it is the only
    // thing on the first frame.
    private static void getOnStageClassname(Frame firstFrame)
    {
        // Non-PlaceObject tags are ignored. One placement referencing a symbol named X gives X;
        // two placements give null; no placements, or one with a null reference, also give null.
        onStageClassname = null;
        int onstageChildCount = 0;
        for (Iterator displayIter = firstFrame.controlTags.iterator(); displayIter.hasNext(); )
        {
            Tag tag = (Tag)displayIter.next();
            if (!(tag instanceof PlaceObject))
                continue;
            if (++onstageChildCount > 1)
            {
                onStageClassname = null;
                break;
            }
            // From here on, onstageChildCount == 1.  This occurs at
            // most once during the execution of the function

            PlaceObject placeTag = (PlaceObject)tag;
            if (placeTag.ref != null)
                onStageClassname = placeTag.ref.name;
        }
    }
}
