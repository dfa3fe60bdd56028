/*
 * Object stream base that turns on object replacement when built and writes exceptions, calling
 * prepare on any OracleRemoteException before it is serialized.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import oracle.oc4j.rmi.OracleRemoteException;

public abstract class RMIOutputStream
  extends ObjectOutputStream
{
  protected RMIOutputStream(OutputStream out)
    throws IOException
  {
    super(out);
    // Without this, the stream would never call replaceObject, so overrides in subclasses would
    // have no effect.
    enableReplaceObject(true);
  }

  protected Object replaceObject(Object obj)
    throws IOException
  {
    return super.replaceObject(obj);
  }

  void writeException(Throwable t)
    throws IOException
  {
    if (t instanceof OracleRemoteException)
      ((OracleRemoteException) t).prepare();
    writeObject(t);
  }
}
