/*
 * Lists a directory as NameClassPair entries and reads one entry ahead: the constructor computes
 * the first pair, and each next or nextElement returns the stored pair and computes the following
 * one. The class name reported for an entry depends on the context. Directories report
 * FileContext, files under a ContentFileContext report a byte array, files under a
 * SerializableFileContext are deserialized to find their class, and all other files report File.
 */
package com.dorbevel.naming.file;

import com.dorbevel.util.ObjectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class FileNamingEnumeration implements NamingEnumeration
{
  public FileNamingEnumeration( File[] files,FileContext context )
  {
    this.files=files;
    // Null entries are rejected up front, so getNameClassPair can call methods on every entry
    // without checking.
    for(int i=0;i< files.length;i++)
      if(files[i]==null) throw new NullPointerException("File array entry was null");
    this.context=context;
    current=getNameClassPair();
  }

  public boolean hasMore()
  {
    return hasMoreElements() || exception!=null;
  }

  public boolean hasMoreElements()
  {
    return current!=null;
  }

  public void close()
  {
  }

  public Object nextElement()
  {
    if(current==null)
    {
      // Once the files are used up, pos equals files.length, so the message shows the index of the
      // last entry.
      throw new NoSuchElementException(String.valueOf(pos-1));
    }
    Object ret=current;
    current=getNameClassPair();
    return ret;
  }

  public NameClassPair getNameClassPair()
  {
    if(files==null || pos>=files.length)
      return null;
    try
    {
      // pos is advanced before the file is read, so a file that fails is not retried on the next
      // call.
      File file=files[pos++];
      if(file.isDirectory())
      {
        return new NameClassPair(file.getName(),
                                 "com.dorbevel.naming.file.FileContext");
      }
      if(context instanceof ContentFileContext)
      {
        return new NameClassPair(file.getName(),
                                 "[B");
      }
      if(context instanceof SerializableFileContext)
      {
        // The whole file is deserialized with the context's class loader just to learn the class
        // of its object.
        FileInputStream in=new FileInputStream(file);
        String s=ObjectUtils.getObject
          (in,((SerializableFileContext)context).getClassLoader()).getClass().getName();
        in.close();
        return new NameClassPair(file.getName(),s);
      }
      return new NameClassPair(file.getName(),"java.io.File");
    }
    catch(ClassNotFoundException e)
    {
      // An error ends the enumeration: it is saved and current becomes null, so hasMore() returns
      // true and next() throws it.
      exception=new NamingException("ClassNotFoundException: "+e.getMessage());
    }
    catch(IOException e)
    {
      exception=new NamingException("IO Error: "+e.getMessage());
    }
    return null;
  }

  public Object next()
      throws NamingException
  {
    // A stored error is thrown only once and then cleared, after which hasMore returns false.
    if(current==null && exception!=null)
    {
      NamingException e=exception;
      exception=null;
      throw e;
    }
    // With no error and no current entry, this returns null instead of throwing, unlike
    // nextElement.
    Object ret=current;
    current=getNameClassPair();
    return ret;
  }

  protected File[] files;
  protected FileContext context;
  /**
   * Index of the next file for getNameClassPair to read.
   */
  protected int pos;
  protected NameClassPair current;
  protected NamingException exception;
}
