/*
 * Topic-flavoured connection that hands every constructor argument to DorbevelConnection with
 * domain value 1 and builds topic sessions on demand. The public constructor fixes clientID to
 * null and XA off, while the package-private one lets factories and the XA subclass choose both.
 * createTopicSession picks the session class from isXA(), so an XA-enabled connection yields a
 * DorbevelXATopicSession and the transacted and ackMode arguments are not used.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

public class DorbevelTopicConnection extends DorbevelConnection implements TopicConnection {
    public DorbevelTopicConnection(
      InetAddress addr, int port, String tunnel,
      String keystore, String keyStorePassword,
      String truststore, String trustStorePassword,
      String provider, String user, String pass)
        throws JMSException {
	this(addr, port, tunnel, keystore, keyStorePassword, truststore, trustStorePassword, provider, user, pass, null, false);
    }

	DorbevelTopicConnection(
			InetAddress addr, int port, String tunnel,
			String keystore, String keyStorePassword,
			String truststore, String trustStorePassword,
			String provider, String user, String pass,
			String clientID, boolean xa)
			throws JMSException {
		super(addr, port, tunnel, keystore, keyStorePassword, truststore, trustStorePassword, provider, user, pass, clientID, xa, 1);
	}

    public synchronized ConnectionConsumer createConnectionConsumer(
	Topic topic,
	String selector,
	ServerSessionPool pool,
	int maxMessages)
	throws JMSException {
	return super.createConnectionConsumer(topic, selector, pool, maxMessages);
    }
    
    public synchronized TopicSession createTopicSession (boolean transacted, int ackMode)
	throws JMSException {

	// lock and unlock bracket the body in try/finally, so unlock runs even when assertSession or a
	// session constructor throws.
	lock("createTopicSession");
	try {
	    assertSession();
	    return (isXA() ?
			(TopicSession)(new DorbevelXATopicSession(this)) :
			(TopicSession)(new DorbevelTopicSession(this, transacted, ackMode)));
	} finally {
	    unlock();
	}
    }
}
