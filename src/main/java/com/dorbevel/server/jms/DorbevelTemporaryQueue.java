/*
 * Temporary queue form of the temporary destination, whose queue name is the shared destination
 * name; the constructor taking a connection ID string builds client copies, and the one taking a
 * connection builds registered server instances.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

public final class DorbevelTemporaryQueue
extends DorbevelTemporaryDestination
implements Serializable,
	TemporaryQueue
{

    DorbevelTemporaryQueue(String name,
                           String conn,
                           int domain)
    { 
        // Constructor for clients.
        super(name, conn, domain);
    }

    DorbevelTemporaryQueue(String name,
                           DorbevelConnection conn,
                           int domain)
    { 
        // Constructor for server.
        super(name, conn, domain);
    }

    synchronized public String getQueueName()
        throws JMSException
    { return getName(); }

    static final long serialVersionUID = -3667865963464651846L;

}
