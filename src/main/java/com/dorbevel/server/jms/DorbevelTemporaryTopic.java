/*
 * Temporary topic form of the temporary destination, whose topic name is the shared destination
 * name; the constructor taking a connection ID string builds client copies, and the one taking a
 * connection builds registered server instances.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

public final class DorbevelTemporaryTopic
extends DorbevelTemporaryDestination
implements Serializable,
	TemporaryTopic
{

    DorbevelTemporaryTopic(String name,
                           String conn,
                           int domain)
    { 
        // Constructor for clients.
        super(name, conn, domain);
    }

    DorbevelTemporaryTopic(String name,
                           DorbevelConnection conn,
                           int domain)
    { 
        // Constructor for server.
        super(name, conn, domain);
    }

    synchronized public String getTopicName()
        throws JMSException
    { return getName(); }

    static final long serialVersionUID = 9222735939871735946L;

}
