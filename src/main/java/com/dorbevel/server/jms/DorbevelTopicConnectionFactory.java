/*
 * Creates DorbevelTopicConnection objects from the address, key and trust store, provider and
 * credential settings held by DorbevelConnectionFactory. Each creation call is funnelled through
 * JMSServerProxy.getProxy().doSecureOp, whose SecureOperation callback invokes
 * unprivileged_createTopicConnection, and the no-argument variant reuses the stored user and
 * password. Connections built by these methods have XA turned off whatever xa flag this factory
 * was constructed with.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
 * Factory for topic connections; the domain value passed to the base matches the one used by
 * DorbevelTopicConnection.
 */
public class DorbevelTopicConnectionFactory
    extends DorbevelConnectionFactory
    implements TopicConnectionFactory {
	/**
	 * Fixed serialization id, so serialized factories keep matching this class when it is
	 * recompiled.
	 */
	static final long serialVersionUID = 5004126822176888298L;

    DorbevelTopicConnectionFactory(
      InetAddress addr, int port, String tunnel,
      String keystore, String keystorePassword,
      String truststore, String truststorePassword,
      String provider, String user, String pass,
      String clientID, boolean xa) {
        super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID, xa, 1);
    }

    public final synchronized TopicConnection createTopicConnection()
        throws JMSException {
        return createTopicConnection(getUser(), getPass());
    }

    public final synchronized TopicConnection createTopicConnection(final String user, final String pass)
        throws JMSException {
        TopicConnection conn = null;
        // JMSException and RuntimeException thrown inside the callback are rethrown as they are,
        // so callers see the original type; other exception types are passed to
        // JMSUtils.toJMSSecurityException.
        try {
            conn = (TopicConnection)JMSServerProxy.getProxy()
                .doSecureOp(new SecureOperation () {
                        public Object execute() throws Exception {
                            return unprivileged_createTopicConnection(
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

    private TopicConnection unprivileged_createTopicConnection(String user, String pass)
        throws JMSException {
	// Uses the caller-supplied user and pass rather than the stored ones, takes every other
	// setting from the factory, and hard-codes xa to false.
	return new DorbevelTopicConnection(getAddr(), getPort(), getTunnel(), getKeystore(), getKeystorePassword(), getTruststore(), getTruststorePassword(), 
	    getProvider(), user, pass, getClientID(), false);
    }
}
