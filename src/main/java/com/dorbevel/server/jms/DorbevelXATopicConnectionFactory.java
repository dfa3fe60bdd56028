/*
 * Topic connection factory constructed with xa true that adds two XA creation paths:
 * createXAConnection builds a DorbevelXAConnection with domain value 2, and
 * createXATopicConnection builds a DorbevelXATopicConnection. Each user/password method runs
 * construction inside getProxy().doSecureOp through a SecureOperation callback, and each
 * no-argument method forwards the stored user and password. The inherited createTopicConnection
 * methods still create non-XA DorbevelTopicConnection objects, because the parent's private helper
 * passes xa false.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

public final class DorbevelXATopicConnectionFactory
    extends  DorbevelTopicConnectionFactory
    implements XATopicConnectionFactory {
   
	/**
	 * Fixed serialization id, distinct from the parent factory's, so each class is versioned on
	 * its own.
	 */
	static final long serialVersionUID = -9111518262707259277L;

	DorbevelXATopicConnectionFactory(InetAddress addr, int port, String tunnel, 
    								  String keystore, String keystorePassword, 
    								  String truststore, String truststorePassword, 
    								  String provider, String user, String pass,
    								  String clientID)
	{
		super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID, true);
	}

    public synchronized XAConnection createXAConnection()
	throws JMSException {
	return createXAConnection(getUser(), getPass());
    }

    public synchronized XAConnection createXAConnection(final String user, final String pass)
	throws JMSException {
		XAConnection conn = null;
		// JMSException and RuntimeException thrown by the callback are rethrown unchanged; other
		// exception types are passed to JMSUtils.toJMSSecurityException.
		try {
	    	conn = (XAConnection)getProxy()
			.doSecureOp(new SecureOperation () {
				public Object execute() throws Exception {
							return unprivileged_createXAConnection(
							user, pass);
			    }
		    });
		} catch (JMSException jex) {
			throw jex;
		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception ex) {
			JMSUtils.toJMSSecurityException (ex.getMessage());
		}
		return conn;
    }

	/**
	 * Returns a domain-neutral DorbevelXAConnection, not a topic connection.
	 */
	private XAConnection unprivileged_createXAConnection(String user, String pass)
	        throws JMSException {
		// Domain value 2 matches the value DorbevelXAConnectionFactory reports from getDomain.
		return new DorbevelXAConnection(getAddr(), getPort(), getTunnel(), 
									getKeystore(), getKeystorePassword(), 
									getTruststore(), getTruststorePassword(), 
									getProvider(), user, pass, getClientID(), 2);
	}


    public synchronized XATopicConnection createXATopicConnection()
	throws JMSException {
	return createXATopicConnection(getUser(), getPass());
    }

    public synchronized XATopicConnection createXATopicConnection(final String user, final String pass)
	throws JMSException {
		XATopicConnection conn = null;
		try {
	    	// The callback result is cast to XATopicConnection, the type
	    	// unprivileged_createXATopicConnection builds.
	    	conn = (XATopicConnection)getProxy()
			.doSecureOp(new SecureOperation () {
				public Object execute() throws Exception {
							return unprivileged_createXATopicConnection(user, pass);
			    }
		    });
		} catch (JMSException jex) {
			throw jex;
		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception ex) {
			JMSUtils.toJMSSecurityException (ex.getMessage());
		}
		return conn;
    }

	/**
	 * The XA flag is set inside the DorbevelXATopicConnection constructor.
	 */
	private XATopicConnection unprivileged_createXATopicConnection(String user, String pass)
	        throws JMSException {
		// User and pass are those given to createXATopicConnection; the other settings come from
		// the factory.
		return new DorbevelXATopicConnection(getAddr(), getPort(), getTunnel(),
									getKeystore(), getKeystorePassword(),
									getTruststore(), getTruststorePassword(),
									getProvider(), user, pass, getClientID());
	}
}
