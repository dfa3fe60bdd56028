/*
 * Queue connection factory whose base is constructed with xa true, offering two XA products:
 * createXAConnection builds a domain-neutral DorbevelXAConnection with domain value 2, and
 * createXAQueueConnection builds a DorbevelXAQueueConnection. Each user/password variant wraps
 * construction in getProxy().doSecureOp with a SecureOperation callback that calls the matching
 * private unprivileged_ method. Each no-argument variant forwards the stored user and password,
 * and all four public methods synchronize on the factory.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;

public final class DorbevelXAQueueConnectionFactory extends DorbevelQueueConnectionFactory implements XAQueueConnectionFactory {
	
	/**
	 * Fixed serialization id, distinct from the parent factory's, so each class is versioned on
	 * its own.
	 */
	static final long serialVersionUID = -6210377483139904575L;
	
	DorbevelXAQueueConnectionFactory(InetAddress addr, int port, String tunnel, 
    								  String keystore, String keystorePassword, 
    								  String truststore, String truststorePassword, 
    								  String provider, String user, String pass,
    								  String clientID)
	{
		super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID, true);
	}

    public synchronized XAConnection createXAConnection()
	throws JMSException {
	// Reuses the credentials captured when the factory was constructed.
	return createXAConnection(getUser(), getPass());
    }

    public synchronized XAConnection createXAConnection(final String user, final String pass)
	throws JMSException {
		XAConnection conn = null;
		// JMSException and RuntimeException escape doSecureOp unchanged; only other exception
		// types take the JMSUtils.toJMSSecurityException path.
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
	 * Returns a domain-neutral DorbevelXAConnection, not a queue connection, even though this is a
	 * queue factory.
	 */
	private XAConnection unprivileged_createXAConnection(String user, String pass)
	        throws JMSException {

		// Domain value 2 here is the same value DorbevelXAConnectionFactory reports from
		// getDomain.
		return new DorbevelXAConnection(getAddr(), getPort(), getTunnel(), 
									getKeystore(), getKeystorePassword(), 
									getTruststore(), getTruststorePassword(), 
									getProvider(), user, pass, getClientID(), 2);
	}

    public synchronized XAQueueConnection createXAQueueConnection()
	throws JMSException {
	return createXAQueueConnection(getUser(), getPass());
    }

    public synchronized XAQueueConnection createXAQueueConnection(final String user, final String pass)
	throws JMSException {
		XAQueueConnection conn = null;
		try {
	    	// Same exception routing as createXAConnection, with the callback result cast to
	    	// XAQueueConnection, the type unprivileged_createXAQueueConnection builds.
	    	conn = (XAQueueConnection)getProxy()
                .doSecureOp(new SecureOperation () {
                        public Object execute() throws Exception {
                            return unprivileged_createXAQueueConnection(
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
	 * The XA flag is set inside the DorbevelXAQueueConnection constructor.
	 */
	private XAQueueConnection unprivileged_createXAQueueConnection(String user, String pass)
	        throws JMSException {
		// clientID comes from the factory, while user and pass are the ones given to
		// createXAQueueConnection.
		return new DorbevelXAQueueConnection(getAddr(), getPort(), getTunnel(), 
											getKeystore(), getKeystorePassword(), 
											getTruststore(), getTruststorePassword(), 
											getProvider(), user, pass, getClientID());
	}
}
