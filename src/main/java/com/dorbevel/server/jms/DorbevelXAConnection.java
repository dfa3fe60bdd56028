/*
 * Domain-neutral XA connection: the constructor forces the XA flag to true and lets the caller
 * pick the domain value. createXASession, under the connection lock and after assertSession,
 * returns a DorbevelXASession with domain value 2 whatever domain the connection itself was given.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XASession;

public class DorbevelXAConnection extends DorbevelConnection implements XAConnection {

	DorbevelXAConnection(InetAddress addr, int port, String tunnel,
						 String keystore, String keyStorePassword,
						 String truststore, String trustStorePassword,
						 String provider, String user, String pass, String clientID, int domain)
			throws JMSException {
		super(addr, port, tunnel, keystore, keyStorePassword, truststore, trustStorePassword, provider, user, pass, clientID, true, domain);
	}

    public final synchronized XASession createXASession() throws JMSException {
	lock("createXASession");
	try {
	    assertSession();
	    return new DorbevelXASession(this, 2);
	} finally {
	    unlock();
	}
    }
}
