/*
 * Client-side handler that forwards method calls on a remote object's proxy over an RMI client
 * connection. The constructor keeps a cloned transport and the connection's ID. setHandlerInfo
 * must then supply the object id and checksum and build the proxy that routes calls back into
 * invoke. invoke sends each call with that id and checksum, but only while the connection still
 * carries the ID captured at construction; otherwise it throws RMIConnectionException. If the
 * connection field has been cleared, invoke reconnects through RMIClient using the cloned
 * transport, and finalize releases the remote reference only on the original connection.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.reflect.InvocationHandler;
import com.dorbevel.reflect.UndeclaredExceptionTypeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.OracleRemoteException;

public class RemoteInvocationHandler
         implements InvocationHandler {

  //------------------------------------------------------------------
  // Constants
  //------------------------------------------------------------------

  public static final Class COM_DORBEVEL_SERVER_RMI_EVERMINDREMOTE   = (RemoteInvocationHandler.dorbevelRemoteClass == null ? RemoteInvocationHandler.dorbevelRemoteClass = classForName( "com.dorbevel.server.rmi.DorbevelRemote" ) : RemoteInvocationHandler.dorbevelRemoteClass);

  //------------------------------------------------------------------
  // Members
  //------------------------------------------------------------------

  private ClientRmiTransport   m_transport;

  private int            currentConnectionID;  // ID of the connection this handler was created on
  protected RMIClientContext     context;
  protected transient RMIClientConnection  connection;


  //------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------

  public RemoteInvocationHandler( RMIClientConnection connection, RMIContext context ) {
    this.connection  = connection;
    // The cloned transport outlives the connection, so invoke can ask RMIClient for a new
    // connection with it after the field has been set to null.
    this.m_transport = connection.getRmiTransport().cloneTransport();
    this.context     = (RMIClientContext)context;
    // Snapshot compared in invoke, finalize and isActive to tell whether the connection has since
    // moved to another ID, which makes this reference stale.
    this.currentConnectionID = connection.currentConnectionID;
  }

  /**
   * Forwards the invocation to the remote object over the client connection.
   * Methods declared by DorbevelRemote are answered by this handler itself.
   */
  public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
    Class superClass = method.getDeclaringClass();
    // DorbevelRemote methods resolve to this handler itself, without any remote round trip.
    if ( superClass == COM_DORBEVEL_SERVER_RMI_EVERMINDREMOTE ) return this;

    // Make sure the connection is not broken.
    if ( connection == null ) {
        // Try to obtain another connection if the one used was broken
        connection = RMIClient.getInstance().getConnection(m_transport, null, null, context);
        // Reconnection failed, so the call is abandoned with an OracleRemoteException.
        if ( connection == null )
            throw new OracleRemoteException("Connection lost");
    }

    // Checking the status of the connection be match the current connection ID
    if ( connection.currentConnectionID == currentConnectionID ) {
      // m_id and m_checksum are the values stored by setHandlerInfo.
      return connection.invokeMethod( context, m_id, m_checksum, method, args );
    }
    // Reached when the connection ID has changed, meaning the object reference belongs to an
    // earlier connection.
    throw new RMIConnectionException( getObjectNotAvailableReason(), 1 );
  }


  private String getObjectNotAvailableReason() {
      // If the transport is still connected, the ID mismatch alone explains the failure. Otherwise
      // the transport's own disconnect message is reported.
      return connection.getTransport().isConnected()?
          "Object reference no longer valid (disconnected)" : connection.getTransport().getDisconnectMessage();
  }

  /**
   * Releases the remote object reference counter
   */
  protected void finalize() {
    m_logger.finest("<<< FINALIZED >>>");
    // Releases the id only on the connection it was obtained on. Clearing the field afterwards
    // makes isActive report false.
    if ( connection != null && currentConnectionID == connection.currentConnectionID ) {
        connection.releaseObject( m_id );
        connection = null;
    }
  }

  public boolean isActive()
  {
    // Reports inactive once finalize() or a broken connection has set connection to
    // null.
    RMIClientConnection current = connection;
    // Uses the local copy so the null check and the ID comparison see the same object even if the
    // field is cleared meanwhile.
    return current != null && currentConnectionID == current.currentConnectionID;
  }

  public RMIConnection getConnection()
  {
    return connection;
  }

  public int hashCode() {
    try {
      // hashCode is not computed locally: it goes through invoke as a remote Object.hashCode call
      // with no arguments, and the returned Number is unboxed.
      return ((Number)invoke(this, JAVA_LANG_OBJECT_HASHCODE, null)).intValue();
    }
    catch ( RuntimeException sExc ) { throw sExc; }
    catch ( Throwable t ) {
      // hashCode cannot declare checked exceptions, so any non-runtime Throwable from the remote
      // call is wrapped, keeping its class name and cause.
      throw new UndeclaredExceptionTypeException( t.getClass().getName(), t );
    }
  }

  private static Method getMethod(Class type, String name, Class[] parameters)
  {
    try {
      return type.getMethod(name, parameters);
    }
    catch (NoSuchMethodException e) {
      // Returns null instead of throwing when the method does not exist.
      return null;
    }
  }

  /**
   * Looked up once so hashCode can pass it to invoke like any proxied method.
   */
  private static final Method    JAVA_LANG_OBJECT_HASHCODE   =   getMethod((RemoteInvocationHandler.objectClass == null ? RemoteInvocationHandler.objectClass = classForName( "java.lang.Object" ) : RemoteInvocationHandler.objectClass), "hashCode", new Class[0]);


  //------------------------------------------------------------------
  // Internal Methods
  //------------------------------------------------------------------

  private static Logger  m_logger    = Logger.getLogger (  (RemoteInvocationHandler.remoteInvocationHandlerClass == null ? RemoteInvocationHandler.remoteInvocationHandlerClass = classForName( "com.dorbevel.server.rmi.RemoteInvocationHandler" ) : RemoteInvocationHandler.remoteInvocationHandlerClass).getName() );

  private long                 m_id;
  private long                 m_checksum;
  private RMIInterfaceType     m_interfaceType;
  private Object               m_object;

  void setHandlerInfo( ObjectInfo info, RMIInterfaceType interfaceType ) throws InstantiationException, IllegalAccessException, InvocationTargetException {
    m_id = info.id;
    m_checksum = info.checksum;
    m_interfaceType = interfaceType;
    // The proxy is constructed with this handler, so every call on m_object reaches invoke.
    m_object  = m_interfaceType.getProxyConstructor().newInstance(this);
  }

  long getId()
  {
    return m_id;
  }

  Object getObject()
  {
    return m_object;
  }

  /**
   * A missing class becomes a NoClassDefFoundError with the original exception as cause, so the
   * static initializers that use it fail with an Error.
   */
  static Class classForName( String className ) {
    try { return Class.forName( className ); }
    catch ( ClassNotFoundException cnf ) { throw  (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(cnf); }
  }
  /**
   * Cache fields filled lazily by the conditional expressions in the static initializers above.
   */
  static Class dorbevelRemoteClass;

  static Class objectClass;

  static Class remoteInvocationHandlerClass;
}
