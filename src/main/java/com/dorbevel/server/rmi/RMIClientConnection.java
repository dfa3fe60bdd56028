/*
 * Client side of a remote-call connection. It sends naming requests (lookup, list, bind, unbind),
 * method invocations, class-data requests and object releases over a client transport, and matches
 * each reply to its caller by call id. Each request is written by a synchronized send method
 * through writeRequest, which queues an RMICall. The caller then blocks in
 * waitForResponseFromServer until the receiving side runs processReceivedCommand, dispatchResponse
 * and a per-command handler, which fills in the response or records an exception and wakes the
 * caller. The call queue, command id counter, locked-object count, release queue and class loader
 * map are shared state, and all of them are dropped by resetState. Static helpers open plain or
 * SSL sockets and ask a server which cluster servers are available.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.reflect.Proxy;
import com.dorbevel.server.administration.RemoteData;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.LongHashMap;
import com.dorbevel.util.RMIProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.UnmarshalException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import oracle.j2ee.rmi.RMIMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.ClientRmiMethodCache;
import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.ClientRmiTypeCache;
import oracle.oc4j.rmi.OracleRemoteException;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiServerResetException;
import oracle.oc4j.rmi.RmiTransport;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.OC4JSecurity;

public class RMIClientConnection extends com.dorbevel.server.rmi.RMIConnection {
    /**
     * Logger keyed by this class. The Class object is resolved once through class$ and then cached
     * in a static field.
     */
    private static Logger m_logger = TraceLogger.getLogger(((RMIClientConnection.class$com$dorbevel$server$rmi$RMIClientConnection == null) ? (RMIClientConnection.class$com$dorbevel$server$rmi$RMIClientConnection = class$("com.dorbevel.server.rmi.RMIClientConnection")) : RMIClientConnection.class$com$dorbevel$server$rmi$RMIClientConnection));
    
    /**
     * Fallback connection timeout in seconds, read in the static initializer.
     * getTimeoutSettingInSeconds uses it when the context sets no valid value, clamping negatives
     * to zero.
     */
    static int GLOBAL_TIMEOUT;
    // Returned by a lookup whose bound value is null, so it can be told apart from a missing binding
    public static final Object RMI_NULL_BINDING;
    /**
     * Credentials sent by connect and compared by hasCredentials. toString prints the username but
     * leaves the password out.
     */
    private String username;
    private String password;
    /**
     * Contexts sharing this connection. It is a synchronized set because contexts are added and
     * removed without holding this connection's lock. When it is empty at disconnect,
     * receiveDisconnect removes the connection from its server.
     */
    private Set m_setOfAssociatedContexts;
    RMIClientContext m_context;
    /**
     * Incremented by each resetState, so its value changes every time the connection state is
     * dropped.
     */
    int currentConnectionID;
    /**
     * Encodes methods into invocation requests through writeMethod; reset together with the rest
     * of the state.
     */
    private ClientRmiMethodCache m_methodCache;
    /**
     * Object ids waiting to be released. releaseObject guards this list with its own monitor and
     * flushes it once more than ten ids are queued.
     */
    private ArrayList releaseQueue;
    /**
     * Turns received interface-name lists into type indexes for getBoundObject; cleared on reset.
     */
    private ClientRmiTypeCache m_typeCache;
    /**
     * Pending calls keyed by command id. writeRequest adds to it, and dispatchResponse finds each
     * reply's call in it.
     */
    private RmiCallQueue m_callQueue;
    /**
     * Next command id handed out by createQueuedCall. resetState, notifyQueuedThreads and failover
     * set it back to 0, so ids restart at 0.
     */
    private int currentCommandID;
    /**
     * Proxies handed out by getBoundObject minus ids sent by sendQueuedReleaseRequests.
     * isDisconnectOnInterrupt allows a disconnect only when it is zero.
     */
    private int lockedRemoteObjects;
    private ClientRmiTransport m_transport;
    /**
     * Maps a caller's class loader to a weak reference to its RMIClassLoader. The weak keys let
     * entries drop once the caller's loader is collected, and resetState cleans up proxy classes
     * for each key.
     */
    private WeakHashMap m_rmiClassLoaders;
    /**
     * Second connection with a cloned transport, built lazily by getRMIClassLoader and handed to
     * every RMIClassLoader it creates. resetState disconnects and forgets it.
     */
    private RMIClientConnection m_classLoaderConnection;
    /**
     * Interceptor registrations passed to every interceptor manager call for sends, replies and
     * exceptions.
     */
    private LongHashMap m_clientInterceptors;
    /**
     * Class objects resolved on first use through class$ and then cached, used for the logger, the
     * Proxy lock and log messages.
     */
    static /* synthetic */ Class class$com$dorbevel$server$rmi$RMIClientConnection;
    static /* synthetic */ Class class$com$dorbevel$reflect$Proxy;
    static /* synthetic */ Class class$com$dorbevel$server$rmi$RMIConnection;
    
    /**
     * Builds the primary connection for a context. The context is registered as associated, so
     * receiveDisconnect keeps the connection while that context uses it. The transport timeout is
     * the setting from getTimeoutSettingInSeconds times 1000, so a setting of 30 becomes 30000.
     */
    RMIClientConnection(final RMIClient rmiClient, final ClientRmiTransport clientRmiTransport, final String username, final String password, final RMIClientContext rmiClientContext) {
        super(rmiClient);
        this.m_setOfAssociatedContexts = Collections.synchronizedSet(new HashSet());
        this.m_methodCache = new ClientRmiMethodCache();
        this.releaseQueue = new ArrayList();
        this.m_typeCache = new ClientRmiTypeCache();
        this.m_callQueue = new RmiCallQueue();
        this.m_rmiClassLoaders = new WeakHashMap();
        this.m_clientInterceptors = new LongHashMap();
        this.m_transport = clientRmiTransport;
        this.username = username;
        this.password = password;
        this.m_context = rmiClientContext;
        this.m_setOfAssociatedContexts.add(this.m_context);
        this.m_transport.setTimeout(1000 * getTimeoutSettingInSeconds(rmiClientContext));
    }
    
    /**
     * Copy used only by getRMIClassLoader for class loading. It shares credentials and context but
     * gets a clone of the transport, fresh caches and queues, and an empty associated-context set.
     * No timeout is set on the clone here. Because its set is empty, its receiveDisconnect always
     * removes it from the server.
     */
    private RMIClientConnection(final RMIClientConnection rmiClientConnection) {
        super(rmiClientConnection);
        this.m_setOfAssociatedContexts = Collections.synchronizedSet(new HashSet());
        this.m_methodCache = new ClientRmiMethodCache();
        this.releaseQueue = new ArrayList();
        this.m_typeCache = new ClientRmiTypeCache();
        this.m_callQueue = new RmiCallQueue();
        this.m_rmiClassLoaders = new WeakHashMap();
        this.m_clientInterceptors = new LongHashMap();
        this.m_transport = rmiClientConnection.m_transport.cloneTransport();
        this.username = rmiClientConnection.username;
        this.password = rmiClientConnection.password;
        this.m_context = rmiClientConnection.m_context;
    }
    
    ClientRmiTransport getRmiTransport() {
        return this.m_transport;
    }
    
    /**
     * Reads rmi.client.connection.timeout from the context environment as whole seconds. A missing
     * key makes parseInt see null and throw NumberFormatException, so absent and non-numeric
     * values both fall back to GLOBAL_TIMEOUT clamped at zero; for example, a global value of -5
     * gives 0. A failing environment read gives 0, and an explicit value is returned unclamped.
     */
    private static int getTimeoutSettingInSeconds(final RMIContext rmiContext) {
        try {
            return Integer.parseInt((String)rmiContext.getEnvironment().get("rmi.client.connection.timeout"));
        }
        catch (NumberFormatException e) {
            return Math.max(0, RMIClientConnection.GLOBAL_TIMEOUT);
        }
        catch (NamingException e) {
            return 0;
        }
    }
    
    /**
     * Drops all per-connection state after a disconnect. The method cache, counters and type cache
     * are cleared first, and the class loader connection is closed. Proxy classes made for each
     * recorded loader are then removed while the Proxy class monitor is held. Only after that is
     * the connection id bumped and every queued caller woken with the message.
     */
    protected void resetState(final String disconnectMessage) {
        super.resetState(disconnectMessage);
        this.m_methodCache.reset();
        this.lockedRemoteObjects = 0;
        this.currentCommandID = 0;
        this.m_typeCache.clear();
        // The helper connection is closed with the same message and forgotten, so
        // getRMIClassLoader builds a fresh one after reconnecting.
        if (this.m_classLoaderConnection != null) {
            this.m_classLoaderConnection.disconnect(disconnectMessage, false);
        }
        this.m_classLoaderConnection = null;
        // Proxy cleanup runs under the monitor of the Proxy class object.
        synchronized ((RMIClientConnection.class$com$dorbevel$reflect$Proxy == null) ? (RMIClientConnection.class$com$dorbevel$reflect$Proxy = class$("com.dorbevel.reflect.Proxy")) : RMIClientConnection.class$com$dorbevel$reflect$Proxy) {
            final Iterator iterator = this.m_rmiClassLoaders.keySet().iterator();
            while (iterator.hasNext()) {
                final ClassLoader classLoader = (ClassLoader)iterator.next();
                // The WeakHashMap may hold a null key if getRMIClassLoader was given null; that
                // key is skipped.
                if (classLoader != null) {
                    Proxy.cleanupProxyClasses(classLoader);
                }
            }
        }
        this.m_rmiClassLoaders.clear();
        ++this.currentConnectionID;
        this.notifyQueuedThreads(disconnectMessage);
    }
    
    /**
     * Called by contexts that start or stop sharing this connection. The set decides whether
     * receiveDisconnect removes the connection from the server.
     */
    protected void addAssociatedContext(final RMIClientContext rmiClientContext) {
        this.m_setOfAssociatedContexts.add(rmiClientContext);
    }
    
    protected void removeAssociatedContext(final RMIClientContext rmiClientContext) {
        this.m_setOfAssociatedContexts.remove(rmiClientContext);
    }
    
    /**
     * After the base class handles the disconnect, the connection is unregistered from its server
     * only if no context still uses it.
     */
    protected void receiveDisconnect(final String message) {
        super.receiveDisconnect(message);
        if (this.m_setOfAssociatedContexts.isEmpty()) {
            this.getServer().removeConnection(this);
        }
    }
    
    /**
     * Passes the message to every thread waiting in the call queue, then restarts command ids at
     * 0.
     */
    private void notifyQueuedThreads(final String message) {
        this.m_callQueue.notifyQueuedThreads(message);
        this.currentCommandID = 0;
    }
    
    /**
     * Looks up a name and blocks until the reply. If sending fails with RmiServerResetException,
     * the connection is dropped and the request is sent once more; a second failure propagates. A
     * null response means the server found nothing, unless the transport has disconnected
     * meanwhile, in which case that disconnect is thrown instead. A binding whose value is null
     * comes back as RMI_NULL_BINDING.
     */
    Object lookup(final RMIContext rmiContext, final String name) throws IOException, NamingException {
        if (RMIClientConnection.m_logger.isLoggable(Level.FINE)) {
            RMIClientConnection.m_logger.log(Level.FINE, "User {0} is looking up {1} in {2}", new Object[] { this.username, name, rmiContext });
        }
        RMICall sendLookupRequest;
        try {
            sendLookupRequest = this.sendLookupRequest(rmiContext, name);
        }
        catch (RmiServerResetException e) {
            this.disconnect("forced by server reset", false);
            sendLookupRequest = this.sendLookupRequest(rmiContext, name);
        }
        this.waitForJndiResponse(sendLookupRequest);
        if (sendLookupRequest.response == null && !this.getRmiTransport().isConnected()) {
            throw new OracleRemoteException(new StringBuffer().append("Disconnected: ").append(this.getRmiTransport().getDisconnectMessage()).toString());
        }
        return sendLookupRequest.response;
    }
    
    /**
     * Synchronized so that one request's command byte, call id and payload are not interleaved
     * with another sender's on the shared transport. Unlike the other senders, it connects and
     * checks the context itself, so the retry in lookup reconnects on its own. After the header it
     * writes the name as UTF, then the context's opmn flag.
     */
    private synchronized RMICall sendLookupRequest(final RMIContext rmiContext, final String name) throws IOException, NamingException {
        this.connect();
        this.assertContextHandled(rmiContext);
        // Stays null if the failure comes before writeRequest has queued a call;
        // fireReceiveException then does nothing.
        RMICall rmiCall = null;
        try {
            final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            final ObjectOutputStream outputStream = request.getOutputStream();
            rmiCall = this.writeRequest(outputStream, MESSAGE_LOOKUP_OBJECT);
            outputStream.writeUTF(name);
            outputStream.writeBoolean(rmiContext.getOpmnFlag());
            request.send();
            return rmiCall;
        }
        catch (RmiServerResetException e) {
            throw e;
        }
        catch (IOException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RuntimeException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RMIInterceptorException e) {
            this.fireReceiveException(rmiCall, e);
            final NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }
    
    /**
     * Entry point for each message the receiving side reads. Server-initiated commands go to
     * handleOrmiCommand, and everything else is treated as a reply to a queued call.
     */
    public void processReceivedCommand(final int command, final ClassLoaderObjectInputStream classLoaderObjectInputStream) throws IOException {
        if (isCommand(command)) {
            this.handleOrmiCommand(command, classLoaderObjectInputStream);
        }
        else {
            this.dispatchResponse(command, classLoaderObjectInputStream);
        }
    }
    
    /**
     * Reads the call id as a compressed int and finds the matching queued call. The read-reply
     * interceptor then decides whether a system exception occurred, and the reply is decoded by
     * command. Any failure is recorded on the call before rethrowing, with non-IO throwables
     * wrapped in an IOException that carries the original as cause. Once the call is found, the
     * finally block always wakes its waiter; otherwise a caller in waitForResponseFromServer,
     * which has no timeout, would block forever.
     */
    private void dispatchResponse(final int command, final ClassLoaderObjectInputStream classLoaderObjectInputStream) throws IOException {
        final int callId = IOUtils.readCompressedInt(classLoaderObjectInputStream);
        final RMICall queuedCall = this.getQueuedCall(callId);
        try {
            queuedCall.systemExceptionOccurred = this.getProtocol().getInterceptorManager().fireReadReplyInterceptor(this.m_clientInterceptors, classLoaderObjectInputStream, queuedCall.id);
            this.handleOrmiCommandResponse(classLoaderObjectInputStream, command, queuedCall);
        }
        catch (IOException exception) {
            queuedCall.recordClientException(exception);
            throw exception;
        }
        catch (Throwable exception) {
            queuedCall.recordClientException(exception);
            final IOException ioe = new IOException(exception.toString());
            ioe.initCause(exception);
            throw ioe;
        }
        finally {
            this.notifyCall(queuedCall);
        }
    }
    
    /**
     * Setting responded inside the call's monitor pairs with the while loop in
     * waitForResponseFromServer. That way a notify that arrives before the waiter starts waiting
     * is not lost.
     */
    private void notifyCall(final RMICall rmiCall) {
        synchronized (rmiCall) {
            rmiCall.responded = true;
            rmiCall.notify();
        }
    }
    
    private RMICall getQueuedCall(final int id) throws IOException {
        return this.m_callQueue.getQueuedClass(id);
    }
    
    /**
     * The status value follows the call id in every reply and is read before choosing the handler.
     * An unknown command becomes an IOException, which dispatchResponse records on the call.
     */
    private void handleOrmiCommandResponse(final ClassLoaderObjectInputStream classLoaderObjectInputStream, final int command, final RMICall rmiCall) throws IOException {
        final int status = readStatus(classLoaderObjectInputStream);
        switch (command) {
            case MESSAGE_LIST_CONTEXT_RESPONSE: {
                this.handleListContextResponse(status, rmiCall, classLoaderObjectInputStream);
                break;
            }
            case MESSAGE_LOOKUP_RESPONSE: {
                this.handleLookupResponse(status, rmiCall, classLoaderObjectInputStream);
                break;
            }
            case MESSAGE_INVOCATION_RESPONSE: {
                this.handleMethodInvocationResponse(status, classLoaderObjectInputStream, rmiCall);
                break;
            }
            case MESSAGE_BIND_OBJECT_RESPONSE:
            case MESSAGE_UNBIND_OBJECT_RESPONSE: {
                this.handleJndiVoidResponse(status, rmiCall, classLoaderObjectInputStream);
                break;
            }
            case MESSAGE_GET_CLASSDATA_RESPONSE: {
                this.handleGetClassDataResponse(status, classLoaderObjectInputStream, rmiCall);
                break;
            }
            case MESSAGE_FAILOVER: {
                this.handleFailoverResponse(status, rmiCall, classLoaderObjectInputStream);
                break;
            }
            case MESSAGE_RELEASE_OBJECT_RESPONSE: {
                this.handleReleaseObjectResponse(status, classLoaderObjectInputStream, rmiCall);
                break;
            }
            default: {
                throw new IOException(new StringBuffer().append("Unknown command: ").append(command).toString());
            }
        }
    }
    
    /**
     * Hooks for the base class's connection thread handling. Nothing extra is initialised, a
     * thread may always be started, and every thread gets the same name.
     */
    protected void initializeConnectionThread() {
    }
    
    protected boolean mayStartConnectionThread() {
        return true;
    }
    
    protected String getConnectionThreadName(final Thread thread) {
        return "RMIConnectionThread";
    }
    
    /**
     * Domain settings sent by the server are ignored on the client side.
     */
    protected void receiveDomainSetting(final String domain) {
    }
    
    /**
     * Lists a context name, with bindings when isIncludeBindings is set, and returns the Map read
     * from the reply. An error status is thrown as a NamingException by waitForJndiResponse before
     * the cast is reached.
     */
    Map list(final RMIContext rmiContext, final String name, final boolean isIncludeBindings) throws NamingException, IOException {
        this.assertContextHandled(rmiContext);
        this.connect();
        final RMICall sendListRequest = this.sendListRequest(name, isIncludeBindings);
        this.waitForJndiResponse(sendListRequest);
        return (Map)sendListRequest.response;
    }
    
    /**
     * After the header it writes the name as UTF, then the include-bindings flag.
     */
    private synchronized RMICall sendListRequest(final String name, final boolean isIncludeBindings) throws IOException, NamingException {
        RMICall rmiCall = null;
        try {
            final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            final ObjectOutputStream outputStream = request.getOutputStream();
            rmiCall = this.writeRequest(outputStream, MESSAGE_LIST_CONTEXT);
            outputStream.writeUTF(name);
            outputStream.writeBoolean(isIncludeBindings);
            request.send();
            return rmiCall;
        }
        catch (IOException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RuntimeException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RMIInterceptorException e) {
            this.fireReceiveException(rmiCall, e);
            final NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }
    
    /**
     * Called first by the request methods. A connection serves only the context it was created
     * with, so a request for any other domain fails with IllegalArgumentException.
     */
    private void assertContextHandled(final RMIContext rmiContext) {
        if (!this.handlesContext(rmiContext)) {
            throw new IllegalArgumentException(new StringBuffer().append("Domain '").append(rmiContext.getName()).append("' is not handled by this connection").toString());
        }
    }
    
    /**
     * Waits for the reply, then throws whatever the reply handlers recorded, such as a
     * NoPermissionException for a forbidden unbind. Interceptor failures are rethrown as
     * OracleRemoteException carrying the interceptor's cause.
     */
    private void waitForJndiResponse(final RMICall rmiCall) throws IOException, NamingException {
        try {
            this.waitForResponseFromServer(rmiCall);
            rmiCall.throwRecordedException();
        }
        catch (RMIInterceptorException e) {
            throw new OracleRemoteException("Error processing client interceptors", e.getCause());
        }
    }
    
    /**
     * Binds a value under a name and returns once the server has answered. Any error recorded from
     * the reply is thrown by waitForJndiResponse.
     */
    void bind(final RMIContext rmiContext, final String name, final Object value) throws IOException, NamingException {
        this.assertContextHandled(rmiContext);
        this.connect();
        final RMICall sendBindRequest = this.sendBindRequest(name, value);
        this.waitForJndiResponse(sendBindRequest);
    }
    
    /**
     * The value is serialized with writeObject, so it must be serializable.
     * NotSerializableException extends IOException, so it is caught first; it is rethrown
     * unchanged and the connection stays up. Any other IO error disconnects and is rethrown as
     * OracleRemoteException.
     */
    private synchronized RMICall sendBindRequest(final String name, final Object value) throws IOException, NamingException {
        RMICall rmiCall = null;
        try {
            final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            final ObjectOutputStream outputStream = request.getOutputStream();
            rmiCall = this.writeRequest(outputStream, MESSAGE_BIND_OBJECT);
            outputStream.writeUTF(name);
            outputStream.writeObject(value);
            request.send();
            return rmiCall;
        }
        catch (NotSerializableException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (IOException e) {
            this.fireReceiveException(rmiCall, e);
            this.disconnect(new StringBuffer().append("RMIConnection.bind IO Error: ").append(e.getMessage()).toString(), true);
            throw new OracleRemoteException(new StringBuffer().append("IO Error: ").append(e.getMessage()).toString(), e);
        }
        catch (RuntimeException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RMIInterceptorException e) {
            this.fireReceiveException(rmiCall, e);
            final NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }
    
    /**
     * Same flow as bind, but only the name is sent.
     */
    void unbind(final RMIContext rmiContext, final String name) throws IOException, NamingException {
        this.assertContextHandled(rmiContext);
        this.connect();
        final RMICall sendUnbindRequest = this.sendUnbindRequest(name);
        this.waitForJndiResponse(sendUnbindRequest);
    }
    
    /**
     * Same error mapping as sendBindRequest: an IO error other than a serialization failure
     * disconnects the connection.
     */
    private synchronized RMICall sendUnbindRequest(final String name) throws IOException, NamingException {
        RMICall rmiCall = null;
        try {
            final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            final ObjectOutputStream outputStream = request.getOutputStream();
            rmiCall = this.writeRequest(outputStream, MESSAGE_UNBIND_OBJECT);
            outputStream.writeUTF(name);
            request.send();
            return rmiCall;
        }
        catch (NotSerializableException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (IOException e) {
            this.fireReceiveException(rmiCall, e);
            this.disconnect(new StringBuffer().append("RMIConnection.unbind IO Error: ").append(e.getMessage()).toString(), true);
            throw new OracleRemoteException(new StringBuffer().append("IO Error: ").append(e.getMessage()).toString(), e);
        }
        catch (RuntimeException e) {
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (RMIInterceptorException e) {
            this.fireReceiveException(rmiCall, e);
            final NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }
    
    /**
     * Calls a remote method on the object with the given id. Unlike the JNDI methods it does not
     * connect on demand. A disconnected transport fails at once with RMIConnectionException code
     * 1, carrying the disconnect message.
     */
    Object invokeMethod(final RMIContext rmiContext, final long id, final long checksum, final Method method, final Object[] args) throws Throwable {
        this.assertContextHandled(rmiContext);
        if (!this.getRmiTransport().isConnected()) {
            throw new RMIConnectionException(new StringBuffer().append("Disconnected: ").append(this.getRmiTransport().getDisconnectMessage()).toString(), 1);
        }
        final RMICall sendMethodInvocationRequest = this.sendMethodInvocationRequest(method, id, checksum, args);
        return this.obtainRemoteMethodResponse(sendMethodInvocationRequest, method);
    }
    
    /**
     * After the header it writes the object id, the checksum, the method encoded by the method
     * cache, and then the arguments. The return type is stored on the call because
     * handleMethodInvocationResponse reads the returned value with it. NotSerializableException is
     * caught before IOException and becomes OracleRemoteException. A server reset disconnects
     * before it is recorded.
     */
    private synchronized RMICall sendMethodInvocationRequest(final Method method, final long id, final long checksum, final Object[] args) throws Throwable {
        RMICall rmiCall = null;
        try {
            final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            final ObjectOutputStream outputStream = request.getOutputStream();
            rmiCall = this.writeRequest(outputStream, MESSAGE_METHOD_INVOCATION);
            rmiCall.type = method.getReturnType();
            rmiCall.objectId = new Long(id);
            outputStream.writeLong(id);
            outputStream.writeLong(checksum);
            this.m_methodCache.writeMethod(method, outputStream);
            this.writeArguments(outputStream, method, args);
            request.send();
            return rmiCall;
        }
        catch (NotSerializableException e) {
            RMIMessages.finerThrowable(e);
            this.fireReceiveException(rmiCall, e);
            throw new OracleRemoteException(new StringBuffer().append("Error marshalling objects, Not Serializable: ").append(e).toString(), e);
        }
        catch (RmiServerResetException e) {
            this.disconnect(e.getMessage(), false);
            this.fireReceiveException(rmiCall, e);
            throw e;
        }
        catch (IOException e) {
            RMIMessages.finerThrowable(e);
            this.fireReceiveException(rmiCall, e);
            // Other send failures surface as RMIConnectionException with code 1, the same code
            // used for a disconnected transport.
            throw new RMIConnectionException(e.getMessage(), e, 1);
        }
        catch (RMIInterceptorException e) {
            RMIMessages.finerThrowable(e);
            // The interceptor's cause, not the wrapper, is what gets recorded and reported.
            this.fireReceiveException(rmiCall, e.getCause());
            throw new OracleRemoteException("Error sending method invocation request", e.getCause());
        }
        catch (Throwable t) {
            RMIMessages.finerThrowable(t);
            this.fireReceiveException(rmiCall, t);
            throw t;
        }
    }
    
    /**
     * Records the failure on the call and tells the receive-exception interceptors, passing the
     * call's recorded exception. A null call means the failure came before any call was queued, so
     * there is nothing to report.
     */
    private void fireReceiveException(final RMICall rmiCall, final Throwable t) throws IOException {
        if (rmiCall != null) {
            rmiCall.recordClientException(t);
            this.getProtocol().getInterceptorManager().fireReceiveExceptionInterceptor(this.m_clientInterceptors, rmiCall.id, rmiCall.getException());
        }
    }
    
    /**
     * Blocks until the reply, rethrows any recorded exception through
     * throwRecordedException(method), and otherwise returns the decoded value. Interceptor
     * failures become OracleRemoteException.
     */
    private Object obtainRemoteMethodResponse(final RMICall rmiCall, final Method method) throws Throwable {
        try {
            this.waitForResponseFromServer(rmiCall);
            rmiCall.throwRecordedException(method);
            if (RMIClientConnection.m_logger.isLoggable(Level.FINE)) {
                RMIClientConnection.m_logger.log(Level.FINE, new StringBuffer().append("Returning value ").append(rmiCall.response).append(" for method ").append(method.getName()).toString());
            }
            return rmiCall.response;
        }
        catch (RMIInterceptorException e) {
            throw new OracleRemoteException("Error processing client interceptors", e.getCause());
        }
    }
    
    /**
     * Writes the argument count as a compressed int, then each argument using its declared
     * parameter type. A null array is written as count 0, the same as an empty one. For example,
     * foo(int, String) called with 3 and "x" writes 2, then writeValue(int.class, 3) and
     * writeValue(String.class, "x").
     */
    private void writeArguments(final ObjectOutputStream objectOutputStream, final Method method, final Object[] args) throws IOException {
        if (args == null) {
            IOUtils.writeCompressedInt(objectOutputStream, 0);
        }
        else {
            IOUtils.writeCompressedInt(objectOutputStream, args.length);
            final Class[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < args.length; ++i) {
                this.getProtocol().writeValue(parameterTypes[i], objectOutputStream, args[i]);
            }
        }
    }
    
    /**
     * Queues an object id for release instead of sending it at once, and flushes everything once
     * more than ten ids are waiting. The queue's monitor is held while sendQueuedReleaseRequests
     * takes this connection's lock, so the lock order is queue first, then connection.
     */
    void releaseObject(final long id) {
        synchronized (this.releaseQueue) {
            this.releaseQueue.add(new Long(id));
            if (this.releaseQueue.size() > 10) {
                this.sendQueuedReleaseRequests();
            }
        }
    }
    
    /**
     * Sends one release request per queued id and returns the last call. It returns null when
     * nothing is queued, the transport is down, or sending fails. The queue is cleared and
     * lockedRemoteObjects lowered only after every message has gone out; for example, 11 queued
     * ids send 11 messages and lower the count by 11. On an IO error the connection is
     * disconnected and the ids stay queued.
     */
    synchronized RMICall sendQueuedReleaseRequests() {
        if (!this.getRmiTransport().isConnected() || this.releaseQueue.size() == 0) {
            return null;
        }
        RMICall rmiCall = null;
        try {
            final Long[] releaseIds = (Long[])this.releaseQueue.toArray(new Long[this.releaseQueue.size()]);
            for (int i = 0; i < releaseIds.length; ++i) {
                final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
                final ObjectOutputStream outputStream = request.getOutputStream();
                rmiCall = this.writeRequest(outputStream, MESSAGE_RELEASE_OBJECT);
                outputStream.writeLong(releaseIds[i]);
                request.send();
            }
            this.lockedRemoteObjects -= this.releaseQueue.size();
            this.releaseQueue.clear();
            return rmiCall;
        }
        catch (IOException e) {
            this.disconnect(new StringBuffer().append("Error while releasing objects: ").append(e.getMessage()).toString(), true);
            return null;
        }
        catch (RMIInterceptorException e) {
            // Interceptor failures are only logged, and the ids stay queued for the next flush.
            RMIMessages.finerThrowable(e);
            return null;
        }
    }
    
    /**
     * A null argument matches a stored null or empty value, while a non-null argument must equal
     * the stored value exactly. For example, a stored username "" matches a given null, but a
     * stored null does not match a given "".
     */
    boolean hasCredentials(final String username, final String password) {
        return ((username != null) ? username.equals(this.username) : (this.username == null || this.username.equals(""))) && ((password != null) ? password.equals(this.password) : (this.password == null || this.password.equals("")));
    }
    

	/**
	 * Shows the username, transport location and domain, but not the password.
	 */
	public String toString()
    {
        return (new StringBuffer()).append("RMIClientConnection [username=").append(username).append(" location = ").append(getRmiTransport().getLocation()).append(", domain = ").append(m_context.getName()).append("]").toString();
    }

	/**
	 * Fetches class bytes from the server, passing the caller's last-modified time. It returns the
	 * RemoteData built by handleGetClassDataResponse, or null when the server reports status 0.
	 * Exceptions recorded on the call are not rethrown here; only interceptor failures become a
	 * NamingException.
	 */
	RemoteData getServerClass(final RMIClientContext rmiClientContext, final String name, final long lastModified) throws IOException, NamingException {
		assertContextHandled(rmiClientContext);
		connect();
		try {
			final RMICall sendClassDataRequest = sendClassDataRequest(name, lastModified);
			waitForResponseFromServer(sendClassDataRequest);
			return (RemoteData)sendClassDataRequest.response;
		} catch (RMIInterceptorException e) {
			final NamingException ne = new NamingException();
			ne.initCause(e);
			throw ne;
		}
	}
    
	/**
	 * After the header it writes the class name as UTF, then the last-modified time. Any IO error
	 * while sending disconnects before it is rethrown.
	 */
	private synchronized RMICall sendClassDataRequest(final String name, final long lastModified) throws IOException, RMIInterceptorException {
		try {
	        final RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
	        final ObjectOutputStream outputStream = request.getOutputStream();
	        final RMICall writeRequest = this.writeRequest(outputStream, MESSAGE_GET_CLASSDATA);
	        outputStream.writeUTF(name);
	        outputStream.writeLong(lastModified);
	        request.send();
	        return writeRequest;
		} catch (IOException e) {
	        this.disconnect(new StringBuffer().append("RMIConnection.getServerClass IO error: ").append(e).toString(), true);
	        throw e;
		}
	}
    
    /**
     * Shared request header. The command byte is written first, then a call is queued under the
     * next command id so dispatchResponse can find its reply. The send-request interceptors then
     * receive the stream and that id, and callers write their payload afterwards while holding the
     * connection lock.
     */
    private RMICall writeRequest(final ObjectOutputStream objectOutputStream, final int command) throws IOException, RMIInterceptorException {
        this.writeCommandByte(objectOutputStream, command);
        final RMICall queuedCall = this.createQueuedCall();
        this.getProtocol().getInterceptorManager().fireSendRequestInterceptor(this.m_clientInterceptors, objectOutputStream, command, queuedCall.id);
        return queuedCall;
    }
    
    /**
     * Post-increment, so after a reset the first call gets id 0, the next 1, and so on.
     */
    private RMICall createQueuedCall() {
        synchronized (this.m_callQueue) {
            return this.m_callQueue.createCall(this.currentCommandID++);
        }
    }
    
    /**
     * Opens the transport on first use, logging in with the stored credentials and the context's
     * domain, then launches this connection on the server's connection thread pool. It returns
     * true only when this call made the connection. Every failure disconnects first.
     * Authentication errors are rethrown as they are, a failed login becomes a plain IOException
     * with its message, and other IO errors are rethrown.
     */
    synchronized boolean connect() throws IOException, AuthenticationException {
        final boolean newConnection = !this.m_transport.isConnected();
        if (newConnection) {
            try {
                this.m_transport.connectToServer(this, this.getProtocol(), this.username, this.password, this.m_context.domain);
            }
            catch (AuthenticationException e) {
                this.disconnect(new StringBuffer().append("Login failed ").append(e.getMessage()).toString(), true);
                throw e;
            }
            catch (RMILoginFailedException e) {
                this.disconnect("", true);
                throw new IOException(e.getMessage());
            }
            catch (IOException e) {
                this.disconnect(new StringBuffer().append("Exception caught during connectToServer(); ").append(e).toString(), true);
                throw e;
            }
            this.getServer().getConnectionThreadPool().launch(this);
        }
        return newConnection;
    }
    
    /**
     * Null-safe close used by the finally block of getServers.
     */
    private static void closeSocket(final Socket socket) throws IOException {
        if (null != socket) {
            if (RMIClientConnection.m_logger.isLoggable(Level.FINEST)) {
                RMIClientConnection.m_logger.log(Level.FINEST, "closing socket {0}", socket.toString());
            }
            socket.close();
        }
    }
    
    /**
     * Runs the security assertion first, which may throw. It then opens a plain socket, or an SSL
     * one from the "rmi" factory when isPortSsl is set, and turns on TCP_NODELAY so small request
     * messages are sent without Nagle delay.
     */
    public static Socket createSocket(final InetAddress inetAddress, final int port, final boolean isPortSsl) throws IOException {
        OC4JSecurity.assertIsSafe();
        final Socket socket;
        if (isPortSsl) {
            socket = createSecureSocket(inetAddress, port);
            if (RMIClientConnection.m_logger.isLoggable(Level.FINEST)) {
                RMIClientConnection.m_logger.log(Level.FINEST, "createSocket created secure socket {0}", socket.toString());
            }
        }
        else {
            socket = new Socket(inetAddress, port);
            if (RMIClientConnection.m_logger.isLoggable(Level.FINEST)) {
                RMIClientConnection.m_logger.log(Level.FINEST, "createSocket created socket {0}", socket.toString());
            }
        }
        if (socket != null) {
            socket.setTcpNoDelay(true);
        }
        return socket;
    }
    
    /**
     * Any failure, checked or not, is logged and rethrown as an IOException carrying only the
     * original message.
     */
    private static Socket createSecureSocket(final InetAddress inetAddress, final int port) throws IOException {
        final OC4JSSLSocketFactory factory = OC4JSSLSocketFactory.getDefault("rmi");
        try {
            final Socket socket = factory.createSocket(inetAddress, port);
            socket.setTcpNoDelay(true);
            return socket;
        }
        catch (Exception e) {
            RMIClientConnection.m_logger.throwing(((RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection == null) ? (RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection = class$("com.dorbevel.server.rmi.RMIConnection")) : RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection).toString(), "createSecureSocket", e);
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Asks the server at host and port which cluster servers are available for an application,
     * over a one-off socket that is always closed. The request is the cluster-availability
     * protocol byte, an empty UTF string and the application name, with null sent as empty. The
     * reply is read after skipping five bytes and two shorts that are not used: a compressed
     * count, then that many ServerIdentification records. A count of 3, for example, gives an
     * array of three. Any failure becomes an IOException with the original message.
     */
    static ServerIdentification[] getServers(final String host, final int port, final boolean isPortSsl, final String application) throws IOException {
        OC4JSecurity.assertIsSafe();
        ServerIdentification[] identifications = null;
        Socket socket = null;
        try {
            socket = createSocket(InetAddress.getByName(host), port, isPortSsl);
            final OutputStream outputStream = socket.getOutputStream();
            outputStream.write(PROTOCOL_CLUSTERAVAILABILITYLOOKUP);
            IOUtils.writeUTF(outputStream, "");
            IOUtils.writeUTF(outputStream, (application == null) ? "" : application);
            outputStream.flush();
            final InputStream inputStream = socket.getInputStream();
            inputStream.skip(5L);
            IOUtils.readShort(inputStream);
            IOUtils.readShort(inputStream);
            final int count = IOUtils.readCompressedInt(inputStream);
            identifications = new ServerIdentification[count];
            for (int i = 0; i < count; ++i) {
                identifications[i] = ServerIdentification.read(inputStream);
            }
        }
        catch (Exception e) {
            RMIClientConnection.m_logger.throwing(((RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection == null) ? (RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection = class$("com.dorbevel.server.rmi.RMIConnection")) : RMIClientConnection.class$com$dorbevel$server$rmi$RMIConnection).toString(), "getServers", e);
            throw new IOException(e.getMessage());
        }
        finally {
            closeSocket(socket);
        }
        return identifications;
    }
    
    /**
     * Blocks without a timeout until dispatchResponse marks the call as responded; the loop also
     * guards against spurious wakeups. The reply or exception interceptors then run on the waiting
     * thread. An interrupt disconnects the connection and is reported as an IOException with the
     * disconnect message.
     */
    void waitForResponseFromServer(final RMICall rmiCall) throws IOException, RMIInterceptorException {
        try {
            synchronized (rmiCall) {
                while (!rmiCall.responded) {
                    rmiCall.wait();
                }
            }
            this.makeInterceptorReplyNotifications(rmiCall);
        }
        catch (InterruptedException e) {
            this.disconnect(new StringBuffer().append("Interrupted: ").append(e.getMessage()).toString(), true);
            throw new IOException(new StringBuffer().append("Disconnected: ").append(this.getRmiTransport().getDisconnectMessage()).toString());
        }
    }
    
    /**
     * Picks between the two interceptor notifications using the flag that the read-reply
     * interceptor set in dispatchResponse.
     */
    private void makeInterceptorReplyNotifications(final RMICall rmiCall) throws IOException, RMIInterceptorException {
        if (rmiCall.systemExceptionOccurred) {
            this.getProtocol().getInterceptorManager().fireReceiveExceptionInterceptor(this.m_clientInterceptors, rmiCall.id, rmiCall.getException());
        }
        else {
            this.getProtocol().getInterceptorManager().fireReceiveReplyInterceptor(this.m_clientInterceptors, rmiCall.id);
        }
    }
    
    /**
     * Bind and unbind replies carry no value. An exception status records a remote exception with
     * the server's message, and a not-allowed or forbidden status records a NoPermissionException.
     * Any other status counts as success.
     */
    private void handleJndiVoidResponse(final int status, final RMICall rmiCall, final ObjectInputStream objectInputStream) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            rmiCall.recordServerException(new OracleRemoteException(objectInputStream.readUTF()));
        }
        else if (status == MESSAGE_NOT_ALLOWED || status == MESSAGE_FORBIDDEN) {
            rmiCall.recordServerException(new NoPermissionException(objectInputStream.readUTF()));
        }
    }
    
    /**
     * Any status other than list-OK becomes a NamingException with the server's message. Other IO
     * errors during readObject propagate to dispatchResponse, which records them.
     */
    private void handleListContextResponse(final int status, final RMICall rmiCall, final ObjectInputStream objectInputStream) throws IOException {
        if (status != MESSAGE_LIST_OK) {
            rmiCall.recordServerException(new NamingException(objectInputStream.readUTF()));
        }
        else {
            try {
                rmiCall.response = objectInputStream.readObject();
            }
            catch (ClassNotFoundException e) {
                rmiCall.recordClientException(e);
            }
            catch (NotSerializableException e) {
                rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("Not serializable: ").append(e.getMessage()).toString()));
            }
        }
    }
    
    /**
     * Decodes a lookup reply. Before a found object is read, the stream's class loader is switched
     * to the RMIClassLoader for the call's loader so that remote classes can be resolved. A found
     * null is replaced by RMI_NULL_BINDING because a plain null response already means not found.
     * Statuses not listed here leave the response null.
     */
    private void handleLookupResponse(final int status, final RMICall rmiCall, final ClassLoaderObjectInputStream classLoaderObjectInputStream) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            rmiCall.recordServerException(new OracleRemoteException(classLoaderObjectInputStream.readUTF()));
        }
        else if (status == MESSAGE_NOT_ALLOWED || status == MESSAGE_FORBIDDEN) {
            rmiCall.recordServerException(new NoPermissionException(classLoaderObjectInputStream.readUTF()));
        }
        else if (status == MESSAGE_OBJECT_NOT_FOUND) {
            rmiCall.response = null;
        }
        else if (status == MESSAGE_OBJECT_FOUND) {
            try {
                classLoaderObjectInputStream.setClassLoader(this.getRMIClassLoader(rmiCall.getClassLoader()));
                if ((rmiCall.response = classLoaderObjectInputStream.readObject()) == null) {
                    rmiCall.response = RMIClientConnection.RMI_NULL_BINDING;
                }
            }
            catch (ClassNotFoundException e) {
                rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("ClassNotFoundException: ").append(e.getMessage()).toString()));
            }
            catch (IOException e) {
                rmiCall.recordClientException(e);
                throw e;
            }
        }
    }
    
    /**
     * The returned value is read using the return type stored at send time. InvalidClassException
     * and NotSerializableException, both caught before ObjectStreamException, are recorded as
     * UnmarshalException and the connection is kept. Other stream errors and missing classes are
     * recorded and also disconnect. An exception status reads a Throwable and records it as the
     * application's exception. Any other status is recorded as a failure naming it, for example
     * "Invalid return command: 7".
     */
    private void handleMethodInvocationResponse(final int status, final ClassLoaderObjectInputStream classLoaderObjectInputStream, final RMICall rmiCall) throws IOException {
        if (status == MESSAGE_INVOCATION_OK) {
            try {
                classLoaderObjectInputStream.setClassLoader(this.getRMIClassLoader(rmiCall.getClassLoader()));
                rmiCall.response = this.getProtocol().readValue(rmiCall.type, classLoaderObjectInputStream);
            }
            catch (InvalidClassException e) {
                rmiCall.recordClientException(new UnmarshalException(new StringBuffer().append("Error deserializing return-value: ").append(e).toString()));
            }
            catch (NotSerializableException e) {
                rmiCall.recordClientException(new UnmarshalException(new StringBuffer().append("Error deserializing return-value: ").append(e).toString()));
            }
            catch (ObjectStreamException e) {
                rmiCall.recordClientException(new UnmarshalException(new StringBuffer().append("Error deserializing return-value: ").append(e.getMessage()).toString(), e));
                this.disconnect(new StringBuffer().append("Error deserializing return-value: ").append(e.getMessage()).toString(), false);
            }
            catch (ClassNotFoundException e) {
                rmiCall.recordClientException(new UnmarshalException(new StringBuffer().append("Error deserializing return-value: ").append(e.getMessage()).toString(), e));
                this.disconnect(new StringBuffer().append("Error deserializing return-value: ").append(e.getMessage()).toString(), false);
            }
        }
        else if (status == MESSAGE_EXCEPTION) {
            try {
                classLoaderObjectInputStream.setClassLoader(this.getRMIClassLoader(rmiCall.getClassLoader()));
                final Throwable t = (Throwable)classLoaderObjectInputStream.readObject();
                rmiCall.recordApplicationException(t);
                // Remote exceptions of this type are annotated by the transport before the waiting
                // caller sees them.
                if (t instanceof OracleRemoteException) {
                    this.getRmiTransport().annotateException((OracleRemoteException)t);
                }
            }
            catch (ClassNotFoundException e) {
                rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("Class not found: ").append(e.getMessage()).toString(), e));
            }
            catch (NotSerializableException e) {
                rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("Error marshalling objects: ").append(e).toString(), e));
            }
            catch (ObjectStreamException e) {
                rmiCall.recordClientException(new UnmarshalException(new StringBuffer().append("Error deserializing exception-value: ").append(e.getMessage()).toString(), e));
            }
            catch (IOException e) {
                rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("Error reading exception: ").append(e).toString(), e));
            }
        }
        else {
            rmiCall.recordClientException(new OracleRemoteException(new StringBuffer().append("Method invocation failed (Invalid return command: ").append(status).append(")").toString()));
        }
    }
    
    /**
     * Status 0 means the class was not found and leaves the response null. Otherwise the reply
     * holds the last-modified time and a compressed length. A length of 3 reads exactly 3 bytes,
     * and a negative length yields RemoteData with null bytes.
     */
    private void handleGetClassDataResponse(final int status, final ClassLoaderObjectInputStream classLoaderObjectInputStream, final RMICall rmiCall) throws IOException {
        final boolean found = status != 0;
        if (found) {
            final long lastModified = classLoaderObjectInputStream.readLong();
            final int length = IOUtils.readCompressedInt(classLoaderObjectInputStream);
            byte[] data = null;
            if (length >= 0) {
                data = new byte[length];
                classLoaderObjectInputStream.readFully(data);
            }
            rmiCall.response = new RemoteData(data, lastModified);
        }
    }
    
    /**
     * Consumes the rest of the release reply and runs the reply interceptors here on the receiving
     * thread: before rethrowing on failure, and afterwards on success. An interceptor failure is
     * rethrown as OracleRemoteException with the interceptor's cause.
     */
    private void handleReleaseObjectResponse(final int status, final ClassLoaderObjectInputStream classLoaderObjectInputStream, final RMICall rmiCall) throws IOException {
        try {
            try {
                this.read7byteLong(status, classLoaderObjectInputStream);
            }
            catch (IOException e) {
                rmiCall.recordClientException(e);
                throw e;
            }
        }
        catch (Throwable e) {
            try {
                this.makeInterceptorReplyNotifications(rmiCall);
            }
            catch (RMIInterceptorException e1) {
                throw new OracleRemoteException("Exception during client interceptor processing", e1.getCause());
            }
            throw e;
        }
        try {
            this.makeInterceptorReplyNotifications(rmiCall);
        }
        catch (RMIInterceptorException e) {
            throw new OracleRemoteException("Exception during client interceptor processing", e.getCause());
        }
    }
    
    /**
     * Reads seven more bytes after the status, masking each read to the range 0 to 255. Its only
     * caller discards the result.
     */
    private long read7byteLong(final int startByte, final ClassLoaderObjectInputStream classLoaderObjectInputStream) throws IOException {
        long result = startByte;
        for (int i = 0; i < 7; ++i) {
            final long aByte = classLoaderObjectInputStream.read() & 0xFFL;
            result <<= (int) (8L + aByte);
        }
        return result;
    }
    
    /**
     * Disconnecting on interrupt is allowed only when no proxy from getBoundObject is still
     * counted and no call is waiting for a reply.
     */
    protected boolean isDisconnectOnInterrupt() {
        return this.lockedRemoteObjects == 0 && this.m_callQueue.isEmpty();
    }
    
    /**
     * Same transport as getRmiTransport, typed for the base class.
     */
    protected RmiTransport getTransport() {
        return this.m_transport;
    }
    
    /**
     * If the status is an exception, a server IOException with its message is recorded and logged
     * first. An RMIConnectionException with code 1 is then always recorded, and every pending call
     * is aborted.
     */
    private void handleFailoverResponse(final int status, final RMICall rmiCall, final ClassLoaderObjectInputStream classLoaderObjectInputStream) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            rmiCall.recordServerException(new IOException(classLoaderObjectInputStream.readUTF()));
        }
        if (rmiCall.getException() != null) {
            RMIClientConnection.m_logger.log(Level.FINE, "Handling failover: {0}", rmiCall.getException().getMessage());
        }
        rmiCall.recordClientException(new RMIConnectionException("Failing over.", 1));
        this.failoverPendingCalls();
    }
    
    /**
     * After aborting, command ids restart at 0, as they do after a reset.
     */
    private void failoverPendingCalls() {
        this.m_callQueue.abortPendingCalls();
        this.currentCommandID = 0;
    }
    
    /**
     * True only when the transport, the credentials and the context all match this connection.
     */
    boolean isMatchingConnection(final ClientRmiTransport transport, final String username, final String password, final RMIContext context) {
        return transport.equals(this.getRmiTransport()) && this.hasCredentials(username, password) && this.m_context.equals(context);
    }
    
    /**
     * A connection without a context handles none.
     */
    boolean handlesContext(final RMIContext context) {
        return this.m_context != null && this.m_context.equals(context);
    }
    
    /**
     * Builds the local proxy for a remote object. A negative type means the interface names are
     * not registered yet; the type cache assigns an index that is stored back, so later uses of
     * the same ObjectInfo reuse it. Each proxy built raises lockedRemoteObjects by one, and
     * sendQueuedReleaseRequests lowers it again. Any failure is wrapped in OracleRemoteException.
     */
    Object getBoundObject(final ObjectInfo objectInfo, final ClassLoader classLoader) throws IOException {
        if (objectInfo.type < 0) {
            objectInfo.type = this.m_typeCache.addReceivedType(objectInfo.interfaceNames);
        }
        final RMIInterfaceType cachedType = this.m_typeCache.getCachedType(objectInfo.type, classLoader);
        try {
            final RemoteInvocationHandler remoteInvocationHandler = objectInfo.createRemoteInvocationHandler(this, this.m_context);
            remoteInvocationHandler.setHandlerInfo(objectInfo, cachedType);
            ++this.lockedRemoteObjects;
            return remoteInvocationHandler.getObject();
        }
        catch (Throwable t) {
            throw new OracleRemoteException(new StringBuffer().append("Unable to instantiate proxy object: ").append(t.getMessage()).toString(), t);
        }
    }
    
    /**
     * Returns the RMIClassLoader cached for a caller's loader while its weak reference is still
     * set. Otherwise it creates one, building the helper class loader connection on first need,
     * and caches it. The weak reference lets an unused RMIClassLoader be collected, after which
     * the next call builds a new one.
     */
    RMIClassLoader getRMIClassLoader(final ClassLoader classLoader) {
        final WeakReference weakReference = (WeakReference)this.m_rmiClassLoaders.get(classLoader);
        if (weakReference != null && weakReference.get() != null) {
            return (RMIClassLoader)weakReference.get();
        }
        if (this.m_classLoaderConnection == null) {
            this.m_classLoaderConnection = new RMIClientConnection(this);
        }
        final RMIClassLoader rmiClassLoader = this.createRMIClassLoader(classLoader, this.m_classLoaderConnection, this.m_context);
        this.m_rmiClassLoaders.put(classLoader, new WeakReference(rmiClassLoader));
        return rmiClassLoader;
    }
    
    /**
     * With a security manager installed, the loader is created inside doPrivileged. The permission
     * to create a class loader is then checked against this code rather than against the callers
     * on the stack.
     */
    private RMIClassLoader createRMIClassLoader(final ClassLoader classLoader, final RMIClientConnection rmiClientConnection, final RMIClientContext rmiClientContext) {
        if (System.getSecurityManager() == null) {
            return new RMIClassLoader(classLoader, rmiClientConnection, rmiClientContext);
        }
        return (RMIClassLoader)AccessController.doPrivileged((PrivilegedAction<Object>)new PrivilegedAction() {
            public Object run() {
                return new RMIClassLoader(classLoader, rmiClientConnection, rmiClientContext);
            }
        });
    }
    
    /**
     * Incoming messages are read as one continuous stream from the transport.
     */
    protected RmiCommandSource.MessageIn receiveInputMessage() throws IOException {
        return this.getTransport().createContinuousMessageIn(this);
    }
    
    /**
     * Loads a class by name for the cached Class fields, turning ClassNotFoundException into
     * NoClassDefFoundError with the original as cause.
     */
    static Class class$(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    static {
        // The default timeout is read once, when the class is initialised.
        RMIClientConnection.GLOBAL_TIMEOUT = RMIProperties.getRmiClientConnectionTimeout();
        // A plain new Object, so callers can test for the sentinel with ==.
        RMI_NULL_BINDING = new Object();
    }
}
