/*
 * Keeps the client side of remote naming: a shared, shuffled list of connections to remote
 * servers, plus a cache of naming contexts keyed by provider URL, principal and credentials. For
 * lookup, bind, rebind, unbind, rename, list and authenticate, a strategy first picks the
 * connections that serve the context and carry the current principal and credential, and those
 * connections are then called in list order. Changes to the shared list are made while holding the
 * list itself as a lock. The context cache is guarded by this object's monitor. Both thread pool
 * accessors return one pool shared by all instances and built lazily under its own lock.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.Server;
import com.dorbevel.server.SubjectPropagationInterceptor;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.ThreadPool;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

import oracle.j2ee.naming.SecurityContextHelper;
import oracle.j2ee.rmi.RMIMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.OracleRemoteException;
import oracle.oc4j.rmi.interceptors.IdentityPropagationInterceptor;
import oracle.oc4j.security.OC4JSecurity;

/**
 * RMIClient is a client container that holds connections to one or more
 * remote RMI servers and the naming contexts that use them.
 */
public class RMIClient extends Server {
	public static final int DEFAULT_PORT = 23791;

	public static final int DEFAULT_SSL_PORT = 23943;

	/**
	 * Process-wide client created lazily by getInstance. initializeInterceptors also reads it to
	 * decide which interceptors to register.
	 */
	static RMIClient instance;

	/**
	 * Guards the lazy creation of localThreadPool, so concurrent callers of getLocalThreadPool
	 * receive one shared, initialized pool.
	 */
	private static final Object localThreadPoolLockObject = new Object();

	private static ThreadPool localThreadPool = null;

	// List of Connection objects for connecting to different RMIServer
	// instances.
	private List remoteServerConnections;

	/**
	 * Holds the interceptors registered at construction and any added by initializeInterceptors.
	 */
	RMIInterceptorManagerImpl interceptorManager;

	static Class rmiClientClass;

	/**
	 * On first use the class is resolved by name and cached in rmiClientClass, and the logger is
	 * named after that class.
	 */
	private static Logger m_logger = TraceLogger
			.getLogger(rmiClientClass == null ? rmiClientClass = loadClass("com.dorbevel.server.rmi.RMIClient")
					: rmiClientClass);

	// Contexts associated with this instance
	private Map contexts;

	/**
	 * Supplies the current principal and credential used for matching, and decides which matching
	 * strategy is built.
	 */
	private final SecurityContextHelper m_securityContextHelper;
	
	/**
	 * Built on the first call to getMatchingConnectionsStrategy and kept for the life of this
	 * client.
	 */
	private GetMatchingConnectionsStrategy matchingConnectionsStrategyImpl = null;
	
	protected static final RMIInterceptor[] NO_INTERCEPTORS = new RMIInterceptor[0];
	
	protected static final String RMI_CLIENT_THREADGROUP_NAME = "RMIClientConnectionThreadGroup";

	/**
	 * Parameterless Constructor. Creates a client with the default client
	 * interceptors.
	 */
	public RMIClient() {
		this(getClientInterceptors(), SecurityContextHelper.getInstance());
	}

	protected RMIClient(RMIInterceptor[] rmiInterceptors) {
		this(rmiInterceptors, SecurityContextHelper.getInstance());
	}

	RMIClient(SecurityContextHelper securityContextHelper) {
		this(getClientInterceptors(), securityContextHelper);
	}

	/**
	 * Every other constructor ends up here. Interceptors are registered in array order, so the
	 * order given by getClientInterceptors is the order the manager receives them.
	 */
	private RMIClient(RMIInterceptor[] interceptors,
			SecurityContextHelper securityContextHelper) {

		this.remoteServerConnections = new ArrayList();

		this.interceptorManager = new RMIInterceptorManagerImpl();

		this.contexts = new HashMap();

		for (int i = 0; i < interceptors.length; i++) {
			this.interceptorManager.registerInterceptor(interceptors[i]);
		}

		this.m_securityContextHelper = securityContextHelper;
	}

	/**
	 * Builds new interceptor objects on each call, so clients created from it do not share
	 * interceptor instances.
	 */
	protected static RMIInterceptor[] getClientInterceptors() {
		return new RMIInterceptor[] {
				// identity propagation is registered before subject
				// propagation.
				new IdentityPropagationInterceptor(),
				new SubjectPropagationInterceptor(), };
	}

	/**
	 * Disconnects and drops each shared connection that handles the given context. It uses the
	 * iterator's remove so the list can shrink during the loop, all under the list's lock.
	 */
	public void closeContext(RMIContext c, String reason) {
		synchronized (this.remoteServerConnections) {
			Iterator it = this.remoteServerConnections.iterator();

			while (it.hasNext()) {
				RMIClientConnection rc = (RMIClientConnection) it.next();

				if (!rc.handlesContext(c)) {
					continue;
				}

				rc.disconnect(reason, false);
				it.remove();
			}
		}
	}

	/**
	 * Evicts the cached context whose key matches this context's environment, then detaches the
	 * context from each connection the strategy returns. If reading the environment fails, the
	 * error is only logged and nothing is removed.
	 */
	public void removeContext(RMIClientContext clientContext) {
		try {
			Hashtable env = clientContext.getEnvironment();
			ContextKey ck = new ContextKey(env);
			// remove it also from the cached contexts
			synchronized (this) {
				// The cache is guarded by this client's monitor, the same lock held by getContext
				// and isContextSupported.
				this.contexts.remove(ck);
			}

			List listOfConnections = this.getMatchingConnections(clientContext);
			removeContextAssociation(clientContext, listOfConnections);
		} catch (NamingException ne) {
			m_logger.log(Level.FINE,
					"removeContext: Error while trying to get context environment", ne); //$NON-NLS-1$
		}
	}

	/**
	 * Only detaches the context; the connections stay in the shared list and stay open.
	 */
	void removeContextAssociation(RMIClientContext clientContext,
			List listOfConnections) {
		Iterator it = listOfConnections.iterator();

		while (it.hasNext()) {
			RMIClientConnection conn = (RMIClientConnection) it.next();
			conn.removeAssociatedContext(clientContext);
		}
	}

	/**
	 * With no process-wide instance yet, only a subject propagation interceptor is registered.
	 * Otherwise the instance's registered interceptors are copied into this manager.
	 */
	final void initializeInterceptors() {
		if (this.instance == null) {
			this.registerClientInterceptors();
		} else {
			this.interceptorManager
					.registerInterceptors(this.getInstanceInterceptors());
		}
	}

	private List getInstanceInterceptors() {
		return this.instance.getInterceptorManager()
				.getRegisteredInterceptors();
	}

	private void registerClientInterceptors() {
		// add the subject propagation interceptor.
		this.interceptorManager
				.registerInterceptor(new SubjectPropagationInterceptor());
	}

	public RMIInterceptorManagerImpl getInterceptorManager() {
		return this.interceptorManager;
	}

	/**
	 * Connections are disconnected and the shared list is cleared before the superclass teardown
	 * runs.
	 */
	public void destroy(String reason) {
		// shut down all the remote server connections.
		disconnectRMIConnections(this.remoteServerConnections, reason);
		super.destroy(reason);
	}

	/**
	 * Disconnects each connection with the given reason and then empties the list, all while
	 * holding the list's lock. Without that lock, another thread could add or shuffle entries in
	 * between.
	 */
	protected final void disconnectRMIConnections(List connectionsList,
			String reason) {
		synchronized (connectionsList) {
			Iterator it = connectionsList.iterator();

			while (it.hasNext()) {
				((RMIConnection) it.next()).disconnect(reason, false);
			}

			connectionsList.clear();
		}
	}

	/**
	 * Removes con itself. Connections to one server are equal (RMIConnection.equals compares
	 * transports) whoever they log in as, so List.remove could drop another user's connection.
	 */
	public void removeConnection(RMIClientConnection con) {
		// Compares by identity under the list lock; if con is not present, the list is unchanged.
		synchronized (this.remoteServerConnections) {
			for (Iterator it = this.remoteServerConnections.iterator(); it.hasNext();)
				if (it.next() == con)
					it.remove();
		}
	}

	/**
	 * Binds on each matching connection in order and stops at the first failure. Naming errors are
	 * rethrown as they are, and any other throwable is wrapped in a NamingException that keeps the
	 * original as root cause. Connections earlier in the list keep the binding they already made.
	 */
	protected void bindInRemoteContexts(RMIContext context, String name,
			Object obj) throws NamingException {
		Iterator it = getMatchingConnections(context).iterator();

		while (it.hasNext()) {
			RMIClientConnection conn = (RMIClientConnection) it.next();

			try {
				conn.bind(context, name, obj);
			} catch (NamingException ne) {
				// Can't bind in the remote server.
				RMIMessages.infoRemoteBindFailed(name, obj, ne);

				throw ne;
			} catch (Throwable e) {
				RMIMessages.infoRemoteBindFailed(name, obj, e);
				NamingException ne = new NamingException("Unable to bind");
				ne.setRootCause(e);
				throw ne;
			}
		}
	}

	/**
	 * Returns a list of connections, applicable for this context.
	 * 
	 * @param context -
	 *            the context for which the connection list is to be constructed.
	 * @return - the list of connections.
	 */
	List getMatchingConnections(RMIContext context) {
		// Delegates to the strategy chosen on first use; see getMatchingConnectionsStrategy.
		return getMatchingConnectionsStrategy().getMatchingConnections(context);
	}
	
	/**
	 * Copies the shared list under its lock, then filters the copy without the lock. A connection
	 * is kept only if it handles the context and hasCredentials(username, password) is true. For
	 * example, with three shared connections, where one serves another context and one logs in as
	 * someone else, one remains. Callers get a private list they may iterate or change.
	 */
	private ArrayList buildListOfMatchingConnections(RMIContext clientContext, String username, String password) {
		ArrayList matchingConnections;
				
		synchronized (this.remoteServerConnections) {
			matchingConnections = new ArrayList(this.remoteServerConnections);
		}

		Iterator it = matchingConnections.iterator();

		while (it.hasNext()) {
			RMIClientConnection con = (RMIClientConnection) it.next();

			if (!con.handlesContext(clientContext)
					|| !con.hasCredentials(username, password)) {
				it.remove();
			}
		}
		return matchingConnections;
	}

	/**
	 * Unbinds on each matching connection in turn; the first exception stops the loop and
	 * propagates unchanged.
	 */
	protected void unbindFromRemoteContexts(RMIContext context, String name)
			throws IOException, NamingException {
		Iterator it = getMatchingConnections(context).iterator();

		while (it.hasNext()) {
			RMIClientConnection conn = (RMIClientConnection) it.next();
			conn.unbind(context, name);
		}
	}

	/**
	 * Randomizes the order in which later operations try connections; a list of zero or one entry
	 * is left alone.
	 */
	public void shuffleConnections() {
		if (this.remoteServerConnections == null) {
			return;
		}

		// list of RMIClientConnection objects
		synchronized (this.remoteServerConnections) {
			if (this.remoteServerConnections.size() > 1) {
				Collections.shuffle(this.remoteServerConnections);
			}
		}
	}

	/**
	 * Requires a non-null context and throws IllegalArgumentException otherwise.
	 */
	protected RMIClientConnection addNewConnection(
			ClientRmiTransport rmiTransport, String username, String password,
			RMIClientContext domain) {

		if (domain == null) {
			throw new IllegalArgumentException("domain was null");
		}

		RMIClientConnection rc = new RMIClientConnection(this, rmiTransport,
				username, password, domain);

		synchronized (this.remoteServerConnections) {
			this.remoteServerConnections.add(rc);

			// The whole list is reshuffled after the append, so the new connection is not
			// necessarily tried last.
			Collections.shuffle(this.remoteServerConnections);
		}

		return rc;
	}

	/**
	 * Reuses the first connection, in list order, that isMatchingConnection accepts and records
	 * the context on it; otherwise it creates one. The search and the creation share one hold of
	 * the list lock, so two threads asking with equal arguments cannot both create a connection.
	 */
	RMIClientConnection getConnection(ClientRmiTransport rmiTransport,
			String username, String password, RMIClientContext context) {

		synchronized (this.remoteServerConnections) {
			Iterator it = this.remoteServerConnections.iterator();

			while (it.hasNext()) {
				RMIClientConnection rc = (RMIClientConnection) it.next();

				if (rc.isMatchingConnection(rmiTransport, username, password,
						context)) {
					rc.addAssociatedContext(context);
					return rc;
				}
			}

			return addNewConnection(rmiTransport, username, password, context);
		}
	}

	/**
	 * Tries matching connections in order and returns the first non-null result. A failure is
	 * logged and remembered, and the next connection is tried; only the last failure is kept. If
	 * no connection matches, or all return null without failing, the result is null.
	 */
	Object lookup(RMIContext context, String name) throws java.rmi.RemoteException,
			NamingException {

		// shuffle the remote connections if the context asks for it
		if (context.needToShuffle()) {
			m_logger.log(Level.FINE, "Lookup: Shuffling connections: ", name); //$NON-NLS-1$
			shuffleConnections();
		}

		m_logger.log(Level.FINER, "Looking up ''{0}''", name); //$NON-NLS-1$

		Iterator it = getMatchingConnections(context).iterator();
		Exception ex = null;

		for (; it.hasNext();) {
			RMIClientConnection rc = (RMIClientConnection) it.next();

			try {
				Object obj = rc.lookup(context, name);

				if (obj != null) {
					return obj;
				}
			} catch (Throwable e) {
				// $JL-EXC$ .. dispatch errors; remember the last failure and
				// try the next connection.
				m_logger.log(Level.FINE, "Failed during lookup", e); //$NON-NLS-1$

				// Remote and security exceptions are kept as they are. I/O errors become a
				// CommunicationException with the original as cause. Authentication failures also
				// drop the connection. Anything else is wrapped in OracleRemoteException.
				if (e instanceof RemoteException) {
					ex = (RemoteException) e;
				} else if (e instanceof SecurityException) {
					ex = (SecurityException) e;
				} else if (e instanceof IOException) {
					CommunicationException ce = new CommunicationException(
							nonNullMessage(null, e));
					ce.initCause(e);
					ex = ce;
				} else if (e instanceof AuthenticationException) {
					// removeConnection drops the connection from the shared list by identity.
					// removeBadConnection then removes it from the iterated copy, a step
					// subclasses may override.
					removeConnection(rc);

					removeBadConnection(it); // template method

					ex = (AuthenticationException) e;
				} else {
					ex = new OracleRemoteException("Lookup error: " + e, e); //$NON-NLS-1$
				}
			}
		}

		// Rethrows the remembered failure by kind. A remembered AuthenticationException, being a
		// NamingException, is thrown wrapped in OracleRemoteException. A failure matched by none
		// of these branches goes to finerThrowable, and null is returned.
		if (ex != null) {
			if (ex instanceof RemoteException) {
				throw (RemoteException) ex;
			} else if (ex instanceof SecurityException) {
				throw (SecurityException) ex;
			} else if (ex instanceof CommunicationException) {
				throw (CommunicationException) ex;
			} else if (ex instanceof NamingException) {
				throw new OracleRemoteException("Lookup error: " + ex, ex); //$NON-NLS-1$
			}

			RMIMessages.finerThrowable(ex);
		}

		return null;
	}
	
	/**
	 * Returns the throwable's message when it has one, also appending it to sb if sb is given.
	 * Otherwise it builds text from a "<no message>" header (only when sb is null), then each
	 * stack frame on its own line, then, for a distinct cause, "caused by: " and the cause handled
	 * the same way. For example, a message-less IOException whose cause says "reset" yields the
	 * header, its frames, then "caused by: reset".
	 */
	static String nonNullMessage(StringBuffer sb, Throwable t){
		if(null != t.getMessage()){
			if(null != sb)
				sb.append(t.getMessage());
			return t.getMessage();
		}
		if(null == sb)
			sb = new StringBuffer("<no message>");
		StackTraceElement[] ste = t.getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			sb.append(ste[i].toString()).append("\n");
		}
		Throwable cause = t.getCause();
		if(null != cause && cause != t){
			sb.append("caused by: ");
			nonNullMessage(sb, cause);
		}
		return sb.toString();
	}

	/**
	 * Hook called during lookup with the iterator on the failed connection; by default it removes
	 * that entry from the iterated list.
	 */
	protected void removeBadConnection(Iterator it) {
		it.remove();
	}

	// Throws NamingException if user/password are incorrect
	void authenticate(RMIClientContext context, RMILocation location)
			throws NamingException, IOException {

		// Tries matching connections in order until a connect() returns true. A connection that
		// throws is dropped from the shared list, and its exception is rethrown only if it was the
		// last candidate. For example, with two connections where the first throws and the second
		// returns true, authentication succeeds.
		Iterator it = getMatchingConnections(context).iterator();
		boolean connected = false;

		for (; it.hasNext();) {
			RMIClientConnection rc = (RMIClientConnection) it.next();

			try {
				connected |= rc.connect();

				if (connected)
					break;
			} catch (Exception e) {
				// $JL-EXC$ - rethrown only when no connection is left to try.
				handleAuthenticateException(e, rc, it.hasNext());
			}
		}

		// Reached when nothing connected, including when nothing matched or every connect()
		// returned false.
		if (!connected) {
			authenticateOnNewConnection(context, location);
		}
	}

	/**
	 * Builds a connection from the location's transport and the context's user name and password;
	 * it never enters the shared list. After a successful connect it is disconnected at once. A
	 * false connect raises an IOException naming the location.
	 */
	void authenticateOnNewConnection(RMIClientContext context,
			RMILocation location) throws NamingException, IOException {
		// the temporary connection is not added to the
		// remoteServerConnections.
		RMIClientConnection connection = new RMIClientConnection(this, location
				.getTransport(), context.getUserName(),
				context.getPassword(), context);

		if (!connection.connect()) {
			throw new IOException("unable to connect to location " + location); //$NON-NLS-1$
		} else {
			// get rid of this connection resource.
			connection.disconnect("finished authentication", false);
		}
	}

	/**
	 * The failed connection is logged and dropped from the shared list in every case. For the last
	 * candidate, the exception is rethrown unchanged if it is a NamingException or IOException;
	 * anything else becomes a new IOException carrying only its message.
	 */
	private void handleAuthenticateException(Exception e,
			RMIClientConnection rc, boolean hasMoreToTry)
			throws NamingException, IOException {
		m_logger.log(Level.FINER, "authenticating failed on connection: ", rc); //$NON-NLS-1$
		removeConnection(rc);

		if (!hasMoreToTry) {
			// No more connections to try to connect to ...
			m_logger.log(Level.FINER, "no more connections to try!"); //$NON-NLS-1$

			if (e instanceof NamingException) {
				throw (NamingException) e;
			} else if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

	Map list(RMIContext context, String oldname, boolean relative)
			throws IOException, NamingException {

		m_logger.log(Level.FINER, "Listing ''{0}''", oldname); //$NON-NLS-1$

		// When the shared list is empty, or no connection matches this context, a
		// NotContextException is thrown.
		if (!this.remoteServerConnections.isEmpty()) {
			// Only the first matching connection is asked, and its listing is the result.
			Iterator it = getMatchingConnections(context).iterator();
			if (it.hasNext()) {
				RMIClientConnection rc = (RMIClientConnection) it.next();
				return rc.list(context, oldname, relative);
			}
		}
		throw new NotContextException("No such context"); //$NON-NLS-1$
	}

	/**
	 * Always true here, which makes rebind reject bindings that are not sent to remote contexts.
	 */
	boolean isClientInstance() {
		return true;
	}

	/**
	 * Both this and getConnectionThreadPool return the one pool shared across all clients.
	 */
	ThreadPool getThreadPool() {
		return getLocalThreadPool();
	}

	ThreadPool getConnectionThreadPool() {
		return getLocalThreadPool();
	}

	protected int getNumRemoteServerConnections() {
		synchronized (this.remoteServerConnections) {
			return this.remoteServerConnections.size();
		}
	}

	/**
	 * Creates the pool once, calls init on it, and only then stores it; reads and creation share
	 * localThreadPoolLockObject, so every caller sees the initialized pool. Its thread group sits
	 * directly under the topmost group.
	 */
	protected static ThreadPool getLocalThreadPool() {
		OC4JSecurity.assertIsSafe();
		synchronized (localThreadPoolLockObject) {
			if (localThreadPool == null) {
				localThreadPool = new ThreadPool(new ThreadGroup(
						getRootThreadGroup(), "RMIClientConnectionThreadGroup"), true); //$NON-NLS-1$

				localThreadPool.init();
			}

			return localThreadPool;
		}
	}

	/**
	 * Follows parent links from the current thread's group until a group with no parent is
	 * reached. The pool's group therefore does not depend on which caller's group created it
	 * first.
	 */
	private static ThreadGroup getRootThreadGroup() {
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		ThreadGroup ptg = tg.getParent();

		while (ptg != null) {
			tg = ptg;
			ptg = tg.getParent();
		}

		return tg;
	}

	/**
	 * The strategy is chosen once, from the helper's setting at the first call; later changes to
	 * that setting do not switch strategies.
	 */
	private GetMatchingConnectionsStrategy getMatchingConnectionsStrategy() {
		if (this.matchingConnectionsStrategyImpl == null) {
			if (m_securityContextHelper.isAssociateUserToThreadEnabled()) {
				// we behave differently according to the security helpers.
				matchingConnectionsStrategyImpl = new AssociateUserToThreadMatchingConnectionsStrategy();
			} else {
				matchingConnectionsStrategyImpl = new DefaultGetMatchingConnectionsStrategy();
			}
		}

		return this.matchingConnectionsStrategyImpl;
	}

	/**
	 * Delegates to the static lookup on RMIClientConnection.
	 */
	ServerIdentification[] getServers(String hostname, int port,
			boolean usesssl, String router) throws IOException {
		return RMIClientConnection
				.getServers(hostname, port, usesssl, router);
	}

	/**
	 * A client listens on no port, belongs to no application and treats no domain as undefined, so
	 * these checks answer false.
	 */
	boolean isListeningToPort(int port) {
		return false;
	}

	boolean isMatchingApplication(String applicationName) {
		return false;
	}

	protected boolean isUndefinedDomain(String domainName) {
		return false;
	}

	/**
	 * Lazily creates the process-wide client under the class lock, so concurrent callers receive
	 * the same instance.
	 */
	static synchronized RMIClient getInstance() {
		OC4JSecurity.assertIsSafe();
		if (instance == null)
			instance = new RMIClient();

		return instance;
	}

	/**
	 * The domain is resolved first, so conflicting domains fail before the cache is consulted. A
	 * cached context is reused only if checkServer succeeds. Otherwise a new one is created and
	 * stored under the same key, replacing the stale entry.
	 */
	protected synchronized RMIClientContext getContext(Map environment)
			throws NamingException {

		String domain = getDomain(environment);

		// Contexts are cached by provider URL, principal and credentials, so environments differing
		// just in other properties share one context.
		ContextKey ck = new ContextKey(environment);
		RMIClientContext context = (RMIClientContext) this.contexts.get(ck);

		if (context != null) {
			try {
				// throws NamingException if all remote connections are closed
				context.checkServer();
			} catch (NamingException e) {
				context = null;
				m_logger
						.log(Level.FINER,
								"server connections previously closed; creating new context"); //$NON-NLS-1$
			}
		}

		if (null == context) {
			context = createContext(domain, environment);
			this.contexts.put(ck, context);
		}

		return context;
	}

	/**
	 * True only for contexts held in the cache; contexts from createDedicatedContext or
	 * createRandomizeOnLookupContext are never cached here.
	 */
	protected synchronized boolean isContextSupported(RMIClientContext context) {
		return this.contexts.containsValue(context);
	}

	/**
	 * Returns a new context, not cached, whose lookups reshuffle the shared list before each call.
	 */
	RMIClientContext createRandomizeOnLookupContext(Map environment)
			throws NamingException {
		return new RandomizeOnLookupClientContext(this, getDomain(environment),
				environment);
	}

	/**
	 * Always throws, so a client cannot use a local provider URL.
	 */
	RMIClientContext createLocalClientContext(Map environment)
			throws NamingException {
		throw new NamingException(
				"Local provider URLs are not supported from a remote client"); //$NON-NLS-1$
	}

	/**
	 * Shuffles once, then builds a fresh context that is not added to the cache.
	 */
	RMIClientContext createDedicatedContext(Map environment)
			throws NamingException {

		// Dedicated connection, shuffle and return
		synchronized (this.remoteServerConnections) {
			Collections.shuffle(this.remoteServerConnections);
		}

		return createContext(getDomain(environment), environment);
	}

	/**
	 * Factory hook used by getContext and createDedicatedContext; subclasses can return their own
	 * context type.
	 */
	protected RMIClientContext createContext(String domain, Map environment) {
		return new RMIClientContext(this, domain, environment);
	}

	/**
	 * Checks for an existing binding with a full lookup across matching connections; failures from
	 * that lookup propagate instead of being treated as absent.
	 */
	void bind(RMIContext context, String name, RMIBinding binding)
			throws RemoteException, AlreadyBoundException, NamingException {

		if (lookup(context, name) != null) {
			throw new AlreadyBoundException("Error binding object at '" + name
					+ "', object already present, use rebind() instead");
		} else {
			rebind(context, name, binding);
		}
	}

	/**
	 * Only distributable bindings are sent, by binding their remoteable value on each matching
	 * connection. A non-distributable binding is rejected because isClientInstance returns true; a
	 * subclass returning false would make this a no-op.
	 */
	void rebind(RMIContext context, String name, RMIBinding binding)
			throws RemoteException, NamingException {

		if (binding.isDistributeToRemoteContexts()) {

			Object remoteableObject = binding.getRemoteableValue();

			bindInRemoteContexts(context, name, remoteableObject);
		} else if (isClientInstance()) {
			// on the client side, binding something that is not
			// distributed to the remote contexts is unsupported.
			throw new NamingException(
					"Clients may only bind values that can be sent to the server."); //$NON-NLS-1$
		}
	}

	/**
	 * binding is a flag value tested by RMIBinding.isDistributeToRemoteContexts; when the flag is
	 * not set, nothing happens.
	 */
	void unbind(RMIContext context, String oldname, int binding)
			throws IOException, NamingException {
		// only unbind remotely when the distribution flag asks for it.
		if (RMIBinding.isDistributeToRemoteContexts(binding)) {
			unbindFromRemoteContexts(context, oldname);
		}
	}

	/**
	 * Binds under the new name before unbinding the old one, so if the bind fails the old name is
	 * left in place. Non-distributable bindings are ignored.
	 */
	void rename(RMIContext rmiContext, String oldname, String newname,
			RMIBinding binding, boolean relative) throws IOException,
			NamingException {

		if (binding.isDistributeToRemoteContexts()) {

			Object remoteableObject = binding.getRemoteableValue();

			bindInRemoteContexts(rmiContext, newname, remoteableObject);
			unbindFromRemoteContexts(rmiContext, oldname);
		}
	}

	/**
	 * Every location in the provider URL must report the same application, and null matches only
	 * null. Two locations both reporting "app" return "app"; one reporting null and one "app"
	 * throw NamingException. A null application is returned as the empty string.
	 */
	static String getDomain(Map environment) throws NamingException {
		RMILocation[] locations = getLocations((String) environment
				.get(javax.naming.Context.PROVIDER_URL));

		String domain = locations[0].getApplication();

		for (int i = 0; i < locations.length; i++) {
			RMILocation loc = locations[i];

			if (!equals(domain, loc.getApplication())) {
				throw new NamingException(
						"Multiple conflicting domains specified"); //$NON-NLS-1$
			}
		}

		return domain == null ? "" : domain; //$NON-NLS-1$
	}

	/**
	 * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
	 */
	private static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Splits on commas, and StringTokenizer skips empty tokens, so "x,,y" gives two locations. A
	 * NamingException from parsing any token propagates.
	 */
	static RMILocation[] getLocations(String jndiIccUrl)
			throws NamingException {

		OC4JSecurity.assertIsSafe();
		StringTokenizer st = new StringTokenizer(jndiIccUrl, ","); //$NON-NLS-1$
		ArrayList list = new ArrayList();

		while (st.hasMoreTokens()) {
			String locationURL = st.nextToken();

			list.add(RMILocation.createRMILocation(locationURL));
		}

		return (RMILocation[]) list.toArray(new RMILocation[list.size()]);
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that keeps the original exception as
	 * cause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}

	/**
	 * Reads the context's principal and credential from the helper and filters the shared list
	 * against them. An empty result means no connection both serves the context and uses those
	 * credentials.
	 */
	private class DefaultGetMatchingConnectionsStrategy implements GetMatchingConnectionsStrategy{
		public List getMatchingConnections(RMIContext clientContext) {
			String username = m_securityContextHelper.getCurrentPrincipal(clientContext);
			String password = m_securityContextHelper.getCurrentCredential(clientContext);

			// The guard skips building the argument array when FINE logging is off.
			if (m_logger.isLoggable(Level.FINE)) {
				m_logger.log(Level.FINE, "Requiring username: {0} domain: {1}",
						new String[] {username, clientContext.getName()});
			}
			
			List usableConnections = buildListOfMatchingConnections(clientContext, 
					username, password);

			return usableConnections;			
		}
		
	}
	
	/**
	 * When the plain match is empty, this strategy establishes remote connections and then matches
	 * again. Non-RMIClientContext contexts and failures to establish connections both yield an
	 * empty immutable list.
	 */
	private class AssociateUserToThreadMatchingConnectionsStrategy extends DefaultGetMatchingConnectionsStrategy {
		public List getMatchingConnections(RMIContext clientContext) {
			// Read before the fallback so the second match uses the same principal and credential
			// as the first.
			String username = m_securityContextHelper.getCurrentPrincipal(clientContext);
			String password = m_securityContextHelper.getCurrentCredential(clientContext);

			List matchingConnections = super.getMatchingConnections(clientContext);
			if (matchingConnections.size() > 0) {
				return matchingConnections;
			}

			try {
				// no matching connection yet: establish the remote
				// connections and match again.
				if (clientContext instanceof RMIClientContext) {
					RMIClientContext rmiClientContext = (RMIClientContext) clientContext;
					rmiClientContext.establishRemoteConnections();					
					return buildListOfMatchingConnections(clientContext, 
							username, password);					
				}
			} catch (NamingException ne) {
				// $JL-EXC$
				// establishRemoteConnections() fails if no remote connections
				// can be established; return empty connections then.
				return Collections.EMPTY_LIST;
			}

			return Collections.EMPTY_LIST;
		}		
	}
	
	interface GetMatchingConnectionsStrategy {
		List getMatchingConnections(RMIContext clientContext);
	}

	/**
	 * Cache key over provider URL, principal and credential, each compared with null-tolerant
	 * equality. Equality also requires the exact same class.
	 */
	private static class ContextKey {
		private String m_url;

		private String m_user;

		private String m_password;

		ContextKey(Map environment) {
			m_url = (String) environment.get(javax.naming.Context.PROVIDER_URL);
			m_user = (String) environment
					.get(javax.naming.Context.SECURITY_PRINCIPAL);
			m_password = (String) environment
					.get(javax.naming.Context.SECURITY_CREDENTIALS);
		}

		public boolean equals(Object obj) {
			return obj != null && getClass().equals(obj.getClass())
					&& equals((ContextKey) obj);
		}

		private boolean equals(ContextKey obj) {
			return equals(m_url, obj.m_url) && equals(m_user, obj.m_user)
					&& equals(m_password, obj.m_password);
		}

		private boolean equals(Object lhs, Object rhs) {
			return (lhs == null) ? rhs == null : lhs.equals(rhs);
		}

		/**
		 * For example, a URL whose hashCode is 7, with no principal and no credential, hashes to 7
		 * + 0 + 0 = 7.
		 */
		public int hashCode() {
			// Adding the hashes keeps hashCode consistent with equals, where null counts as 0.
			return hashCode(m_url) + hashCode(m_user) + hashCode(m_password);
		}

		private int hashCode(Object obj) {
			return obj == null ? 0 : obj.hashCode();
		}
	}

	// package-private
	class RandomizeOnLookupClientContext extends RMIClientContext {
		public RandomizeOnLookupClientContext(RMIClient rmiClient,
				String domain, Map environment) {
			super(rmiClient, domain, environment);
		}

		// shuffle the remote connections before every lookup
		public Object lookup(String name) throws NamingException {
			// Shuffles under the enclosing client's list lock, the same lock its other reorders
			// use; the lookup itself runs after the lock is released.
			synchronized (remoteServerConnections) {
				Collections.shuffle(remoteServerConnections);
			}

			return super.lookup(name);
		}
	}
}
