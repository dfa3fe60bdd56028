/*
 * Queue connection with XA switched on, since the constructor passes xa true to
 * DorbevelQueueConnection. Both session factories take the connection lock, call assertSession and
 * unlock in finally. createXASession returns a generic DorbevelXASession with domain value 2,
 * while createXAQueueSession returns a DorbevelXAQueueSession that also offers the queue sender
 * and receiver calls.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;

public final class DorbevelXAQueueConnection extends DorbevelQueueConnection implements XAQueueConnection {

	DorbevelXAQueueConnection(InetAddress addr, int port, String tunnel, 
    							  String keystore, String keyStorePassword, 
    							  String truststore, String trustStorePassword, 
    							  String provider, String user, String pass, String clientID)
        throws JMSException {
		super(addr, port, tunnel, keystore, keyStorePassword, truststore, trustStorePassword, provider, user, pass, clientID, true);
	}

    public final synchronized XASession createXASession()
        throws JMSException {
	lock("createXASession");
	try {
	    assertSession();
	    return new DorbevelXASession(this, 2);
	} finally {
	    unlock();
	}
    }

    public synchronized XAQueueSession createXAQueueSession()
        throws JMSException {
	lock("createXAQueueSession");
	try {
	    assertSession();
	    return new DorbevelXAQueueSession(this);
	} finally {
	    unlock();
	}
    }
}
