/*
 * Extends ObjectInfo with a context name, so that handlers created from it can get a fresh remote
 * object by that name. The name is written after the base fields and read back in the same order.
 * It also takes part in hashCode, equals and toString.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NamedObjectInfo extends ObjectInfo
{
  private String contextName;
  public static final long serialVersionUID = 2676799332747648088L;

  public NamedObjectInfo()
  {
  }

  public NamedObjectInfo(String contextName)
  {
    this.contextName = contextName;
  }

  public RemoteInvocationHandler
    createRemoteInvocationHandler(RMIClientConnection connection,
                                  RMIContext context)
  {
    return
      new NamedObjectRemoteInvocationHandler(connection,
                                             context,
                                             contextName);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeUTF(contextName);
  }

  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    contextName = in.readUTF();
  }

  public int hashCode()
  {
    return super.hashCode() + contextName.hashCode();
  }

  public boolean equals(Object obj)
  {
    // super.equals first requires the same runtime class, so the cast is only reached for a
    // NamedObjectInfo.
    return
      super.equals(obj)
      && contextName.equals(((NamedObjectInfo)obj).contextName);
  }

  public String toString()
  {
    return "NamedObjectInfo["
             + " contextName=" + contextName
             + ", " + getContentString() + "]";
  }

}
