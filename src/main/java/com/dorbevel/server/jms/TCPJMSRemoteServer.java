/*
 * Acts as a JMS client to a remote server over one TCP socket. The constructor picks a protocol
 * and connects, and if that fails it retries with the older protocol. An address that needed the
 * fallback goes into a static set, so later instances start on it. execute sends each Op and reads
 * its response. On a non-JMS failure it reconnects with a doubling delay, and redoOps rebuilds the
 * connection registration and the consumers before the Op is resent. Past the attempt limit,
 * shutdownForce closes the connection; it runs at most once and later calls only pass the error
 * on.
 */
package com.dorbevel.server.jms;

import com.dorbevel.net.SocketNetworkConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

public final
class TCPJMSRemoteServer extends JMSRemoteServer
{
  TCPJMSRemoteServer(InetAddress addr, int port, String user, String pass)
    throws JMSException
  {
    m_addr           = addr;
    m_port           = port;
    m_user           = user;
    m_pass           = pass;

    // Key under which this server is looked up in, and added to, the older-protocol set.
    String targetAddress = m_addr.getCanonicalHostName() + ":" + port;

    synchronized (m_1012addresses)
    {
      // An address already known to need the older protocol starts with it, so no attempt on the
      // current protocol is wasted.
      m_protocol =
        (m_1012addresses.contains(targetAddress)) ?
          -559038735 : -559038734;
    }

    try
    {
      initializeConnection();
    }
    catch (JMSException e)
    {
      // Already on the older protocol, so there is nothing left to fall back to.
      if (m_protocol == -559038735)
        throw e;

      m_protocol = -559038735;

      s_traceLogger.fine("Try to connect with older protocol.");

      //
      // Try to connect with older protocol
      //
      try
      {
        initializeConnection();
      }
      catch (Throwable err)
      {
        // The current-protocol failure is reported, since it is the more telling error.
        throw e;  // throw first exception
      }

      synchronized (m_1012addresses)
      {
        // The set is static, so every later instance for this address starts with the older
        // protocol.
        m_1012addresses.add(targetAddress);
      }
    }

    // Now we know the name of the server
    final String self = "RemoteServer." + m_name;
    // The stats name uses m_name, which the handshake sets, so this has to come after the
    // connection.
    m_jstats          = (DummyStats)
      getProxy().doSecureOpNoException(
        new SecureOperation()
        {
          public Object executeNoException()
          {
            return JMSRemoteServer.getProxy().createStats("/JMS", self, "TCPJMSRemoteServer");
          }
        });
    m_jstats.state("address", m_addr, true);
    m_jstats.state("host", JMSUtils.normalize(m_addr), true);
    m_jstats.state("port", new Integer(m_port), true);
    m_jstats.state("user", m_user, true);
  }

  protected void initializeConnection() throws JMSException
  { initializeConnection(true); }

  protected void initializeConnection(boolean isFirstTry) throws JMSException
  {
    try
    {  
      // connect -- may throw IOException
      m_conn =
        new SocketNetworkConnection(makeSocket(m_addr, m_port));
      // This provisional peer name is replaced after login by the provider name, or by a fixed
      // name on the older protocol.
      m_name = m_conn.getInetAddress().getHostName() +
        ":" + m_conn.getPort();
      if (m_conn instanceof SocketNetworkConnection)
      {
        Socket s = ((SocketNetworkConnection) m_conn).getSocket();
        // BUFSIZE is at least 8192; the same size is used for the socket buffers and the stream
        // buffers below.
        s.setReceiveBufferSize(BUFSIZE);  // set socket inp stream buf size
        s.setSendBufferSize(BUFSIZE);     // set socket out stream buf size
      }
          
      m_dinp               =
        new DataInputStream(
          new BufferedInputStream(m_conn.getInputStream(), BUFSIZE));
      m_dout               =
        new DataOutputStream(
          new BufferedOutputStream(m_conn.getOutputStream(), BUFSIZE));

      // Handshake order: send protocol, read the server's protocol reply, send login, read login
      // result, then read the provider name, which only the current protocol sends.
      sendProtocol(m_protocol);
      readProtocol(m_protocol);
      sendLogin(m_user, m_pass);
      readLogin(m_user);
      if (m_protocol != -559038735)
        m_name = (String) JMSUtils.read(m_dinp); // get the providerName
      else
        m_name = "JMSProvider10.1.2";            // try to make some name
    }
    catch (Throwable ex)
    {
      // On the first try the streams and socket are closed, and the error is converted so the
      // constructor can fall back. During a reconnect from execute, the whole connection is shut
      // down instead.
      if (isFirstTry)
      {
        JMSUtils.closeIt(m_dout);
        JMSUtils.closeIt(m_dinp);
        try {
          if (m_conn != null)
            m_conn.close();
        } catch (IOException e) {}
        JMSUtils.toJMSException("initializeConnection", ex);
      }
      else
      {
        shutdownForce("initializeConnection", ex);
      }
    }
  }

  protected Object execute(Op op) throws JMSException
  {
    // The delay doubles before each reconnect: with RECONNECT_WAIT 500, attempts 2, 3 and 4 wait
    // 500, 1000 and 2000.
    long wait = RECONNECT_WAIT;
    for (int attempt = 1; true;)
    {
      try
      {
        // every attempt after the first reconnects and restores state
        if (attempt > 1)
        {
          boolean success = false;
          try
          {
            s_traceLogger.fine( "{0}: reconnect attempt: {1}",
                new Object[]{this, new Integer(attempt)} );

            JMSUtils.sleep(wait);
            wait *= 2;

            initializeConnection(false);
            success = true;
          }
          finally
          {          
            s_traceLogger.fine(
              success ? "{0}: reconnect succeeded" : "{0}: reconnect failed",
                new Object[]{this});       
          }
          // Server-side registration and consumers are lost with the old socket, so they are
          // rebuilt before the Op is resent.
          redoOps();
        }

        long token = m_jstats.phase(op.name());
        Object ret = null;
        try
        {
          token = m_jstats.phase(op.name());
          sendRequest(op);
          ret = readResponse(op);
        }
        finally
        {
          m_jstats.phase(op.name(), token);
        }
        return ret;
      }
      catch (Throwable ex)
      {
        // While a ping is in progress, the failure is returned as a value instead of thrown, and
        // pingDone records that the ping ended.
        if (pingInProgress)
        {
          JMSException ret = JMSUtils.makeJMSException(op.name(), ex);
          pingDone = true;
          return ret;
        }
        else if (ex instanceof JMSException)
          throw ((JMSException) ex);
        else if (attempt > RECONNECT_ATTEMPTS)
        {
          shutdownForce(op.name(), ex);
        }

        ++attempt;
      }
    }
  }

  @Override
public synchronized void closeConnection()
  {
    final String func = "closeConnection";
    try
    {
      // A null cause means only closing is done and nothing is reported; the stats are closed even
      // if the shutdown failed.
      shutdownForce(func, null);
    }
    catch (Throwable ex)
    {
      s_traceLogger.throwing(func, ex);
    }
    m_jstats.close();
  }

  private void redoOps() throws Throwable // Let internal logic catch it
  {
    //
    // Mark all sessions as bad
    //
    m_badSess.addAll(m_sess);
    m_sess.clear();

    pingDone         = false;

    // The connection is registered again only if it had been registered before the failure.
    if (connectionState == CS_REGISTERED)
    {
      Op regConOp = registerConnectionOp(m_clientID, m_connID, m_cuser);

      long token = m_jstats.phase(regConOp.name());
      try
      {
        sendRequest(regConOp);
        readResponse(regConOp);
      }
      finally
      {
        m_jstats.phase(regConOp.name(), token);
      }
    }

    for (Iterator iter = m_cons.entrySet().iterator();
         iter.hasNext(); )
    {
      final Map.Entry   entry   = (Map.Entry)    iter.next();
      final Integer     consID  = (Integer)      entry.getKey();
      final Consumer    cons    = (Consumer)    entry.getValue();
            // Each consumer is recreated with the same destination, name, selector and noLocal
            // setting.
            Op          creConOp = createConsumerOp(
                                    cons.getDestination(), 
                                    cons.getName(), 
                                    cons.getSelector(), 
                                    cons.getNoLocal());
            Integer     newID   = null;

      long token = m_jstats.phase(creConOp.name());
      try
      {
        sendRequest(creConOp);
        newID = (Integer) readResponse(creConOp);
      }
      finally
      {
        m_jstats.phase(creConOp.name(), token);
      }

      // The server may hand out a different id. m_consMap maps the id callers still hold to the
      // new one.
      if (consID.intValue() != newID.intValue())
      {
        s_traceLogger.fine("redoOps: mapping {0} to {1}",
          new Object[]{consID, newID});
        m_consMap.put(consID, newID);
      }
    }
  }

  private void shutdownForce(String where, Throwable ex) throws JMSException
  {
    // Once closed, repeated calls only report the given failure.
    if (connectionState == CS_CLOSED)
    {
      if (ex != null)
        JMSUtils.toJMSException(where, ex);
      return;    // already closed
    }

    // The state is set before any I/O, so a nested or repeated call returns early instead of
    // closing twice.
    connectionState = CS_CLOSED;
    try
    {
      // A closing code is written and flushed before the streams and socket close; any failure
      // here is only logged.
      m_dout.writeInt(1002);
      m_dout.flush();
      JMSUtils.closeIt(m_dout);
      JMSUtils.closeIt(m_dinp);
      m_conn.close();
    }
    catch (Throwable nex)
    {
      s_traceLogger.throwing("shutdownForce", nex);
    }
    if (ex != null)
      JMSUtils.toJMSException(where, ex);
  }

  private Socket makeSocket(final InetAddress addr, final int port) throws IOException
  {
    Socket ret = null;
    try
    {
      ret = (Socket)
        getProxy().doSecureOp(
          new SecureOperation()
          {
            @Override
            public Object execute() throws Exception
            { return new Socket(addr, port); }
          });
    }
    catch (Exception ex)
    {
      throw ((IOException) ex);
    }
    // Disabling Nagle's algorithm sends small requests and replies without delay.
    ret.setTcpNoDelay(true);
    return ret;
  }

  // servers known to speak only the older protocol
  private static final Set m_1012addresses = new HashSet();
  
  // public static final configurable constants
  public static final int
    BUFSIZE                =
      Math.max(8192,
        ((Integer) getProxy().getPropertiesController().getConfigProperty("oc4j.jms.socketBufsize")).intValue());
  /**
   * Number of reconnects tried after the first failed attempt of an Op.
   */
  public static final int RECONNECT_ATTEMPTS =
    ((Integer) getProxy().getPropertiesController().getConfigProperty("oc4j.jms.reconnectAttempts")).intValue();
  /**
   * Delay before the first reconnect, doubled after each one.
   */
  public static final long RECONNECT_WAIT =
    ((Long) getProxy().getPropertiesController().getConfigProperty("oc4j.jms.reconnectWait")).longValue();
}
