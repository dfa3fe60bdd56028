/*
 * Describes a connection through its address, port, input and output byte streams, timeout setting
 * and a text type description, with close to release it.
 */
package com.dorbevel.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface NetworkConnection extends AddressContainer
{
  public abstract InputStream getInputStream()
    throws IOException;

  public abstract OutputStream getOutputStream()
    throws IOException;

  public abstract int getPort();

  public abstract void close()
    throws IOException;

  public abstract void setTimeout(int timeout)
    throws IOException;

  public abstract String getTypeDescription();
}
