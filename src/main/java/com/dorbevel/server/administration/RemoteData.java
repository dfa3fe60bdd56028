/*
 * Serializable holder pairing a byte array with a long timestamp, both set once by the constructor
 * and returned as stored.
 */
package com.dorbevel.server.administration;

import java.io.Serializable;

public class RemoteData implements Serializable
{
  public final static long serialVersionUID=54434534643l;

  private byte[] data;
  private long lastModified;

  public RemoteData(byte[] data,long lastModified)
  {
    this.data=data;
    this.lastModified=lastModified;
  }

  public byte[] getData()
  {
    return data;
  }

  public long getLastModified()
  {
    return lastModified;
  }
}
