/*
 * Builds, saves and reads SWC archives for authoring on top of Swc. buildLibrary stores a library
 * swf in the archive, registers one script per non-internal plug with its dependency set, and
 * copies each component's icon, preview and custom UI files. save then writes the catalog XML from
 * the versions, features, components, libraries and archive files, and saves the archive. read
 * does the reverse: it loads the archive and replaces those fields from the parsed catalog. The
 * keepMovie flag is consulted by AuthSwcLibrary.parse to decide whether the decoded movie is
 * retained.
 */
package flex2.compiler.swc;

import adobe.asc.authoring.AuthCompilerPlug;

import flex2.compiler.io.InMemoryFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.catalog.AuthCatalogReader;
import flex2.compiler.swc.catalog.AuthCatalogWriter;
import flex2.compiler.util.MimeMappings;
import flex2.compiler.util.MultiName;
import flex2.compiler.util.Name;
import flex2.compiler.util.QName;
import flex2.compiler.util.ThreadLocalToolkit;
import flex2.tools.AuthVersionInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A representation of an swc file.
 * <p>
 * This class allows you to read and create swc files.
 * 
 * @see #save()
 */
public class AuthSwc extends Swc
{
    /**
     * Read through getKeepMovie by AuthSwcLibrary.parse; false in the first two constructors.
     */
    private boolean keepMovie;
    
    /**
     * @param archive The archive of this swc
     * @throws Exception if the underlying swc cannot be set up
     */
    public AuthSwc(SwcArchive archive) throws Exception
    {
        super(archive);
        this.keepMovie = false;
        // Replaces the base versions object with AuthVersions, which save relies on when it casts
        // versions to set the platform.
        versions = new AuthVersions();
    }

    /**
	 * @param archive The archive of this swc
     * @param verify passed on to the base swc constructor
     * @throws Exception if the underlying swc cannot be set up
     */    
    public AuthSwc(SwcArchive archive, boolean verify) throws Exception
    {
        super(archive, verify);
        this.keepMovie = false;
        versions = new AuthVersions();
    }

    /**
     * @param archive The archive of this swc
     * @param verify passed on to the base swc constructor
     * @param keepMovie Flag to keep the compiled movie.  It takes additional ram, so only
     *                  do if the movie is actually needed after post-compilation operations.
     * @throws Exception if the underlying swc cannot be set up
     */
    public AuthSwc(SwcArchive archive, boolean verify, boolean keepMovie) throws Exception
    {
        super(archive, verify);
        this.keepMovie = keepMovie;
        versions = new AuthVersions();
    }

    /**
     * Every element of plugs must be an AuthCompilerPlug, because each is cast before use; a
     * non-internal plug also needs a non-null unit.
     */
    public SwcLibrary buildLibrary(String movieName, String libraryName, List plugs) throws IOException
    {
        byte[] libraryAsFile = 
            new AuthSwcMovie(movieName).getBytes();
        
        // For example, a libraryName of "library" gives the archive entry and map key
        // "library.swf"; a second library with that name replaces the map entry.
        String fileName = libraryName+ ".swf";

        AuthSwcLibrary lib = new AuthSwcLibrary(this, fileName);
        InMemoryFile libraryFile = new InMemoryFile(libraryAsFile,
                fileName, MimeMappings.getMimeType(fileName), new Date().getTime());
        archive.putFile(libraryFile);
        libraries.put(fileName, lib);

		for(Iterator ii = plugs.iterator(); ii.hasNext(); )
		{
		    AuthCompilerPlug plug = (AuthCompilerPlug) ii.next();
		    
		    if (plug.isInternal)
		        continue;
		    
		    // Dependencies are tagged by kind: "i" for inheritance, "s" for types, "n" for
		    // namespaces and "e" for expressions.
		    SwcDependencySet depSet = new SwcDependencySet();
            addDeps(depSet, "i", plug.unit.inheritance);
            addDeps(depSet, "s", plug.unit.types);
            addDeps(depSet, "n", plug.unit.namespaces);
            addDeps(depSet, "e", plug.unit.expressions);

			// Top-level definitions are passed to checkDefs together with the source file name
			// before the script is registered.
			checkDefs(plug.unit.topLevelDefinitions.getStringSet(),plug.filename);
		    
		    lib.addScript(plug,depSet);
		}

        // Only component files whose paths are set are copied; addDependentFile skips null or
        // empty paths.
        for (Iterator i = getComponentIterator(); i.hasNext();)
        {
            AuthSwcComponent component = (AuthSwcComponent) i.next();

            addDependentFile(component.getIconFullPath(), component.getIcon());
            addDependentFile(component.getPreviewFullPath(), component.getPreview());
            addDependentFile(component.getCustomUIFullPath(), component.getCustomUI());
        }
        return lib;
    }

    /**
     * Copies a file from disk into the archive under targetFileName, keeping the file's
     * modification time.
     */
    protected void addDependentFile(String dependentFilePath, String targetFileName) throws IOException
    {
        if (dependentFilePath == null || dependentFilePath.length() < 1)
            return;
        
        try 
        {
            File dependentFile = new File(dependentFilePath);
            InputStream fStream = new FileInputStream(dependentFile);
            InMemoryFile iconFile = new InMemoryFile(fStream, targetFileName,
                    MimeMappings.getMimeType(targetFileName), dependentFile.lastModified());
            archive.putFile(iconFile);
        } catch (IOException e)
        {
            // The error is printed and swallowed, so a missing icon or preview file does not abort
            // building the library.
            e.printStackTrace();
        }
    }
    
	/**
	 * A MultiName is recorded only when it resolves to exactly one QName, as that QName's string;
	 * zero or several candidates add nothing. Any other name is expected to be a QName and is
	 * recorded directly under the prefix.
	 */
	protected static void addDeps(SwcDependencySet depSet, String prefix, java.util.Set<Name> dep)
	{
	    for (Name n : dep) 
	    {
	        if (n instanceof MultiName) {
	            MultiName mn = (MultiName) n;
	            int nqnames = mn.getNumQNames();
	            if (nqnames == 1) {
	                depSet.addDependency(prefix, mn.getQName(0).toString());                
	            }
	        }
	    	else
	        {
	        	assert(n instanceof QName);
	            depSet.addDependency(prefix, n.toString());
	        }	        
	    }
	}

    /**
     * Synchronized so that concurrent saves of the same SWC do not interleave catalog writing and
     * archive saving.
     */
    public synchronized boolean save() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writer out = new OutputStreamWriter(bytes, "UTF-8");

        // Feature flags are set only on, never cleared, so a flag turned on earlier stays on even
        // if the collection is now empty.
        if(components.size() > 0)
            swcFeatures.setComponents(true);
        if(archive.getFiles().size() > 0)
            swcFeatures.setFiles(true);

        String swcVersion = AuthVersionInfo.getLibVersion();
        versions.setLibVersion(swcVersion);
        versions.setFlexVersion(AuthVersionInfo.getFlexVersion());
        versions.setFlexBuild(AuthVersionInfo.getBuild());
        ((AuthVersions) versions).setPlatform(AuthVersionInfo.getPlatform());
        
        // External dependencies are flagged if any library has at least one extern; the loop stops
        // at the first match.
        boolean usesExternalTypes = false;
        for (Iterator i = libraries.values().iterator(); i.hasNext();)
            if (((SwcLibrary)i.next()).getExterns().size() > 0)
            {
                usesExternalTypes = true;
                break;
            }
        
        if (usesExternalTypes)
            swcFeatures.setExternalDeps(true);

        AuthCatalogWriter writer = new AuthCatalogWriter(out, versions, swcFeatures,
                components.values(), libraries.values(), archive.getFiles().entrySet());
        writer.write();
        // Closing the writer flushes its buffered characters; without this, toByteArray could
        // return a truncated catalog.
        out.close();

        // The catalog must be put into the archive before archive.save so that it is included in
        // the written file.
        archive.putFile(CATALOG_XML, bytes.toByteArray(), new Date().getTime());
        archive.save();
        // Reports success only if no errors were logged through ThreadLocalToolkit on this thread,
        // including errors from earlier steps.
        return ThreadLocalToolkit.errorCount() == 0;
    }

    /**
     * The archive must load and contain the catalog entry, otherwise CatalogNotFound is thrown and
     * the fields keep their previous values.
     */
    protected void read() throws Exception 
    {
        InputStream br = null;
        try
        {
            archive.load();

            VirtualFile catFile = archive.getFile(CATALOG_XML);
            if (catFile == null)
                throw new SwcException.CatalogNotFound();
            
            br = catFile.getInputStream();
            AuthCatalogReader reader = new AuthCatalogReader(
                    new BufferedInputStream(br), this, archive);
            reader.read();
            versions = reader.getVersions();
            swcFeatures = reader.getFeatures();
            components = reader.getComponents();
            libraries = reader.getLibraries();
            
            // When the catalog records a lib version and IsNewerLibVersion reports true for it, an
            // OldVersion message is logged with the archive location and both versions; reading
            // still succeeds.
            if (versions.getLibVersion()!=null
            && AuthVersionInfo.IsNewerLibVersion(versions.getLibVersion(),true)) // old version
                ThreadLocalToolkit.log(new OldVersion(archive.getLocation(),
                                                      versions.getLibVersion(),
                                                      AuthVersionInfo.getLibVersion()));
        }
        finally
        {
            // The catalog stream is closed on every path, and a failure to close is ignored so it
            // cannot mask an earlier exception.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException ioe) {}    
            }
        }            
    }

    public SwcArchive getArchive()
    {
        return archive;
    }

    public boolean getKeepMovie()
    {
        return this.keepMovie;
    }
    
}
