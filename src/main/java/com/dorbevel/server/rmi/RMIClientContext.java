/*
 * Client-side naming context that resolves names through its manager and opens the server
 * connections named by the provider URL. establishRemoteConnections goes through the provider
 * URL's locations. It connects to each one directly or, for lookup URLs, through the servers a
 * lookup strategy returns. It then authenticates against the first location that worked, when
 * immediate authentication is configured. lookup answers empty names and context markers with a
 * SubContext, caches other results as RMIBinding objects, and maps the null-binding sentinel back
 * to null. close unregisters the context from the RMIClient it was built with.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.naming.SubContext;
import com.dorbevel.net.AddressContainer;
import com.dorbevel.server.cluster.ServerIdentification;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import oracle.j2ee.jndi.JndiMessages;
import oracle.j2ee.naming.SecurityContextHelper;
import oracle.j2ee.util.TraceLogger;

public class RMIClientContext extends RMIContext {
    /**
     * Shared by every instance and assigned once, during class initialisation, by the static block
     * below.
     */
    private static Logger m_logger;
    private RMIClient m_client;

    public RMIClientContext(RMIClient client, String providerUrl, Map aEnvParams) {
        this(client, providerUrl, aEnvParams, SecurityContextHelper.getInstance());
    }

    /**
     * Package-private so a caller can supply its own SecurityContextHelper; the public constructor
     * passes the shared instance.
     */
    RMIClientContext(RMIClient client, String providerUrl, Map aEnvParams,
                     SecurityContextHelper securityContextHelper) {
        super(client, providerUrl, aEnvParams, securityContextHelper);
        m_client = client;
    }

    @Override
    public Object lookup(String name) throws NamingException {
        try {
            // An empty name refers to this context itself, so it is answered with a SubContext
            // without any remote call.
            if (name.length() == 0) {
                return new SubContext(this, name);
            }

            Object value = getManager().lookup(this, name);

            // An unbound name comes back as null; a name bound to null arrives instead as the
            // RMI_NULL_BINDING sentinel handled below.
            if (value == null)
                throw new NameNotFoundException(name + " not found");

            // The "<context>" marker means the name is a subcontext; it is returned as a
            // SubContext and not cached.
            if ("<context>".equals(value))
                return new SubContext(this, name);
            RMIBinding binding = new RMIBinding(value, 3);
            // Cached before the sentinel check, so a null binding is cached too.
            putBinding(name, binding); // for caching

            if (isBoundNullValue(value)) {
                return null;
            } else {
                return binding.getValue(name, this, getEnvironment());
            }
        } catch (NamingException e) {
            m_logger.log(Level.FINER, "RMIContext remote lookup failed", e);
            throw e;
        } catch (RemoteException e) {
            m_logger.log(Level.FINER, "RMIContext remote lookup failed", e);
            NamingException ne = new NamingException(e.getMessage());

            if (e.detail != null) ne.setRootCause(e.detail);

            throw ne;
        }
    }

    public void close() throws NamingException {
        // The base context is closed first, and only then does the client drop this context.
        super.close();
        m_client.removeContext(this);
    }

    /**
     * Hash and equality both come from the context's attributes, which keeps them consistent in
     * hash-based collections.
     */
    public int hashCode() {
        return attributesHash();
    }


    public boolean equals(Object other) {
        return (other instanceof RMIClientContext) &&
               equalAttributes((RMIClientContext)other);
    }

    /**
     * Returns <code>true</code> if the object was
     * bound to the namespace as an <em>internal</em> null value.
     */
    private static boolean isBoundNullValue(Object object) {
        // Identity comparison: only the exact sentinel object counts, not an equal one.
        return (object == RMIClientConnection.RMI_NULL_BINDING);
    }


    @Override
    protected Map getListValues(String startContextName, AddressContainer addressContainer,
                                boolean shouldUseBindings) throws IOException, NamingException {
        // addressContainer is not used; listing is delegated to the manager from the given start
        // context.
        return getManager().list(this, startContextName, shouldUseBindings);
    }

    void establishLookupConnections(RMILocation location, RMIClient client, String name,
                                    String password) throws IOException {
        // determine the addresses of the OCs to use
        RmiServerLookupStrategy rsls = location.createLookupStrategy();
        ServerIdentification[] serverLookupURLServers =
                                                        rsls.getAvailableServers(client, location.getApplication());

        // try the locations we've been handed
        // try them all, the lookup from the lookup URL is successful as long as at least one server yields a connection
        boolean lookupURLServerFound = false;

        // There is no break after a success, so every server the strategy returns is tried. A null
        // connection counts as a miss. An IOException from getConnection ends the method at once.
        for (int i = 0; i < serverLookupURLServers.length; i++)
            if (null !=
                client.getConnection(location.getTransportForServer(serverLookupURLServers[i]), name,
                                     password, this))
                lookupURLServerFound = true;

        if (!lookupURLServerFound)
            throw new IOException("No servers found using " + rsls);

    }

    void establishRemoteConnections() throws NamingException {
        Hashtable env = getEnvironment();

        boolean foundAtLeastOneServer = false;

        // A missing or blank provider URL fails here with a NamingException, before any connection
        // is tried.
        RMILocation[] locs = RMIClient.getLocations(getProviderUrl(env));
        RMILocation location = null;

        for (int i = 0; i < locs.length; i++) {
            // Principal and credential are fetched again for each location.
            String principal = m_securityContextHelper.getCurrentPrincipal(this);
            String credential = m_securityContextHelper.getCurrentCredential(this);

            try {
                if (locs[i].isLookupURL()) {
                    establishLookupConnections(locs[i], m_client, principal, credential);
                } else {
                    m_client.getConnection(locs[i].getTransport(), principal, credential,
                                           this);
                }

                foundAtLeastOneServer = true;

                // Only the first successful location is kept; it is the one authenticated against
                // below.
                if (null == location) location = locs[i];

            } catch (IOException e) {
                // A failure is logged and the next location is tried. It becomes fatal only on the
                // last location with no success so far. With three locations: if the first works
                // and the other two fail, nothing is thrown; if all three fail, the third
                // failure's text becomes the CommunicationException.
                JndiMessages.logException(e);

                // And, when we're running out of locations, bail out..

                if ((!foundAtLeastOneServer) && (i + 1 >= locs.length))
                    throw new CommunicationException(e.toString());
            }
        }

        // location is null here only when the location array was empty, because total failure has
        // already thrown.
        if (null != location) {
            if (RMIInitialContext.isImmediateAuth(env)) {
                try {
                    getManager().authenticate(this, location);
                } catch (RemoteException e) {
                    throw new NamingException(e.getMessage());
                } catch (IOException e) {
                    throw new NamingException(e.getMessage());
                }
            }
        }
    }

    static String getProviderUrl(Map env) throws NamingException {
        String providerUrl =
            (env == null) ? null : (String)env.get("java.naming.provider.url");

        // Whitespace-only URLs are rejected like missing ones, but the untrimmed value is what
        // gets returned.
        if ((providerUrl == null) || (providerUrl.trim().length() == 0)) {
            throw new NamingException("Environment is missing a java.naming.provider.url attribute - nowhere to connect");

        }
        return providerUrl;
    }

    static {
        // The class object is resolved once and cached in rmiClientContextClass before the logger
        // is requested for it.
        m_logger =
                TraceLogger.getLogger(RMIClientContext.rmiClientContextClass == null ?
            (rmiClientContextClass =
             RMIClientContext.classForName("com.dorbevel.server.rmi.RMIClientContext")) :
            RMIClientContext.rmiClientContextClass);

    }

    static Class rmiClientContextClass;

    /**
     * A missing class surfaces as a NoClassDefFoundError wrapping the ClassNotFoundException, and
     * sneakyThrow passes it on without a checked declaration.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so the Throwable is thrown as is; the RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable>RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T)e;
    }
}
