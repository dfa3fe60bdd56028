/*
 * Serializable holder of a single long id, whose serialVersionUID is computed when the class
 * loads, from the class name.
 */
package com.dorbevel.server.rmi;

public class CallbackReference implements java.io.Serializable
{
    static final long serialVersionUID =
      oracle.oc4j.util.ClassUtils.computeSerialVersionUID(
         "com.dorbevel.server.rmi.CallbackReference");

  public long id;

  public CallbackReference ()
  {
  }

  CallbackReference (long id)
  {
    this.id = id;
  }

}
