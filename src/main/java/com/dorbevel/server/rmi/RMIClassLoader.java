/*
 * Defines classes from bytes fetched through the client connection for a context, under a parent
 * loader that must not be null.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.administration.RemoteData;

import java.io.IOException;
import java.security.CodeSource;

import javax.naming.NamingException;

/*
 * Loads class bytes from the server over the RMI client connection.
 */

public class RMIClassLoader
  extends java.security.SecureClassLoader
{
  private RMIClientConnection connection;
  private RMIClientContext m_context;

  RMIClassLoader (ClassLoader parent, RMIClientConnection connection,
    RMIClientContext context)
  {
    super(parent);

    if (parent == null)
    {
      throw new IllegalArgumentException("must specify parent classloader");
    }

    this.connection = connection;
    m_context = context;
  }

  @Override
  public Class findClass (String name) throws ClassNotFoundException
  {
    // proxy classes are never fetched from the server
    if (name.indexOf("__Proxy") < 0)
    {
      try
      {
        // Sends the context, the name and the last-modified value. A null result, null data, or an
        // IO or naming failure all end in ClassNotFoundException.
        RemoteData remoteData = connection.getServerClass(m_context, name, getClassLastModified(name));
        byte[] data = (remoteData == null) ? null : remoteData.getData();

        if (data != null)
        {
          return defineClass(name, data, 0, data.length, (CodeSource)null);
        }
      }
      catch (IOException e)
      {
      }
      catch (NamingException e)
      {
      }
    }

    throw new ClassNotFoundException(name);
  }

  /**
   * Always -1 here. Because the method is public, a subclass may return a real value, which
   * findClass then sends.
   */
  public long getClassLastModified (String name)
  {
    return -1;
  }
}
