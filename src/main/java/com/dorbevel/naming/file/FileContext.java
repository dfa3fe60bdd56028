/*
 * Maps names onto files and directories under a root directory: getFile turns each name into a
 * path under root and rejects any path whose canonical form leaves root. Directories act as
 * subcontexts and files as bound objects. Subclasses decide what a file holds through the
 * getObject and writeObject hooks, which bind, rebind and lookup call. Bind, rebind and
 * createSubcontext first run checkDirectoryExistence, which creates missing parent directories
 * while autoCreateDirectories is set. The environment map is the shared state, and it is copied
 * into every child context and every getEnvironment result.
 */
package com.dorbevel.naming.file;

import com.dorbevel.io.IOUtils;
import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.naming.ContextUtils;
import com.dorbevel.naming.FlatContext;
import com.dorbevel.naming.RelativeContext;
import com.dorbevel.naming.archive.ArchiveContext;
import com.dorbevel.naming.archive.SerializableArchiveContext;
import com.dorbevel.util.ResourceContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

public class FileContext extends FlatContext implements ResourceContainer,
    LastModifiedContainer, RelativeContext
{
  public FileContext( File root,Map environment )
  {
    this.root = root;
    // A null environment is replaced by an empty Hashtable, so addToEnvironment and
    // removeFromEnvironment never operate on null.
    this.environment = environment==null ? new Hashtable() : environment;
  }

  public void close()
  {
  }

  public Object addToEnvironment( String key,Object value )
  {
    return environment.put(key,value);
  }

  public Object removeFromEnvironment( String key )
  {
    return environment.remove(key);
  }

  public Hashtable getEnvironment()
  {
    // A copy is returned, so changes made by the caller do not reach this context.
    return new Hashtable(environment);
  }

  public void bind( String name,Object value )
      throws NamingException
  {
    // Parent directories are ensured, or NameNotFoundException is thrown, before the
    // three-argument bind checks whether the file already exists.
    checkDirectoryExistence(name,false);
    bind(name,value,getFile(name));
  }

  public void bind( String name,Object value,File file )
      throws NamingException
  {
    if(file.exists())
    {
      throw new NameAlreadyBoundException(file.toString());
    }
    try
    {
      writeObject(file,value);
    }
    catch(IOException e)
    {
      throw new NamingException("IO Error: "+e.getMessage());
    }
  }

  public void rebind( String name,Object value )
      throws NamingException
  {
    checkDirectoryExistence(name,false);
    File file=getFile(name);
    // The result of delete is ignored; if the file survives, the following bind throws
    // NameAlreadyBoundException.
    file.delete();
    bind(name,value,file);
  }

  public boolean contains(String name)
  {
    // getFile throws IllegalArgumentException for names outside root, so contains throws for them
    // rather than returning false.
    return getFile(name).exists();
  }

  public void unbind( String name )
      throws NamingException
  {
    File file=getFile(name);
    if(!file.exists())
    {
      throw new NameNotFoundException(name);
    }
    file.delete();
  }

  /**
   * Copies the content to the new name, then deletes the source file.
   */
  public void rename( String from,String to )
      throws NamingException
  {
    // Without this early return, identical names would fail below, because the target file exists
    // and NameAlreadyBoundException would be thrown.
    if(from.equals(to))
    {
      return;
    }
    try
    {
      checkDirectoryExistence(to,false);
      File fFrom=getFile(from);
      File fTo=getFile(to);

      if(!fFrom.exists())
      {
        throw new NameNotFoundException(fFrom.toString());
      }
      if(fTo.exists())
      {
        throw new NameAlreadyBoundException(fTo.toString());
      }

      // The nested try blocks close both streams even when pipe fails, and errors from close are
      // swallowed.
      InputStream in=new FileInputStream(fFrom);
      try
      {
        OutputStream out=new FileOutputStream(fTo);
        try
        {
          IOUtils.pipe(in,out);
        }
        finally
        {
          try
          {
            out.close();
          }
          catch(IOException ignored)
          {
          }
        }
      }
      finally
      {
        try
        {
          in.close();
        }
        catch(IOException ignored)
        {
        }
      }
      // The source is deleted only after a complete copy; a failed copy throws before this line
      // and leaves the source in place.
      fFrom.delete();
    }
    catch(IOException e)
    {
      throw new NamingException("IO Error: "+e.getMessage());
    }
  }

  public void destroySubcontext( String name )
      throws NamingException
  {
    File file=getFile(name);
    if(!file.exists())
    {
      throw new NameNotFoundException(name);
    }
    if(!file.isDirectory())
    {
      throw new NotContextException(name);
    }
    String[] subFiles=file.list();
    // list() returns null on an I/O error, and that case is treated like an empty directory.
    if(subFiles!=null && subFiles.length>0)
    {
      throw new ContextNotEmptyException(name);
    }
    if(!file.delete())
    {
      throw new NamingException("Directory removal failed");
    }
  }

  public Context createSubcontext( String name )
      throws NamingException
  {
    File file=getFile(name);
    if(file.exists())
    {
      throw new NameAlreadyBoundException(name);
    }
    // With full set to true this call already creates the directory itself, so the mkdir below
    // normally returns false and the exists recheck accepts that.
    checkDirectoryExistence(name,true);
    if(!file.mkdir() && !file.exists())
    {
      throw new NamingException("Unable to create directory");
    }
    try
    {
      // The canonical path resolves ".." and symbolic links, so the child context's root is a
      // resolved path.
      return createSubContext(file.getCanonicalFile());
    }
    catch( IOException e )
    {
      throw new NamingException("IO error: "+e.getMessage());
    }
  }

  public Context createSubContext( File file )
  {
    return new FileContext(file,environment == null ? null
                            : new Hashtable(environment));
  }

  public Object lookup( String name )
      throws NamingException
  {
    File file=getFile(name);
    if(!file.exists())
    {
      throw new NameNotFoundException(name);
    }
    if(file.isDirectory())
    {
      try
      {
        // Each lookup of a directory builds a new subcontext; nothing is cached between calls.
        return createSubContext(file.getCanonicalFile());
      }
      catch(IOException e)
      {
        throw new NamingException("IO error: "+e.getMessage());
      }
    }
    try
    {
      return getObject(file);
    }
    catch(IOException e)
    {
      throw new NamingException("IO Error: "+e.getMessage());
    }
  }

  public NamingEnumeration list( String name )
      throws NamingException
  {
    File file=null;
    // The empty name means root itself, which is not checked for existence here; a missing root
    // leaves listFiles null and ends in NameNotFoundException below.
    if(name.equals(""))
    {
      file=root;
    }
    else
    {
      file=getFile(name);
      if(!file.exists())
      {
        throw new NameNotFoundException(name);
      }
      if(!file.isDirectory())
      {
        throw new NamingException("Not a directory");
      }
    }
    File[] subFiles=file.listFiles();
    if(subFiles==null)
    {
      throw new NameNotFoundException("No such context: '"+name+"'");
    }
    return new FileNamingEnumeration(subFiles,this);
  }

  public NamingEnumeration listBindings( String name )
  {
    throw new UnsupportedOperationException("listBindings() is not supported");
  }

  public Object lookupLink( String name )
  {
    throw new UnsupportedOperationException("lookupLink() is not supported");
  }

  public File getFile( String name )
  {
    // Everything up to the last colon is dropped, for example "file:docs/a.txt" becomes
    // "docs/a.txt" and "a:b:c" becomes "c"; forward slashes are then converted to the platform
    // separator.
    int p=name.lastIndexOf(':');
    if(p>=0)
    {
      name=name.substring(p+1);
    }
    File file=new File(root.getPath()+File.separatorChar
                       +name.replace('/',File.separatorChar));
    // The canonical check rejects escapes such as "../x", and getFile reports them as
    // IllegalArgumentException rather than NamingException.
    if(!isWithinRoot(file))
    {
      throw new IllegalArgumentException("Name is outside of this context: "+
                                         name);
    }
    return file;
  }

  private boolean isWithinRoot( File file )
  {
    try
    {
      // Root is canonicalized to give the base, and the name's path is compared after resolving
      // "..". Equality accepts root itself. Appending a separator before the prefix test stops a
      // sibling such as "/database" from matching the root "/data". Any IOException counts as
      // outside root.
      String base=new File(root.getPath()+File.separatorChar).getCanonicalPath();
      String path=file.getCanonicalPath();
      if(path.equals(base))
      {
        return true;
      }
      if(!base.endsWith(File.separator))
      {
        base=base+File.separator;
      }
      return path.startsWith(base);
    }
    catch(IOException e)
    {
      return false;
    }
  }

  protected void checkDirectoryExistence( String name,boolean full )
      throws NamingException
  {
    // This builds the same path as getFile, but a failed root check here is reported as
    // NamingException.
    File f=new File(root.getPath()+File.separator+name.substring(name.lastIndexOf(':')+1));
    if(!isWithinRoot(f))
    {
      throw new NamingException("Name is outside of this context: "+name);
    }
    if(!f.getParentFile().exists())
    {
      if(!autoCreateDirectories)
      {
        throw new NameNotFoundException("Parent directory does not exist: "+
                                        name);
      }
      // Missing ancestors are collected from the nearest upward, then created in reverse order,
      // outermost first, because mkdir only creates one level; the results of mkdir are not
      // checked.
      List l=new ArrayList();
      File f2=f.getParentFile();
      while(!f2.exists())
      {
        l.add(f2);
        f2=f2.getParentFile();
      }
      for(int i=l.size()-1;i>=0;i--)
      {
        ( (File)l.get(i) ).mkdir();
      }
    }
    // When full is true the named directory itself must exist or be created. If that fails, the
    // error is NameNotFoundException when auto-creation is off, and a generic NamingException
    // otherwise.
    if(full && !f.exists() && !f.mkdir())
    {
      if(!autoCreateDirectories)
      {
        throw new NameNotFoundException("Directory does not exist: "+name);
      }
      throw new NamingException("Unable to create directory");
    }
  }

  public String getNameInNamespace()
      throws NamingException
  {
    return root.getPath();
  }

  protected Object getObject( File file )
      throws IOException, NamingException
  {
    // The base context returns the File object itself as the bound value.
    return file;
  }

  protected void writeObject( File file,Object object )
      throws IOException, NamingException
  {
    // Only the kind of value matters here: a directory File produces an empty directory and
    // anything else produces an empty file. No content is written.
    if(object instanceof File && ((File)object).isDirectory())
    {
      file.mkdir();
    }
    else
    {
      file.createNewFile();
    }
  }

  public String toString()
  {
    return root.toString();
  }

  public boolean setLastModified(String path, long timestamp)
    throws IOException
  {
    // Like the other path-based accessors, this throws IllegalArgumentException for paths outside
    // root.
    return getFile(path).setLastModified(timestamp);
  }

  public long getLastModified(String path)
  {
    return getFile(path).lastModified();
  }
  public long getLength(String path)
  {
    return getFile(path).length();
  }

  public File getFile()
  {
    return root;
  }

  public URL getResource(String name)
  {
    File f=getFile(name);
    // A missing file yields null instead of an exception.
    if(!f.exists()) return null;
    try
    {
      return f.toURL();
    }
    catch(MalformedURLException ignored)
    {
      return null;
    }
  }

  public Enumeration getResources(String name)
  {
    // The enumeration holds at most one URL, and a missing resource yields null rather than an
    // empty enumeration.
    URL u=getResource(name);
    if(u!=null)
    {
      List l=new ArrayList();
      l.add(u);
      return Collections.enumeration(l);
    }
    else
    {
      return null;
    }
  }
  public boolean equals(Object o)
  {
    if(!(o instanceof FileContext)) return false;
    // Equality depends only on the root File, which matches hashCode because both are derived from
    // root alone.
    return ((FileContext)o).root.equals(root);
  }
  public int hashCode()
  {
    return root.hashCode()+8;
  }
  public Context getRelative(String path)
    throws NamingException
  {
    if(root!=null)
    {
      // A path equal to root's own last name component would resolve back to this context, so it
      // is rejected.
      if(path.equals(root.getName()))
      {
        throw new NamingException("Relative was myself");
      }
    }
    // The path is resolved as a sibling of root, for example root "/srv/a" with path "b" gives
    // "/srv/b".
    String nr=root.getPath().substring(0,root.getPath().lastIndexOf(File.separator)+1)+
      path;
    File f=new File(nr);
    if(!f.exists())
      throw new NamingException("Relative "+path+" does not exist ("+
           f+')');
    try
    {
      // If canonicalization fails, the uncanonicalized path is kept.
      f=f.getCanonicalFile();
    }
    catch(IOException ignored)
    {
    }
    if(f.isDirectory())
    {
      // The subclass is preserved but given a null environment, so a SerializableFileContext
      // created here falls back to its default class loader.
      if(this instanceof ContentFileContext)
      {
        return new ContentFileContext(f,null);
      }
      if(this instanceof SerializableFileContext)
      {
        return new SerializableFileContext(f,null);
      }
      return new FileContext(f,null);
    }

    // stream case
    if(this instanceof ContentFileContext)
    {
      try
      {
        // resolve the relative through a context on our parent directory
        File self=root.getParentFile();
        return ContextUtils.getContext(new ContentFileContext(self,environment),
                                       path,false);
      }
      catch(IOException e)
      {
        // An IOException while resolving the relative path yields null instead of an exception.
        return null;
      }
    }
    if(this instanceof SerializableFileContext)
    {
      // A relative path that names a plain file is opened as an archive context instead of a
      // directory context.
      return new SerializableArchiveContext(f,false);
    }
    return new ArchiveContext(f,false);
  }
  
  
  protected File root;
  protected Map environment;
  /**
   * Defaults to true, so a bind to a nested name creates the missing parent directories.
   */
  protected boolean autoCreateDirectories=true;
}
