/*
 * Topic connection built with XA on: the constructor uses the package-private
 * DorbevelTopicConnection constructor with xa true, so the inherited createTopicSession also
 * yields DorbevelXATopicSession. createXASession returns a generic DorbevelXASession with domain
 * value 2, and createXATopicSession returns a DorbevelXATopicSession; both take the lock, call
 * assertSession and unlock in finally.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

public final class DorbevelXATopicConnection extends DorbevelTopicConnection implements XATopicConnection {
	DorbevelXATopicConnection(InetAddress addr, int port, String tunnel,
							  String keystore, String keyStorePassword,
							  String truststore, String trustStorePassword,
							  String provider, String user, String pass, String clientID)
			throws JMSException {
		super(addr, port, tunnel, keystore, keyStorePassword, truststore, trustStorePassword, provider, user, pass, clientID, true);
	}

    public synchronized XASession createXASession()
        throws JMSException {
	lock("createXASession");
	try {
	    assertSession();
	    return new DorbevelXASession(this, 2);
	} finally {
	    unlock();
	}
    }

    public synchronized XATopicSession createXATopicSession()
        throws JMSException {
	lock("createXATopicSession");
	try {
	    assertSession();
	    return new DorbevelXATopicSession(this);
	} finally {
	    unlock();
	}
    }
}
