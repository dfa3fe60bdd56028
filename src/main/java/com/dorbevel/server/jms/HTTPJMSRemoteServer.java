/*
 * Sends each JMS operation to a remote server as its own HTTP or HTTPS POST to the tunnel URL.
 * Every request writes a header of protocol cookie, server address, port, connection ID and
 * sequence number, then the login and the operation data, and the reply is read from the same
 * connection after its protocol and login are checked. execute wraps this in a retry loop with
 * doubling waits. When the server reports a too-large sequence number, execute replays
 * registration and consumer creation before resending. The sequence number, current connection and
 * data streams are fields shared by these calls, so a request must be sent before its reply is
 * read.
 */
package com.dorbevel.server.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.SSLUtils;

public final class HTTPJMSRemoteServer extends JMSRemoteServer
{
  HTTPJMSRemoteServer(InetAddress addr, int port, String tunnel,
                      String keystore, String keystorePassword,
                      String truststore, String truststorePassword,
                      String provider, String user, String pass)
    throws JMSException
  {
    m_addr = addr;
    m_port = port;
    m_tunnel = tunnel;
    m_keystore = keystore;
    m_keystorePassword = keystorePassword;
    m_truststore = truststore;
    m_truststorePassword = truststorePassword;
    m_provider = provider;
    m_user = user;
    m_pass = pass;

    final String self = "RemoteServer."+ m_name;
    // The statistics object is created through the proxy's secure operation, and the state entries
    // below publish this connection's settings through it.
    m_jstats = (DummyStats) getProxy().doSecureOpNoException(
      new SecureOperation()
      {
        public Object executeNoException()
        {
          return JMSRemoteServer.getProxy().createStats(
            "/JMS", self, "TCPJMSRemoteServer");
        }
      }
      );

    m_jstats.state("address", m_addr, true);
    m_jstats.state("host", JMSUtils.normalize(m_addr), true);
    m_jstats.state("port", new Integer(m_port), true);
    m_jstats.state("tunnel", m_tunnel, true);
    m_jstats.state("keystore", m_keystore, true);
    // passwords are masked so they do not show up in the statistics
    m_jstats.state("keystore-password",
                   m_keystorePassword == null ? null : "********", true);
    m_jstats.state("truststore", m_truststore, true);
    m_jstats.state("truststore-password",
                   m_truststorePassword == null ? null : "********", true);
    m_jstats.state("provider", m_provider, true);
    m_jstats.state("user", m_user, true);
  }

  public synchronized void closeConnection()
  {
    // A connection that is not registered is only marked closed and no request is sent.
    if(connectionState != CS_REGISTERED)
    {
      // the connection never registered (the server holds nothing for it) or is already closed ..
      connectionState = CS_CLOSED;
      return;
    }
    // The state is set to closed before the close request goes out, so a reconnect triggered by
    // this request does not register the connection again.
    connectionState = CS_CLOSED;
    try
    {
      execute(new Op()
      {
        public String name()
        {
          return "closeConnection";
        }

        public void sendRequest()
          throws Throwable
        {
          HTTPJMSRemoteServer.this.m_dout.writeInt(JMSCommands.JMS_CLOSECONN);
        }

        public Object getReply()
          throws Throwable
        {
          return null;
        }
      });
      if(isSSL)
      {
        // Only after an HTTPS request: drops the SSL settings that getSSLClientFactory registered
        // under this connection ID.
        OC4JSSLSocketFactory.reset(m_connID);
      }
    }
    catch(Throwable ex)
    {
      // A failed close is logged and not passed on to the caller.
      s_traceLogger.throwing("closeConnection", ex);
    }
  }

  /**
   * Send the operation to the remote server and return its reply,
   * resending after transient failures.
   */
  protected Object execute(Op op)
    throws JMSException
  {
    Object ret = null;
    Throwable lastEx = null;
    long waitInterval = HTTP_INITIAL_RESEND_INTERVAL;
    long totalWait = 0L;
    boolean responseReceived = false;
    boolean reconnecting = false;

    do
    {
      // Each pass, including a reconnect pass, is timed as one phase under the operation's name
      // and closed in the finally block.
      long token  = m_jstats.phase(op.name());
      try
      {
        if(!reconnecting)
        {
          sendHTTPRequest(op);
          ret = readHTTPResponse(op);
          responseReceived = true;
        }
        else
        {
          // we are reconnecting ...
          reconnectAfterServerOutage();
          // responseReceived is still false after a reconnect, so the loop resends the original
          // operation with the new sequence number.
          reconnecting = false;
        }
      }
      catch(Throwable ex)
      {
        s_traceLogger.fine("execute", ex);
        if(ex instanceof SequenceNumberTooLargeException)
        {
          // With reconnect attempts set to zero, the condition becomes the final error, but it is
          // not a JMSException, so the wait below still runs once before the loop ends.
          if(RECONNECT_ATTEMPTS == 0)
          {
            lastEx = ex;
          }
          else
          {
            reconnecting = true;
          }
        }
        // A JMSException ends retrying at once. Other failures are retried until the accumulated
        // wait exceeds the response timeout.
        if(ex instanceof JMSException || totalWait > HTTP_RESPONSE_TIMEOUT)
        {
          lastEx = ex;
        }
        else
        {
          JMSUtils.sleep(waitInterval);
          totalWait += waitInterval;
          // The wait doubles up to the maximum. With an initial 100 and a maximum of 400, the
          // waits are 100, 200, 400, 400, giving totals of 100, 300, 700 and 1100.
          waitInterval += waitInterval;
          if(waitInterval > HTTP_MAX_RESEND_INTERVAL)
          {
            waitInterval = HTTP_MAX_RESEND_INTERVAL;
          }
        }
      }
      finally
      {
        m_jstats.phase(op.name(), token);
      }
    }while(lastEx == null && !responseReceived);

    // Increment the sequence number to get ready for the next request.
    sequenceNumber++;
    if(lastEx != null)
    {
      JMSUtils.toJMSException("Connection failure", lastEx);
    }

    return ret;
  }

  protected void processFlag(Op op)
    throws Throwable
  {
    // Every reply body starts with an int flag that decides how the rest is read.
    switch(m_dinp.readInt())
    {
      case JMSCommands.JMS_OK:
        break;

      case JMSCommands.JMS_EXCEPTION:
        // The server's JMSException is read from the stream, and a clone of it is set as its
        // cause. Its stack trace is then refilled at this point before it is thrown.
        JMSException remoteEx = (JMSException)JMSUtils.read(m_dinp);
        JMSUtils.initCause(remoteEx,
                           (Throwable)JMSUtils.clone(remoteEx));
        throw remoteEx.fillInStackTrace();

      case JMSCommands.SEQUENCE_NUMBER_TOO_LARGE:
        // This exception is the signal that execute uses to run reconnectAfterServerOutage.
        throw new SequenceNumberTooLargeException("JMS Server restarted, connection lost");

      default:
        JMSUtils.toIOException(
          JMSMessages.getMessage("J2EE JMS-03309", this, op.name()));
    }
  }

  private void reconnectAfterServerOutage()
    throws Throwable
  {
    s_traceLogger.fine("reconnectAfterServerOutage");
    // All sessions known before the outage move into m_badSess and the live set is emptied.
    m_badSess.addAll(m_sess);
    m_sess.clear();
    // Restarting at 1 makes the next reply carry the server name again (see readHTTPResponse).
    sequenceNumber = 1;
    // Registration is replayed only while the connection is still registered. A closed connection
    // only gets its consumers recreated.
    if(connectionState == CS_REGISTERED)
    {
      // These replayed requests bypass execute, so each one increments sequenceNumber itself after
      // its reply.
      Op registerOp = registerConnectionOp(m_clientID, m_connID, m_cuser);
      sendHTTPRequest(registerOp);
      readHTTPResponse(registerOp);
      sequenceNumber++;
    }
    Iterator iter = m_cons.entrySet().iterator();
    while(iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      Integer consID = (Integer)entry.getKey();
      Consumer cons = (Consumer)entry.getValue();
      Op consumerOp =
        createConsumerOp(cons.getDestination(), cons.getName(),
                         cons.getSelector(), cons.getNoLocal());
      Integer newID = null;

      sendHTTPRequest(consumerOp);
      newID = (Integer)readHTTPResponse(consumerOp);
      sequenceNumber++;

      // The restarted server may assign a different ID to a recreated consumer. In that case the
      // old ID is mapped to the new one in m_consMap.
      if(consID.intValue() != newID.intValue())
      {
        s_traceLogger.fine("redoOps: mapping {0} to {1}", new Object[]{consID, newID});
        m_consMap.put(consID, newID);
      }
    }
  }

  private void sendHTTPRequest(Op op)
    throws Throwable
  {
    // A new URL connection is opened for every request, and it replaces the one held in the field.
    URL url = new URL(m_tunnel);
    URLConnection genericConnection = url.openConnection();
    httpConnection = (HttpURLConnection)genericConnection;
    httpConnection.setRequestMethod("POST");
    httpConnection.setDoOutput(true);

    // Check for SSL configurations
    if(httpConnection instanceof HttpsURLConnection)
    {
      establishSSLConfig((HttpsURLConnection)httpConnection);
      // Once set, the flag stays true and makes closeConnection reset the SSL factory.
      isSSL = true;
    }
    // m_dout is replaced per request, and sendProtocol, sendLogin and sendRequest all write to it.
    m_dout = new DataOutputStream(httpConnection.getOutputStream());

    // Send the HTTP header information.
    sendProtocol(JMSCommands.JMS_HTTP_PROTOCOL);
    JMSUtils.write(m_addr, m_dout);
    m_dout.writeInt(m_port);
    m_dout.writeUTF(m_connID);
    // The server compares this number with its own count. After a server restart it answers with
    // SEQUENCE_NUMBER_TOO_LARGE.
    m_dout.writeLong(sequenceNumber);

    // Send the login request.
    sendLogin(m_user, m_pass);

    // Send the data for the operation
    sendRequest(op);
  }

  private Object readHTTPResponse(Op op)
    throws Throwable
  {
    httpConnection.getContent();
    InputStream in = httpConnection.getInputStream();
    // m_dinp is replaced per reply, and readProtocol, readLogin and readResponse read from it.
    m_dinp = new DataInputStream(in);

    readProtocol(JMSCommands.JMS_HTTP_PROTOCOL);
    readLogin(m_user);

    // Only the reply to the first request in a sequence carries the server name ahead of the
    // response body.
    if(sequenceNumber == 1)
    {
      m_name = (String)JMSUtils.read(m_dinp);
    }

    return readResponse(op);
  }

  private void establishSSLConfig(HttpsURLConnection connection)
    throws Exception
  {
    // The factory serves both as hostname verifier and as the source of the SSL socket factory for
    // this connection.
    OC4JSSLSocketFactory factory = getSSLClientFactory();
    try
    {
      connection.setHostnameVerifier(factory);
      connection.setSSLSocketFactory((SSLSocketFactory)factory.getSocketFactory());
    }
    catch(Exception ex)
    {
      s_traceLogger.throwing("establishSSLConfig", ex);
      throw ex;
    }
  }

  private OC4JSSLSocketFactory getSSLClientFactory()
    throws IOException
  {
    // Key store location and password are added separately, each only when not null. Trust store
    // location and password are added together.
    Hashtable secProps = new Hashtable();
    if(m_keystore != null)
    {
      secProps.put("keyStoreLoc", m_keystore);
    }
    if(m_keystorePassword != null)
    {
      secProps.put("keyStorePass", m_keystorePassword);
    }
    // Trust store settings are added only when a trust store is configured. The key store entries
    // are put only when they are not null.
    if(!JMSUtils.isNull(m_truststore))
    {
      secProps.put("trustStoreLoc", m_truststore);
      secProps.put("trustStorePass", m_truststorePassword);
    }
    if(!JMSUtils.isNull(m_provider))
    {
      secProps.put("ssl.provider", m_provider);
    }

    SSLUtils.Values defaultValues = SSLUtils.getDefaultValues(m_connID, false);
    SSLUtils.Values values = SSLUtils.getValues(null, secProps, null,
                                                m_connID, defaultValues);
    // The values are registered under the connection ID, and closeConnection resets that same ID.
    return OC4JSSLSocketFactory.registerSSLUtilValues(m_connID, values);
  }

  /**
   * Private to this class and not a JMSException, so execute can tell a server restart apart from
   * other failures.
   */
  private static class SequenceNumberTooLargeException extends Exception
  {
    public SequenceNumberTooLargeException()
    {
      super();
    }

    public SequenceNumberTooLargeException(String msg)
    {
      super(msg);
    }
  }
  /**
   * The sequence number starts at 1, goes into every request header, and is incremented after
   * every execute call, whether the call succeeded or failed.
   */
  private long sequenceNumber = 1L;
  private boolean isSSL = false;
  private HttpURLConnection httpConnection;

  private String m_tunnel;
  private String m_keystore;
  private String m_keystorePassword;
  private String m_truststore;
  private String m_truststorePassword;
  private String m_provider;

  /**
   * The three timing values are read once from configuration when the class loads. Each value
   * passes through the sleep, wait total and timeout comparisons in execute.
   */
  public static final long HTTP_INITIAL_RESEND_INTERVAL = ((Long)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.httpInitialResendInterval")).longValue();
  public static final long HTTP_MAX_RESEND_INTERVAL = ((Long)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.httpMaxResendInterval")).longValue();
  public static final long HTTP_RESPONSE_TIMEOUT = ((Long)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.httpResponseTimeout")).longValue();

  /**
   * Only compared against zero here, where zero turns off reconnecting after a server restart.
   */
  public static final int RECONNECT_ATTEMPTS = ((Integer)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.reconnectAttempts")).intValue();
}
