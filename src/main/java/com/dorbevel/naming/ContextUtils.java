package com.dorbevel.naming;

import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.naming.archive.ArchiveContext;
import com.dorbevel.naming.archive.ContentArchiveContext;
import com.dorbevel.naming.archive.MemoryArchiveContext;
import com.dorbevel.naming.file.ContentFileContext;
import com.dorbevel.naming.file.FileContext;
import com.dorbevel.naming.url.ContentURLContext;
import com.dorbevel.naming.url.URLContext;
import com.dorbevel.util.ByteString;
import com.dorbevel.util.NameFilter;
import com.dorbevel.util.OC4JRuntimeProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Static helpers that map URLs and files to naming contexts and back, and cache archive contexts
 * opened in memory.
 */
public class ContextUtils
{
  /**
   * Read once when the class loads; when set, archives are opened as ContentArchiveContext and the
   * cache is bypassed.
   */
  private static boolean DONT_USE_MEMORY_ARCHIVE = OC4JRuntimeProperties.getDontUseMemoryArchive();

  // Maps Context to a WeakReference of Context
  private static Map contextCache = new WeakHashMap();

  private static Context getCached(Context key)
  {
    WeakReference ref = (WeakReference) contextCache.get( key );
    return ref == null ? null : (Context) ref.get();
  }


/**
 * Get hold of a context object.  The URL can be any URL (http, file, etc.), but
 * we will optimize in our naming structure by using the File class when we find
 * a local file object.
 *
 * @param  urlSpecification      A URL
 * @return Context               Matching context
 */
  public static Context getContext( URL urlSpecification, boolean canWrite )
                        throws IOException
  {
    if ( urlSpecification == null )
    {
      throw new NullPointerException( "url was null" );
    }
    
    if ( urlSpecification.getProtocol().equals( "file" ))
    {
      // Canonical form makes two paths to the same archive produce equal cache keys.
      File file = new File( urlSpecification.getFile() ).getCanonicalFile(); // Now resolved symlinks


      if ( file.isDirectory() )
      {
        return new ContentFileContext( file, null );
      }

      try
      {
        if(DONT_USE_MEMORY_ARCHIVE) {
            return new ContentArchiveContext(file, false == canWrite);
        }

        // The archive context created here is only a cache key unless no equal entry exists yet;
        // lookups rely on its equals and hashCode.
        boolean returnMode = canWrite;

        Context returnCtx = new MemoryArchiveContext (new ContentFileContext(file.getParentFile(), null), file.getName(), null, 0, 0,  returnMode);

        // Check if we have this already
        Context existingArchive =  getCached( returnCtx );
        
        // A stale cached archive is unloaded but still returned, so callers keep one shared
        // instance per file.
        if ( existingArchive instanceof MemoryArchiveContext )
        {
          // And if so if we are past our last modified.
          if ( !((MemoryArchiveContext)existingArchive).isUpToDate() )
          {
            ((MemoryArchiveContext)existingArchive).unload();
          }
        }
        
        if ( existingArchive != null )
        {
          return existingArchive; 
        }

        // Keys are weak, so an entry lasts only while some caller still holds the context.
        contextCache.put( returnCtx , new WeakReference( returnCtx ) );

        return returnCtx; 
      }
      catch(NamingException ne)
      {
        // Only the message is carried over; the cause and stack of the naming error are lost.
        throw new IOException( ne.getMessage() );
      }
    }
    // Note that we do not check for a remote contexts here.
      
    return new ContentURLContext( urlSpecification );
  }

/**
 * Get the URL associated with a Context object
 *
 * @param   context        Context for which we need a URL.
 * @param   mutableContext Whether an error should be raised when no URL
 *                         can be determined for the context.
 * @exception IOException  If an I/O error occured
 */
  public static URL getURL( Context context, boolean mutableContext )
                    throws IOException
  {
    // Each branch returns a URL or null; mutableContext only decides whether a missing URL becomes
    // an InternalError.
    if ( context == null )
    {
      throw new IllegalArgumentException( "context was null" );
    }
      
    if ( context instanceof FileContext )
    {
      return ((FileContext)context).getFile().toURL();
    }
    else if ( context instanceof ArchiveContext )
    {
      return ((ArchiveContext)context).getFile().toURL();
    }
    else if ( context instanceof MemoryArchiveContext )
    {
      MemoryArchiveContext mctx = (MemoryArchiveContext)context;
      
      if ( mctx.getParent() != null )
      {
        File f = getFile( mctx.getParent(), mctx.getName(), mutableContext );
        
        if ( f != null )
        {
          return f.toURL();
        }
      }
      
      // Did not find the child file

      if ( mutableContext )
      {
        // A memory archive whose parent maps to no file cannot be written back, so a caller that
        // needs a writable location fails here.
        throw new InternalError( "Context copy not implemented (1)" );
      }
      
      return null;
    }
    else if ( context instanceof URLContext )
    {
      URL u = ((URLContext)context).getURL();
        
      return u;
    }
    else if ( context instanceof SubContext )
    {
      SubContext sub = (SubContext)context;
        
      File f = getFile( sub.getContext(), mutableContext );
        
      if ( f != null )
      {
        // For a directory parent the subpath joins it directly; e.g. "/apps" and "web" give
        // "/apps/web".
        String parentPath = f.getPath();
          
        if ( f.isDirectory() )
        {
          f = new File( parentPath + File.separatorChar + sub.getPath() );
        }
        else
        {
          // Resolve the war as is:
          if (parentPath.endsWith(".war") || parentPath.endsWith(".ear")) {
            // A packed archive resolves to its exploded twin next to it, e.g. "/d/app.war" with
            // "x" gives "/d/app/x"; other files fall through unchanged.
            parentPath = parentPath.substring(0, parentPath.lastIndexOf("."));

            f = new File( parentPath + File.separatorChar + sub.getPath() );
          } // end of if ()
        }
          
        if ( f != null )
        {
          return f.toURL();
        }
        else
        {
          // Um... default action
          return null;
        }
      }
        
      return null;
    }
    else
    {
      if ( mutableContext )
      {
        throw new InternalError( "Unsupported context type: " + context.getClass().getName() );
      }
      return null;
    }
  }

/**
 * Get the File represented by a context/name combination.
 *
 * @param   context        A context object.
 * @param   name           An object name
 * @param   mutable        Whether an error should be raised when no file
 *                         can be determined.
 */
  public static File getFile( Context context, String name, boolean mutable )
  {
    // Only plain directories and file: URLs can name a child file here; archive-backed contexts
    // have no file for a single entry.
    if ( context instanceof FileContext )
    {
      return new File( ((FileContext)context).getFile().getPath() +
                       File.separatorChar + name );
    }
    else if ( context instanceof ArchiveContext )
    {
      if ( mutable )
      {
        throw new InternalError( "Context copy not implemented (3)" );
      }
      
      return null;
    }
    else if ( context instanceof MemoryArchiveContext )
    {
      if ( mutable )
      {
        throw new InternalError( "Context copy not implemented (4)" );
      }
      
      return null;
    }
    else if ( context instanceof URLContext )
    {
      URL u = ((URLContext)context).getURL();
        
      if ( u.getProtocol().equals( "file" ))
      {
        // The URL path is joined with "/" instead of File.separatorChar.
        return new File( u.getFile() + "/" + name );
      }
      else if ( mutable )
      {
        throw new InternalError( "Context copy not implemented (5)" );
      }
      
      return null;
    }
    else if ( context instanceof SubContext )
    {
      SubContext sub = (SubContext)context;
        
      File f = getFile( sub.getContext(), mutable );

      // A SubContext on a non-directory falls through to the error or null at the end.
      if ( f != null && f.isDirectory() )
      {
        return new File( f.getPath() + File.separatorChar + sub.getPath() + File.separatorChar + name );
      }
    }
    // Here we might have a ClassPathContext, etc.

    if ( !mutable )
    {
      return null;
    }

    throw new InternalError( "Unsupported context type: " + context.getClass().getName() );
  }

/**
 * Get the File represented by a context, if available.
 *
 * @param   context         A context object.
 * @param   mutableContext  Whether an error should be raised when no file
 *                          can be determined.
 */
  public static File getFile( Context context, boolean mutableContext )
  {
    // FileContext, ArchiveContext and SubContext are tried first; anything else goes through
    // getURL.
    if ( context instanceof FileContext )
    {
      return ((FileContext)context).getFile();
    }
    else if ( context instanceof ArchiveContext )
    {
      return ((ArchiveContext)context).getFile();
    }
    else if ( context instanceof MemoryArchiveContext )
    {
      MemoryArchiveContext mctx = (MemoryArchiveContext)context;

      if ( mctx.getParent() != null )
      {
        return getFile( mctx.getParent(), mctx.getName(), mutableContext );
      }
      else if ( mutableContext )
      {
        throw new InternalError( "Context copy not implemented (1)" );
      }
      
      return null;
    }
    else if ( context instanceof SubContext )
    {
      SubContext sub = (SubContext)context;
        
      File f = getFile( sub.getContext(), mutableContext );

      if ( f != null && f.isDirectory() )
      {
        return new File( f.getPath() + File.separatorChar + sub.getPath() );
      }
    }
    
    try 
    {
      // Here we might have a URLContext, ClassPathContext, etc.

      URL url = getURL( context, mutableContext );
        
      if ( url != null )
      {
        if ( url.getProtocol().equals( "file" ) )
        {
          // The URL path is made absolute so later checks such as isDirectory do not depend on the
          // working directory.
          return new File( url.getFile() ).getAbsoluteFile();
        }
        else if ( mutableContext )
        {
          throw new InternalError( "URL was not a file: " + url );
        }
      
        return null;
      }
    }
    catch(IOException ioe)
    {}
    
    if ( mutableContext )
    {
      throw new InternalError( "Context copy not implemented (2)" );
    }
    
    return null;
  }

/**
 * Get a specific sub-context of a context.  Equal to context.lookup( name ),
 * but we add support which will unserialize the context if this is not a 
 * subcontext of this context type.
 *
 * @exception NamingException    If we could not find the entry
 */
  public static Context getContext( Context context, String name, boolean canWrite )
    throws NamingException, IOException
  {
    if ( context == null )
    {
      throw new NullPointerException( "parent was null" );
    }
    
    if ( name == null )
    {
      throw new NullPointerException( "name was null" );
    }

    // A directory child goes back through getContext(URL, ...) so archives in it pick up caching
    // and canonical paths.
    if ( context instanceof FileContext )
    {
      URL u = new URL( ((FileContext)context).getFile().toURL() + "/" + name );
        
      return getContext( u, canWrite );
    }
    else if ( context instanceof MemoryArchiveContext )
    {
      // A null result means the name is not a packed file in this archive, and the generic lookup
      // below is used.
      ByteString test = ((MemoryArchiveContext)context).lookupString( name );
        
      if ( test != null )
      {
        Context returnCtx = new MemoryArchiveContext( context, name, test.data, test.offset, test.length, canWrite );
        // Check if we have this already
        Context existingArchive =  getCached( returnCtx );
        
        if ( existingArchive instanceof MemoryArchiveContext )
        {
          // And if so if we are past our last modified.
          if ( !((MemoryArchiveContext)existingArchive).isUpToDate() )
          {
            ((MemoryArchiveContext)existingArchive).unload();
          }
        }
        
        if ( existingArchive != null )
        {
          return existingArchive; 
        }
        // Unlike the other branches, a new nested archive context here is returned without being
        // put in the cache.
        return returnCtx;
      }
    }

    Object o = context.lookup( name );

    if ( o instanceof Context )
    {
      return (Context)o;
    }

    // Anything bound here that is not a Context must be a byte array; other types throw
    // ClassCastException.
    byte[] data = (byte[])o;

    Context returnCtx = new MemoryArchiveContext( context, name, data, 0, data.length, canWrite );

    Context existingArchive =  getCached(returnCtx);
        
    if ( existingArchive instanceof MemoryArchiveContext )
    {
      // And if so if we are past our last modified.
      if ( !((MemoryArchiveContext)existingArchive).isUpToDate() )
      {
        ((MemoryArchiveContext)existingArchive).unload();
      }
    }
        

    if(existingArchive != null) {
        return existingArchive;
    }

    contextCache.put( returnCtx, new WeakReference( returnCtx ) );

    return returnCtx; 
  }


/**
 * Check/flush a context.  This will for instance store a modified 
 * MemoryArchiveContext back to a parent context.
 */

  public static void flush(Context context) throws IOException
  {
    // Flushing runs upward: a nested archive flushes itself, then each parent, so changes reach
    // the outer file.
    try
    {
      if ( context instanceof ArchiveContext )
      {
        ((ArchiveContext)context).flush();
      }
      else if ( context instanceof MemoryArchiveContext )
      {
        ((MemoryArchiveContext)context).flush();

        if ( ((MemoryArchiveContext)context).getParent() != null )
        {
          flush( ((MemoryArchiveContext)context).getParent() );
        } 
      }
      else if ( context instanceof RemoteContext )
      {
        ((RemoteContext)context).storeToParent();
      }
      else if ( context instanceof SubContext )
      {
        flush( ((SubContext)context).getContext() );
      }
    }
    catch(NamingException e)
    {
      throw new IOException( e.getMessage() );
    }
  }

/** 
 * Lookup up a specific file in a list of contexts.  This works
 * only for files, not directory contexts.
 *
 * @exception NamingException    If we could not find the entry
 */
  public static ByteString lookupString( Context[] contexts, String name ) 
    throws NamingException
  {
    NamingException prev = null;

    // Contexts are searched in order and the first file found wins; an error in one context does
    // not stop the search.
    for ( int i = 0; i < contexts.length; i++ )
    {
      try 
      {
        if ( contexts[i] instanceof MemoryArchiveContext )
        {
          ByteString returnValue = ((MemoryArchiveContext)contexts[i]).lookupString( name );
            
          if ( returnValue != null )
          {
            return returnValue;
          }
        }
        else
        {
          Object o = contexts[i].lookup( name );

          if ( o instanceof byte[] )
          {
            return new ByteString((byte[])o);
          }
          else if ( o instanceof ByteString )
          {
            return (ByteString)o;
          }
          else if ( o instanceof Context )
          {
            // Raised inside the try so it is recorded like any other failure and later contexts
            // are still tried.
            throw new NamingException( name + " was a directory, not a file" );
          }
        }
      }
      catch(NamingException ne )
      {
        // The last error seen is rethrown if no context held the file; NameNotFoundException is
        // thrown only when no context failed at all.
        if ( ne != null )
        {
          prev = ne;
        }
      }
    }

    if ( prev != null )
    {
      throw prev;
    }

    throw new NameNotFoundException( name );
  }

/**
 * Utility for listing context contents to a PrintWriter.
 */
  public static void listContent( Context context, String preprefix, PrintWriter printWriter )
        throws IOException, NamingException
  {
    try
    {
      // Walks the whole tree depth first, printing each name with its slash-joined path prefix.
      NamingEnumeration namingEnumeration =  context.listBindings( "" );

      while ( namingEnumeration.hasMore() )
      {
        Binding binding = (Binding)namingEnumeration.next();
            
        printWriter.println( preprefix + binding.getName() );
            
        if ( binding.getObject() instanceof Context )
        {
          listContent( (Context)binding.getObject(), preprefix + binding.getName() + "/", printWriter );
        }
      }
    }
    finally
    {
      // Flushes even when listing fails part way, so lines already written are not held back.
      printWriter.flush();
    }
  }

  /**
   * Unbind failures are ignored; every name is tried, and elements must be Strings.
   */
  public static void unbind(Context context, Collection s)
  {
    Iterator iterator = s.iterator();
      
    while(iterator.hasNext()) 
    {
      try
      {
        context.unbind( ((String) iterator.next()) );
      }
      catch( NamingException ne )
      {}
    }
  }
    
  /**
   * Keys must be Strings; without overwrite, the first name already bound throws and later entries
   * stay unbound.
   */
  public static void bind(Context context, Map s, boolean overwrite)
                  throws NamingException
  {
    Iterator iterator = s.entrySet().iterator();
      
    while(iterator.hasNext()) 
    {
      Map.Entry e = (Map.Entry) iterator.next();
        
      if(overwrite)
      {
        context.rebind( (String) e.getKey(), e.getValue() );
      }
      else
      {
        context.bind( (String) e.getKey(), e.getValue() );
      }
    }
  }

  public static int copy( Context from, Context to )
    throws NamingException
  {
    return copy( from, to, null, false );
  }
    
  /**
   * Returns the number of files copied or skipped as unchanged; directories are not counted.
   */
  public static int copy( Context from, Context to, NameFilter filter, boolean overwriteOnDifferentTimestamp )
    throws NamingException
  {
    int count = 0;
      
    NamingEnumeration e = from.list( "" );

    boolean oldAutoFlush = false;

    // Auto-flush is off during the copy so the target archive is written once in the finally
    // block, even when the copy fails.
    if(to instanceof MemoryArchiveContext) {
      oldAutoFlush = ((MemoryArchiveContext) to).getAutoFlush();

      ((MemoryArchiveContext) to).setAutoFlush(false);
    }

    try {
      while(e.hasMore())
      {
        NameClassPair ncp = (NameClassPair) e.next();
            
        // There is no need to unpack directories
        if ( filter != null && ncp.getClassName().equals( "[B" ) && !filter.implies( ncp.getName() ) )
        {
          // Not included in filter
          continue;
        }

        Object lookup = from.lookup( ncp.getName() );

        // Sub-contexts are copied recursively
        if ( lookup instanceof Context )
        {
          // A target subdirectory that already exists is merged into; an existing non-directory of
          // the same name stops the copy.
          try {
            Context ctx = to.createSubcontext( ncp.getName() );
              
            count += copy( (Context) lookup, ctx, filter, overwriteOnDifferentTimestamp );
          }
          catch(NameAlreadyBoundException naex)
          {
            // The parent was present. Check our case. 
              
            Object lookup2 = to.lookup( ncp.getName() );

            if ( lookup2 instanceof Context )
            {
              count += copy( (Context) lookup, (Context)lookup2, filter, overwriteOnDifferentTimestamp );
              continue;
            }
              
            throw new NamingException( "Incompatible existing entry at target: " + ncp.getName() );
          }
        } 
        else
        {
          // Start of file copy.
            
          if ( filter != null && !filter.implies( ncp.getName() ))
          {
            continue; // do not include this entry
          }

          // Timestamp check
          long lastModified = 0;
            
          // Counted before the timestamp check, so files skipped as unchanged are still counted.
          count ++;
            
          try {
            lastModified = (from instanceof com.dorbevel.io.LastModifiedContainer) ? ((com.dorbevel.io.LastModifiedContainer)from).getLastModified( ncp.getName() ) : 0;
            
            // Equal non-zero timestamps at both ends count as the same file; a zero source time
            // always forces the copy.
            if ( overwriteOnDifferentTimestamp && lastModified > 0 && to instanceof com.dorbevel.io.LastModifiedContainer )
            {
              long lastModified2 = ((com.dorbevel.io.LastModifiedContainer)to).getLastModified( ncp.getName() );
                    
              if ( lastModified2 == lastModified )
              {
                // Same file, do not overwrite.
                continue;
              }
            }
          }
          catch(IOException ioe)
          {
            throw new NamingException("Error getting lastModified: " + ioe.getMessage());
          }
            
          // rebind replaces any entry already at the target.
          to.rebind( ncp.getName(), lookup );
            
          // Set filetime
          if ( lastModified > 0 && to instanceof com.dorbevel.io.LastModifiedContainer )
          {
            try {
              ((com.dorbevel.io.LastModifiedContainer)to).setLastModified( ncp.getName(), lastModified );
            }
            catch(IOException ioe)
            {
              throw new NamingException("Error setting lastModified: " + ioe.getMessage());
            }
          }
        }
      }
      return count;
    } 
    finally 
    {
      if(to instanceof MemoryArchiveContext) {
        ((MemoryArchiveContext) to).setAutoFlush(oldAutoFlush);
        ((MemoryArchiveContext) to).save();
      }
    }
  }
  /**
   * Prints how many components CompositeName parses from a path with a leading and a doubled
   * slash.
   */
  public static void main(String[]a) throws InvalidNameException
  {
    CompositeName comp = new CompositeName("/abc//def");

    System.out.println("Size: " + comp.size());
  }

  /**
   * Drops every cached archive context; callers still holding one keep using it.
   */
  public static void cleanCache() {
    if(contextCache != null) {
        contextCache.clear();
    }
  }

  public static Object purgeCache(Context ctx) {
    Object tmp = contextCache.remove(ctx);
    return tmp == null ? null : ((WeakReference) tmp).get();
  }

  /**
   * Builds a key equal to the one getContext(URL, ...) caches for this file and removes that
   * entry; any failure gives null.
   */
  public static Object purgeCache(File file) {
    try {
      Context tmp = new MemoryArchiveContext(new ContentFileContext(file.getParentFile(), null), file.getName(), null, 0, 0, false);
      return purgeCache(tmp);
    }
    catch(Exception ex) {
      return null;
    }
  }




  /**
   * Reads a file from a context into memory. Due to the reason it reads
   * the file into memory, method could be used only to handle smaller files
   * like deployment descriptors, collections mapping,etc.
   *
   * @param  context Context from where to read file (could be FileContext,MemoryArchiveContext or ArchiveContext)
   * @param  descriptor String - path in context where to read file (like META-INF/{filename})
   * @param  ignore If set true no exception will be thrown if specified file was not found in corespondent context
   *
   * @return ByteString instance of content found
   */
  public static ByteString readFromContext(Context context, String descriptor, boolean ignore) 
                                                                  throws InstantiationException
  {
    // Wrong arguments are reported as InstantiationException, like every other failure in this
    // method.
    if ( context == null || descriptor == null )
    {
      throw new InstantiationException("ContextUtils.readFromContext(): illegal NULL argument. Context: " + context + " ; descriptor: " + descriptor); 
    }

    ByteString bs = null; 

    try 
    {
      if(context instanceof MemoryArchiveContext)
      {
        bs = ((MemoryArchiveContext)context).lookupString(descriptor);

        // A null lookup is turned into NameNotFoundException so both branches share the ignore
        // handling.
        if ( bs == null )
        {
          throw new NameNotFoundException(descriptor);
        }
      }
      else
      {
        Object descriptorO = context.lookup(descriptor);

        try 
        {
          byte[] buf = (byte[])descriptorO;
          bs = new ByteString(buf,0,buf.length);
        }
        catch(ClassCastException cce1)
        {
          // A directory gives a clear message; any other non-byte binding propagates as
          // ClassCastException.
          if(descriptorO instanceof Context)
          {
            throw new InstantiationException(descriptor + " is a directory, not a file as expected");
          } else {
            throw cce1;
          }
        }

      }

    }
    catch(NameNotFoundException nfe) 
    {
      // With ignore set, a missing file returns null; every other naming error is still thrown.
      if(!ignore) 
        throw new InstantiationException("Unable to find/read file "+descriptor+" in "+context+" ("+nfe.getMessage()+")");
    }
    catch(NamingException ne) 
    {                               
      throw new InstantiationException("Unable to find/read file "+descriptor+" in "+context+" ("+ne.getMessage()+")");
    }

    return bs;
  }

  /**
   * Method checks if context contains certain file
   *
   * @param  context Context which should be checked
   * @param  descriptor String - path in archive
   */
  public static boolean isInContext(Context context, String descriptor) throws InstantiationException {
    // Any other failure, such as a directory at that path, throws instead of giving false.
    ByteString bs = ContextUtils.readFromContext(context, descriptor, true);

    return bs != null;
  }

  /**
   * Return last modified timestamp if LastModifiedContainer interface is supported ot 0
   *
   * @param context LastModifiedContainer from which timestamp should be obtained
   * @param descriptor path of the file which timestamp should be obtained
   *
   * @return long timestamp in milliseconds
   */
  public static long getFileLastModified(Context context, String descriptor) { 
    try
    {
      // Zero means "unknown" both for contexts without timestamps and for I/O failures.
      if(!(context instanceof LastModifiedContainer)) {
        return 0l;
      }

      return ((LastModifiedContainer)context).getLastModified(descriptor);
    }
    catch(IOException ioe)
    {
      return 0l;
    }
  }


  /**
   * Method returns file specified by <code>descriptor</code>, or an empty ByteString if the descriptor
   * specifies an empty (length=0) file.
   *
   * @param  context Context from where to read file (could be FileContext,MemoryArchiveContext or ArchiveContext)
   * @param  descriptor String - path in context where to read file (like META-INF/{filename})
   * @param  ignore If set to <code>true</code> no exception will be thrown if specified file was not found in corespondent context
   *
   * @return ByteString instance of content found
   */
  public static ByteString readFromContextWithEmptyFile(Context context, String descriptor, boolean ignore)
                                                                                throws InstantiationException
  {
    if ( context == null || descriptor == null )
    {
      throw new InstantiationException("ContextUtils.readFromContext(): illegal NULL argument. Context: " + context + " ; descriptor: " + descriptor); 
    }

    ByteString bs = null; 

    try 
    {
      if(context instanceof MemoryArchiveContext)
      {
        bs = ((MemoryArchiveContext)context).lookupString(descriptor);

        if ( bs == null )
        {
          throw new NameNotFoundException(descriptor);
        }
      }
      else
      {
        Object descriptorO = context.lookup(descriptor);

        //In mode with empty file check if file is empty returned object will be of AwareSubContext type, not byte[]
        if( descriptorO instanceof AwareSubContext )
        {
          AwareSubContext asctx = (AwareSubContext)descriptorO;

          // Empty file was found create a ByteString with empty buffer
          byte[] buf = new byte[0];
          bs = new ByteString(buf,0,0);
        }
        else
        {
          try 
          {
            byte[] buf = (byte[])descriptorO;
            bs = new ByteString(buf,0,buf.length);
          }
          catch(ClassCastException cce1)
          {
            if(descriptorO instanceof Context)
            {
              throw new InstantiationException(descriptor + " is a directory, not a file as expected");
            } else {
              throw cce1;
            }
          }
        }

      }

    }
    catch(NameNotFoundException nfe) 
    {
      if(!ignore) 
        throw new InstantiationException("Unable to find/read file "+descriptor+" in "+context+" ("+nfe.getMessage()+")");
    }
    catch(NamingException ne) 
    {                               
      throw new InstantiationException("Unable to find/read file "+descriptor+" in "+context+" ("+ne.getMessage()+")");
    }

    return bs;
  }

}
