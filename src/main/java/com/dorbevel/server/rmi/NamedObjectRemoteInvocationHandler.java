/*
 * Recoverable invocation handler that keeps a context and a name, and gets a replacement remote
 * object by looking the name up again in that context. The lookup result must implement
 * DorbevelRemote.
 */
package com.dorbevel.server.rmi;

public class NamedObjectRemoteInvocationHandler
        extends RecoverableRemoteInvocationHandler
{
  private RMIContext m_context;
  private String m_name;


  public NamedObjectRemoteInvocationHandler(RMIClientConnection connection,
                                            RMIContext context,
                                            String name)
  {
    super(connection, context);
    m_context = context;
    m_name = name;
  }


  protected DorbevelRemote getFreshObject() throws Throwable
  {
    /*** getting a new instance
         from the context *****/

    return
      (DorbevelRemote)m_context.lookup(m_name);
  }
}
