/*
 * Stores bound values as the raw bytes of each file, where the base FileContext only creates empty
 * placeholder files. Lookups return the file content through IOUtils.getContent. Binds write an
 * InputStream, a ByteString slice, a byte array or a String straight into the file. The class
 * plugs into FileContext by overriding the getObject and writeObject hooks, so the inherited bind,
 * rebind and lookup paths pick up this behavior, and createSubContext keeps directory lookups
 * returning this same subclass.
 */
package com.dorbevel.naming.file;

import com.dorbevel.io.IOUtils;
import com.dorbevel.util.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

public class ContentFileContext extends FileContext
{
  public ContentFileContext(File root, Map environment)
  {
    super(root,environment);
  }

  protected Object getObject(File file)
      throws IOException, NamingException
  {
    return IOUtils.getContent(file);
  }

  protected void writeObject(File file, Object object)
      throws IOException, NamingException
  {
    try
    {
      // Opening the stream creates or truncates the file before the value's type is checked, so an
      // unsupported type still leaves an empty file behind.
      OutputStream stream = new FileOutputStream(file);
      try
      {
        if(object instanceof InputStream)
        {
          IOUtils.pipe((InputStream) object,stream);
        }
        else if(object instanceof ByteString)
        {
          ByteString b = (ByteString) object;
          stream.write(b.data,b.offset,b.length);
        }
        else
        {
          byte[] data;
          if(object instanceof byte[])
          {
            data = (byte[]) object;
          }
          else if(object instanceof String)
          {
            // The String is encoded with the platform default charset, so the stored bytes depend
            // on the JVM running the bind.
            data = ((String)object).getBytes();
          }
          else
          {
            throw new NamingException("Bound objects must be of type byte[]");
          }
          stream.write(data);
        }
      }
      finally
      {
        try
        {
          stream.close();
        }
        catch(IOException ingored)
        {
        }
      }
    }

    catch(IOException e)
    {
      // Failures from opening, piping or writing all reach the caller as a NamingException that
      // keeps only the original message.
      throw new NamingException("IO Error: "+e.getMessage());
    }
  }

  public Context createSubContext(File file)
  {
    // The environment is copied, so adding or removing keys on the child does not change the
    // parent.
    return new ContentFileContext(file, environment == null ? null
        : new Hashtable(environment));
  }

}
