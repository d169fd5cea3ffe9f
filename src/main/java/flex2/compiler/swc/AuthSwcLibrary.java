/*
 * A SWC library that registers scripts from compiler plugs and lazily decodes its swf from the
 * archive. Scripts are added to both the scripts list and the name2script map. parse, triggered by
 * hasDefinition, decodes the movie once and records its size and version. It also hands each
 * DoABC's bytes to the matching script and fills def2symbol with the class-to-symbol bindings from
 * every frame. The owning Swc must be an AuthSwc, whose keepMovie flag decides whether the decoded
 * Movie is kept for getMovie.
 */
package flex2.compiler.swc;

import adobe.asc.authoring.AuthCompilerPlug;

import flash.swf.Frame;
import flash.swf.Movie;
import flash.swf.MovieDecoder;
import flash.swf.TagDecoder;
import flash.swf.tags.DefineTag;
import flash.swf.tags.DoABC;
import flash.swf.types.Rect;

import flex2.compiler.io.VirtualFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A library contains symbol information for a swf.
 */
public class AuthSwcLibrary extends SwcLibrary {
    private Rect movieSize = null;
    private int movieVersion = 0;
    /**
     * Assigned only in parse, so getMovie, getMovieSize and getMovieVersion return null or 0 until
     * the library has been parsed.
     */
    private Movie theMovie = null; //only non-null if the keep movie flag is set in AuthSwc

    public AuthSwcLibrary(Swc swc, String path) {
        super(swc, path);
    }

    public String getArchivePath()
    {
        // The owning archive must be an AuthSwcDynamicArchive, or the cast throws
        // ClassCastException.
        return ((AuthSwcDynamicArchive)swc.getArchive()).getRealPath();
    }
    
    public SwcScript addScript(AuthCompilerPlug plug,SwcDependencySet deps) {
    	// For a classname of "a.b:C" the script name becomes "a/b/C"; the checksum is left null.
    	SwcScript script = addScript(plug.classname.replaceAll("(\\.|:)", "/"),
                plug.unit.topLevelDefinitions.getStringSet(),deps,plug.lastModified,null);
    	
        assert(plug.classname != null && plug.classname.length() > 0);
        return script;
    }

	/**
	 * A second script with the same name replaces the map entry, but both remain in the scripts
	 * list.
	 */
	public SwcScript addScript(String script,Set definitions,SwcDependencySet deps,long lastModified,Long checksum )
	{
		SwcScript sscript = new AuthSwcScript(this, script,definitions,deps,lastModified, checksum);
		scripts.add(sscript);
		name2script.put(sscript.getName(), sscript);
		assert(script != null && script.length() > 0);
		return sscript;
	}
	/**
	 * This looks up def2symbol, the classes that the library movie binds to symbols; the movie is
	 * parsed first if needed.
	 */
	public boolean hasDefinition(String qName)
	{
		parse();
		return def2symbol.get(qName) != null;
	}

    public Rect getMovieSize()
    {
        return movieSize;
    }

    public int getMovieVersion()
    {
        return movieVersion;
    }

    public Movie getMovie()
    {
        return theMovie;
    }

    /**
     * The parsed flag is set only after decoding succeeds, so a failed parse is retried on the
     * next call.
     */
    protected void parse()
    {
        if (parsed)
            return;

        VirtualFile file = swc.getArchive().getFile(path);
        if (file == null)
            throw new SwcException.CatalogNotFound();

        Movie movie = new Movie();
        // The decoded movie is kept only when the owning AuthSwc asked for it, since holding it
        // costs extra memory.
        if (((AuthSwc)swc).getKeepMovie())
            theMovie = movie;

        MovieDecoder decoder = new MovieDecoder(movie);
        try
        {
            // An IOException while decoding is thrown as FilesNotRead, and the library stays unparsed.
            new TagDecoder(file.getInputStream()).parse(decoder);
        }
        catch(IOException exception)
        {
            throw new SwcException.FilesNotRead(exception.getMessage());
        }

        movieSize = movie.size;
        movieVersion = movie.version;

	    // def2symbol is rebuilt from scratch on each successful parse.
	    def2symbol = new HashMap();
        for (Iterator frames = movie.frames.iterator();frames.hasNext();)
        {
	      Frame frame = (Frame)frames.next();
	      for (Iterator abcs = frame.doABCs.iterator(); abcs.hasNext(); )
		  {
			  DoABC doabc = (DoABC)abcs.next();
			  // The script that getScript resolves for each DoABC tag receives that tag's ABC
			  // bytes.
			  getScript(doabc).setABC(doabc.abc);
		  }
          // Bindings from all frames go into one map; a class bound again in a later frame
          // overwrites the earlier tag.
          for( Iterator j=frame.symbolClass.class2tag.entrySet().iterator(); j.hasNext(); ) 
          {
              Map.Entry entry=(Map.Entry)j.next();
              String name=(String)entry.getKey();
              DefineTag tag=(DefineTag)entry.getValue();
              def2symbol.put(name, tag);
          }  
        }

        parsed = true;
    }

}
