/*
 * Identifies a server by address and port, with an optional cluster id. It can travel through Java
 * serialization or through the compact write/read pair. Equality and hashing use only address and
 * port, so instances that differ only in cluster id match as map keys.
 */
package com.dorbevel.server.cluster;

import com.dorbevel.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class wraps a IP-address and port combination. This is used to identify a
 * server instance.
 */
public class ServerIdentification implements Serializable {

  public final static long serialVersionUID=34545474343l;

  private String address;
  private int port;
  /**
   * Stays 0 when the two-argument constructor is used.
   */
  private long clusterID;

  public ServerIdentification(String address,int port) {
    this.address=address;
    this.port=port;
  }

  public ServerIdentification(String address,int port, long clusterID) {
    this.address=address;
    this.port=port;
    this.clusterID = clusterID;
  }

  public String getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  public String toString() {
    return address+":"+port;
  }

  /**
   * Field order here must match read: address, then port, then cluster id.
   */
  public void write(OutputStream out) throws IOException
  {
    IOUtils.writeUTF(out,address);
    IOUtils.writeCompressedInt(out,port);
    IOUtils.writeCompressedLong(out,clusterID);
  }

  public static ServerIdentification read(InputStream in) throws IOException
  {
    String address = IOUtils.readUTF(in);
    int port = IOUtils.readCompressedInt(in);
    long clusterID = IOUtils.readCompressedLong(in);
    return new ServerIdentification(address,port,clusterID);
  }

  public boolean equals(Object o)
  {
    if(o instanceof ServerIdentification)
    {
      ServerIdentification other = (ServerIdentification)o;
      // The cluster id is not compared, which keeps equals consistent with hashCode.
      return this.address.equals(other.address) && this.port == other.port;
    }
    return false;
  }

  public int hashCode()
  {
    // Example: address "a" (hash 97) and port 8080 give 97*31+8080 = 11087.
    return (address == null ? 0 : address.hashCode()) * 31 + port;
  }
}
