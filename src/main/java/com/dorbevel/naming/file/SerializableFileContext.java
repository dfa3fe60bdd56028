/*
 * Stores each bound value as Java-serialized bytes, overriding the getObject and writeObject hooks
 * of FileContext. Binds serialize through IOUtils, and lookups deserialize through ObjectUtils.
 * The class loader used for deserialization is resolved lazily, cached in a field and handed to
 * every subcontext, so a tree of these contexts resolves classes with the same loader.
 */
package com.dorbevel.naming.file;

import com.dorbevel.io.IOUtils;
import com.dorbevel.util.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Context that keeps bound objects as serialized files: binding writes the value serialized, and
 * lookups read it back.
 */
public class SerializableFileContext extends FileContext
{
  public SerializableFileContext(File root,Map environment)
  {
    super(root,environment);
  }

  public SerializableFileContext(File root,Map environment,
                                 ClassLoader classLoader)
  {
    super(root,environment);
    this.classLoader=classLoader;
  }

  protected Object getObject(File file)
      throws IOException, NamingException
  {
    try
    {
      // The stream is closed in the finally block whether or not deserialization succeeds, and
      // errors from close are ignored.
      FileInputStream f=new FileInputStream(file);
      try
      {
        return ObjectUtils.getObject(f,getClassLoader());
      }
      finally
      {
        try
        {
          f.close();
        }
        catch(IOException ignored)
        {
        }
      }
    }
    catch(ClassNotFoundException e)
    {
      // Only the message of the ClassNotFoundException is kept in the NamingException.
      throw new NamingException("ClassNotFoundException: "+e.getMessage());
    }
  }

  protected void writeObject(File file,Object value)
      throws IOException
  {
    // IOExceptions from serializing or writing propagate to bind, which wraps them in
    // NamingException.
    IOUtils.writeContent(file,IOUtils.getSerialized(value));
  }

  protected ClassLoader getClassLoader()
  {
    // The loader is resolved in this order: the constructor argument, then the environment's
    // "class.loader" entry, then this class's own loader. A value of another type is caught as
    // ClassCastException and skipped. The result is cached, so later changes to the environment
    // are not seen.
    if(classLoader==null)
    {
      if(environment!=null)
      {
        try
        {
          classLoader=(ClassLoader)environment.get("class.loader");
        }
        catch (ClassCastException ignored)
        {
        }
      }
      if(classLoader==null)
      {
        classLoader=getClass().getClassLoader();
      }
    }
    return classLoader;
  }

  public Context createSubContext(File file)
  {
    // The resolved loader is passed on, so the child never needs to repeat the environment lookup.
    return new SerializableFileContext(file,
                                       environment == null ? null
                                       : new Hashtable(environment),
                                       getClassLoader());
  }

  private ClassLoader classLoader;
}
