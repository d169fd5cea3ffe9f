/*
 * A mutable record of public fields describing one script to compile into an authoring library. It
 * holds the source streams and names, the expected class and base class, and the instance names
 * and types. It also holds the compiled ABC bytes and resolved dependencies, the SWC script, and
 * the compiler objects (unit, context, emitter, parse tree, analyzers) filled in as compilation
 * proceeds. AuthSwc.buildLibrary and AuthSwcLibrary.addScript read its unit, classname, filename,
 * lastModified and isInternal fields.
 */
package adobe.asc.authoring;

import flash.swf.tags.DefineTag;

import flex2.compiler.CompilationUnit;
import flex2.compiler.Source;
import flex2.compiler.swc.SwcScript;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import macromedia.asc.embedding.avmplus.ActionBlockEmitter;
import macromedia.asc.parser.ProgramNode;
import macromedia.asc.semantics.ConstantEvaluator;
import macromedia.asc.semantics.FlowAnalyzer;
import macromedia.asc.util.Context;
import macromedia.asc.util.ObjectList;

public class AuthCompilerPlug extends BaseCompilerPlug
{
	public InputStream in;
	public String scriptname;
	public String filename;
	public String swcFilePath;
	public String file_encoding;
	/**
	 * AuthSwcLibrary.addScript turns this into the script name by replacing every '.' and ':' with
	 * '/'.
	 */
	public String classname;
	public String base_classname;
	public InputStream initScript;
	public String initScript_encoding;
	public boolean make_movieclip;
	
	/**
	 * Both static fields hold default-constructed instances shared by every caller, so any change
	 * to their fields is seen everywhere.
	 */
	protected static AuthCompilerPlug DEF_FOUND_PLUG=new AuthCompilerPlug();
	protected static AuthCompilerPlug NO_DEF_FOUND_PLUG=new AuthCompilerPlug();
	
	public String script;
	public long lastModified;
	public String expectedBaseClass;
	/**
	 * When true, AuthSwc.buildLibrary skips this plug entirely, so it gets no script entry in the
	 * library.
	 */
	public boolean isInternal;
	public String initScriptString;
	public ObjectList<String> instanceNameNames;
    public ObjectList<String> instanceNameTypes;
    public boolean inLoaderFrame;
    public String swcPlugSymbolName;
    public boolean isPlayerglobalPlug;
    
    // abc stuff
    public byte[] abc;
    public HashMap<String,String> abcDependenciesResolved;
    
    // swc related
    public SwcScript swcScript;
    
    /**
     * Its inheritance, types, namespaces, expressions and top-level definition sets feed the SWC
     * catalog in AuthSwc.buildLibrary.
     */
    public CompilationUnit unit;
    public Source source;
    public Context context;
    public ActionBlockEmitter emitter;
    public ProgramNode node;
    public FlowAnalyzer flowAnalyzer;
    public ConstantEvaluator constEval;
    public boolean exportInFirstFrame;
    public boolean linkedToLibrarySymbol;
    public boolean compiledClipSymbol;
    public boolean onStageBeforeExportFrame;
    public Set<DefineTag> swfTagDependencies;
    
	public boolean noParse;
	public boolean rslPreloaderPlug;
}
