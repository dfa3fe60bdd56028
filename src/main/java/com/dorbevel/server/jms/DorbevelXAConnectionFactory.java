/*
 * Serializable factory that stores connection settings through ConnectInfo and produces
 * DorbevelXAConnection objects with domain value 2. createXAConnection runs construction inside
 * getProxy().doSecureOp, whose callback calls unprivileged_createXAConnection, and the no-argument
 * form reuses the stored user and password. isXA and getDomain report constants, true and 2,
 * matching what the created connections receive.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;

public final class DorbevelXAConnectionFactory extends ConnectInfo implements Serializable, XAConnectionFactory, JMSDomain {

	/**
	 * Fixed serialization id, so serialized instances keep matching this class when it is
	 * recompiled.
	 */
	static final long serialVersionUID = 7182214197974786753L;

	DorbevelXAConnectionFactory(InetAddress addr, int port, String tunnel, String keystore, String keystorePassword, String truststore, String truststorePassword, String provider, String user, String pass, String clientID) {
		super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID);
	}

	public String toString() {
		// The text shows address, port, user and client id, and leaves out the password and both
		// store passwords.
		StringBuffer sb = new StringBuffer();
		sb.append("XAConnectionFactory[");
		sb.append(getAddr());
		sb.append(",");
		sb.append(getPort());
		sb.append(",");
		sb.append(getUser());
		sb.append(",");
		sb.append(getClientID());
		sb.append("]");
		return sb.toString();
	}


	public final synchronized XAConnection createXAConnection()
	        throws JMSException {
	    return createXAConnection(getUser(), getPass());
	}

	public final synchronized XAConnection createXAConnection(final String user, final String pass)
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

	private XAConnection unprivileged_createXAConnection(String user, String pass)
	    throws JMSException {
	// User and pass are the ones given to createXAConnection; every other setting comes from the
	// factory.
	return new DorbevelXAConnection(getAddr(), getPort(), getTunnel(), getKeystore(), getKeystorePassword(), getTruststore(), getTruststorePassword(), getProvider(), user, pass, getClientID(), 2);
	}


	public final synchronized boolean isXA() {
        	return true;
    }

    public final synchronized int getDomain() {
        	return 2;
    }

}
