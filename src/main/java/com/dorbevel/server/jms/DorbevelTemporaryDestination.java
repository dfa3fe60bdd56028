/*
 * Temporary destinations that compare equal by name alone, in two forms. A server instance holds a
 * weak link to its connection and a set of readers, and is registered by name in the static s_map.
 * A client copy has neither, and forwards delete and attach to the registered instance with the
 * same name. A copy restored by Java serialization also has both transient fields null, so it
 * behaves as a client copy.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

/**
 * This is a wrapper for equality of temporary destinations
 */
public class DorbevelTemporaryDestination
implements Serializable,
	Destination
{

    protected DorbevelTemporaryDestination(String name,
                                           String connID,
                                           int domain)
    { 
        // Constructor for clients.
        m_name = name;
        m_connID = connID;
        m_domain = domain;
        m_conn = null;
        m_readers = null;
    }

    protected DorbevelTemporaryDestination(String name,
                                           DorbevelConnection conn,
                                           int domain)
    { 
        // Constructor for server.
        m_name = name;
        m_connID = conn.getID();
        m_domain = domain;
        // The connection is held weakly, so this destination does not keep its connection
        // reachable; once the connection is collected, getConnection returns null.
        m_conn = new WeakReference(conn);
        m_readers = new HashSet();
        // Registering by name makes this the instance that client copies find; a later server
        // instance with the same name replaces it in the map.
        s_map.put(m_name, this);
    }

    public boolean equals(Object obj)
    {
	if (obj == null) {
	    return false;
	}
	if (obj instanceof DorbevelTemporaryDestination) {
	    // Only the name counts, so a client copy equals its server instance even though their
	    // connection fields differ, and the domain is ignored.
	    return (((DorbevelTemporaryDestination)obj).m_name).equals(m_name);
	}
	return false;
    }

    public int hashCode()
    { return m_name.hashCode(); }

    public String toString()
    { 
        String c;
        // With name "T1" and connection ID "c7" the result is pp(this)[T1,c7,domain]; without a
        // connection ID the ID part and its comma are left out.
        if (JMSUtils.isNull(m_connID)) {
            c = "";
        } else {
            c = ("," + m_connID);
        }
        return (JMSUtils.pp(this)
                + "["
                + m_name
                + c
                + ","
                + JMSUtils.pp(m_domain)
                + "]");
    }

    synchronized public final void delete()
        throws JMSException
    { 
        // Server-side only implementation.
        if (m_conn != null && m_readers != null) { 
            // Deletion goes ahead only when the reader set is empty and the owning connection is
            // still reachable and open; the server then drops the destination by name and it
            // leaves the registry.
            JMSUtils.sync(m_readers);
            if (m_readers.size() > 0) { 
                JMSUtils.toJMSException(JMSMessages
                                        .getMessage("J2EE JMS-02101",
                                                    this));
            }
            DorbevelConnection conn = getConnection();
            if (conn == null || conn.isClosed()) { 
                JMSUtils.toInvalidDestinationException(JMSMessages
                                                       .getMessage("J2EE JMS-02102",
                                                                   this));
            }
            conn.getServer().deleteTemporary(m_name);
            s_map.remove(m_name);
        } else {
            // Client-side implementation.
            DorbevelTemporaryDestination orig
                = (DorbevelTemporaryDestination)s_map.get(m_name);
            // A client copy can delete only through a registered instance that still has its
            // connection link and reader set; the call then runs the server branch on that
            // instance.
            if (orig == null || orig.m_conn == null
		|| orig.m_readers == null) { 
                JMSUtils.toJMSException(JMSMessages
                                        .getMessage("J2EE JMS-02100",
                                                    this));
            }
            orig.delete();
        }
    }

    final void assertConnection(String connID)
        throws InvalidDestinationException
    { 
        // A destination belongs to the connection that created it, so use under any other
        // connection ID is rejected.
        if (! m_connID.equals(connID)) { 
            JMSUtils.toInvalidDestinationException(JMSMessages
                                                   .getMessage("J2EE JMS-02103",
                                                               this,
                                                               connID));
        }
    }

    /**
     * Readers are held weakly so they can be collected without detaching; the set is null on
     * client copies, whose readers go to the registered instance of the same name.
     */
    final synchronized void attach(JMSObject reader)
    {
        if (m_readers == null) {
            DorbevelTemporaryDestination orig = (DorbevelTemporaryDestination)s_map.get(m_name);
            if (orig != null && orig.m_readers != null) {
                orig.attach(reader);
            }
            // When no registered instance exists, the reader is not recorded anywhere.
            return;
        }
        m_readers.add(new WeakReference(reader));
    }

    final String getName()
    { return m_name; }

    final String getConnectionID()
    { return m_connID; }

    final int getDomain()
    { return m_domain; }

    /**
     * Valid only on server instances, where m_conn is set.
     */
    final DorbevelConnection getConnection()
    { return (DorbevelConnection)m_conn.get(); }

    static void purgeConnection(String connID)
    { 
        // s_map is locked for the whole walk so entries can be removed through the iterator.
        synchronized (s_map) { 
            Iterator iter = s_map.entrySet().iterator();
            while (iter.hasNext()) { 
                Map.Entry entry = (Map.Entry)iter.next();
                DorbevelTemporaryDestination td
                    = (DorbevelTemporaryDestination)entry.getValue();
                // Entries whose connection has already been collected are dropped without a server
                // call; if deleteTemporary throws, iter.remove is skipped and the entry stays
                // registered.
                if (td.m_connID.equals(connID)) { 
                    try {
                        DorbevelConnection conn = td.getConnection();
                        if (conn != null) { 
                            conn.getServer().deleteTemporary(td.getName());
                        }
                        iter.remove();
                    } catch (Exception ex) { 
                        // Ignore.
                    }
                }
            }
        }
    }

    private final String m_name;
    private final String m_connID;
    private final int m_domain;

    private transient WeakReference m_conn = null;
    private transient Set m_readers = null;

    /**
     * Name-keyed registry of server instances, shared by all connections.
     */
    private static final Map s_map = JMSUtils.makeMap();

    static final long serialVersionUID = 2609554313067510663L;

}
