/*
 * Finds the servers available for an application through one of three strategies, each built by a
 * factory method. The peer strategy asks RMIClient.getServers for a fixed host, port and SSL flag.
 * The OPMN strategy queries an OpmnServerAccess, by default backed by OpmnHelper, for connection
 * type "rmis" or "rmi". The DNS strategy turns a fixed address list into server entries on one
 * port. The peer and OPMN strategies define equals, hashCode and toString over their settings.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.OpmnHelper;

import java.io.IOException;
import java.net.InetAddress;

/**
 *  A Strategy used by RmiClient to look for servers for a given application.
 */
abstract class RmiServerLookupStrategy
{

    /**
     * Get the list of servers available for the given application.
     */
    abstract ServerIdentification[] getAvailableServers(RMIClient rmiClient, String application) throws IOException;

    static RmiServerLookupStrategy createPeerLookupStrategy(String host, int port, boolean isSsl)
    {
        return new PeerLookupStrategy(host, port, isSsl);
    }

    static RmiServerLookupStrategy createOpmnLookupStrategy(String host, int port, String oc4jProcName, boolean secure)
    {
        return new OpmnLookupStrategy(host, port, oc4jProcName, secure);
    }

    static RmiServerLookupStrategy createDnsLookupStrategy(InetAddress[] addrs, int port)
    {
        return new DnsLookupStrategy(addrs, port);
    }

    static class PeerLookupStrategy
        extends RmiServerLookupStrategy
    {
        private String m_hostName;

        private int m_port;

        private boolean m_useSsl;

        PeerLookupStrategy(String hostName, int port, boolean useSsl)
        {
            m_hostName = hostName;
            m_port = port;
            m_useSsl = useSsl;
        }

        ServerIdentification[] getAvailableServers(RMIClient rmiClient, String application) throws IOException
        {
            return rmiClient.getServers(m_hostName, m_port, m_useSsl, application);
        }

        public boolean equals(Object obj)
        {
            // Exact class comparison, so an instance of a subclass never equals a
            // PeerLookupStrategy.
            if (obj == null || ! getClass().equals(obj.getClass()))
            {
                return false;
            }
            PeerLookupStrategy other = (PeerLookupStrategy) obj;

            return m_hostName.equals(other.m_hostName) && m_port == other.m_port && m_useSsl == other.m_useSsl;
        }

        public int hashCode()
        {
            // SSL is left out, so strategies differing only in SSL share a hash while equals still
            // separates them. Example: port 23791 and host hash 5 give 23791 + 1280 = 25071,
            // wrapping on int overflow.
            return m_port + 256*m_hostName.hashCode();
        }

        public String toString()
        {
            return new StringBuffer()
                .append("PeerLookupStrategy[ host='")
                .append(m_hostName)
                .append("', port=")
                .append(m_port)
                .append(m_useSsl ? ", secure" : "")
                .append(" ]")
                .toString();
        }

    }

    static class DnsLookupStrategy
        extends RmiServerLookupStrategy
    {
        private InetAddress[] m_addresses;

        private int m_port;

        public DnsLookupStrategy(InetAddress[] addresses, int port)
        {
            m_addresses = addresses;
            m_port = port;
        }

        ServerIdentification[] getAvailableServers(RMIClient rmiClient, String application) throws IOException
        {
            // One entry per address in the given order; an empty address array yields an empty
            // result, and the application name is not used.
            ServerIdentification[] result = new ServerIdentification[m_addresses.length];
            for (int i = 0; i < result.length; i++)
            {
                // Uses the textual IP address, not a host name.
                result[i] = new ServerIdentification(m_addresses[i].getHostAddress(), m_port);
            }

            return result;
        }

    }

    static interface OpmnServerAccess
    {
        /**
         * Lets OpmnLookupStrategy be given an access other than the OpmnHelper one.
         */
        ServerIdentification[] getOc4jServers(String hostName, int port, String instance, String connectionType, String applicationName);
    }

    private static class StandardOpmnServerAccess
        implements OpmnServerAccess
    {
        public ServerIdentification[] getOc4jServers(String hostName, int port, String instance, String connectionType, String applicationName)
        {
            return OpmnHelper.getOc4jServers(hostName, port, instance, connectionType, applicationName);
        }
    }

    static class OpmnLookupStrategy
        extends RmiServerLookupStrategy
    {
        private String m_hostName;

        private int m_port;

        private String m_instanceName;

        boolean m_useSsl;

        /**
         * Fixed at construction; getAvailableServers delegates every lookup to it.
         */
        private final OpmnServerAccess m_opmnServerAccess;

        private static final String SECURE_ORMI_CONNECTION_TYPE = "rmis";

        private static final String ORMI_CONNECTION_TYPE = "rmi";

        OpmnLookupStrategy(String hostName, int port, String instanceName, boolean isSsl)
        {
            // Default wiring: lookups go through OpmnHelper.
            this(hostName, port, instanceName, isSsl, new StandardOpmnServerAccess());
        }

        OpmnLookupStrategy(String hostName, int port, String instanceName, boolean isSsl, OpmnServerAccess opmnAccess)
        {
            m_hostName = hostName;
            m_port = port;
            m_instanceName = instanceName;

            m_useSsl = isSsl;
            m_opmnServerAccess = opmnAccess;
        }

        ServerIdentification[] getAvailableServers(RMIClient rmiClient, String application) throws IOException
        {
            // The SSL flag selects which connection type OPMN is asked for.
            String connectionType = m_useSsl ? SECURE_ORMI_CONNECTION_TYPE : ORMI_CONNECTION_TYPE;
            return m_opmnServerAccess.getOc4jServers(m_hostName, m_port, m_instanceName, connectionType, application);
        }

        public boolean equals(Object obj)
        {
            // Exact class comparison, as in PeerLookupStrategy.
            if (obj == null || ! getClass().equals(obj.getClass()))
            {
                return false;
            }
            OpmnLookupStrategy other = (OpmnLookupStrategy) obj;

            return m_hostName.equals(other.m_hostName) && m_port == other.m_port && m_instanceName.equals(other.m_instanceName)
                    && m_useSsl == other.m_useSsl;
        }

        public int hashCode()
        {
            // Adds the instance name's hash to the peer formula, e.g. port 1, host hash 2,
            // instance hash 3 gives 1 + 512 + 3 = 516. The SSL flag is again excluded.
            return m_port + 256*m_hostName.hashCode() + m_instanceName.hashCode();
        }

        public String toString()
        {
            return new StringBuffer()
                .append("OpmnLookupStrategy[ host='")
                .append(m_hostName)
                .append("', port=")
                .append(m_port)
                .append(", instance='")
                .append(m_instanceName)
                .append("'")
                .append(m_useSsl ? ", secure" : "")
                .append("]")
                .toString();
        }
    }
} // end of RmiServerLookupStrategy
