/*
 * Implements a JMS connection bound either to an in-process JMS server returned by the proxy or to
 * a remote one reached over TCP or an HTTP tunnel, and creates sessions and connection consumers
 * on it. Most public JMS calls wrap their body in lock/unlock, and getServer is the shared way to
 * reach the server handle m_svr; for a local server it refreshes proxy state and verifies the
 * server first. Setting an exception listener starts a daemon thread that periodically pings the
 * server and passes any failure to the listener. A client ID can be set only when none was preset
 * and the connection is not yet dirty, and registerConnection, reached through dirtyFunc, sends it
 * to the server at most once.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSSessionStats;

public class
DorbevelConnection
extends JMSObject
implements javax.jms.Connection,
           JMSDomain
{
  /**
   * Prefixes the XA flag and domain as rendered by JMSUtils.pp to "Connection[" plus the
   * connection ID and "]".
   */
  public String
  toString()
  {
    return
      new StringBuffer().
        append(JMSUtils.pp(m_isXA, m_domain)).
        append("Connection[").
        append(getID()).
        append("]").
      toString();
  }

  public final synchronized javax.jms.ConnectionConsumer
  createConnectionConsumer(Destination dest, String selector,
                           ServerSessionPool pool, int maxMessages)
  throws JMSException
  {
    // The lock is taken before the checks, so validation and consumer creation happen under it,
    // and the finally block releases it even when a check rejects the call.
    lock("createConnectionConsumer");
    try
    {
      JMSUtils.assertNotContainer(this, "createConnectionConsumer");

      // Zero or negative maxMessages is rejected here, before a consumer and its delivery thread
      // exist.
      checkMaxMessages(maxMessages);

      // Passing a null subscription name is what makes the consumer non-durable; the consumer uses
      // createConsumer rather than createDurableSubscriber when the name is null.
      return
        new DorbevelConnectionConsumer(this, dest, null, selector, pool,
                                       maxMessages);
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized javax.jms.ConnectionConsumer
  createDurableConnectionConsumer(Topic t, String name, String selector,
                                  ServerSessionPool pool, int maxMessages)
  throws JMSException
  {
    lock("createDurableConnectionConsumer");
    try
    {
      JMSUtils.assertNotContainer(this, "createDurableConnectionConsumer");

      checkMaxMessages(maxMessages);
      // The connection's domain is checked with JMSUtils.assertDomain before a durable
      // subscription is accepted.
      JMSUtils.assertDomain(this, 1, m_domain);

      // A durable consumer needs a non-null name, since the name is what selects the durable path
      // inside the consumer.
      if (JMSUtils.isNull(name))
        JMSUtils.toJMSException(JMSMessages.
        getMessage("J2EE JMS-01201", this));

      return
        new DorbevelConnectionConsumer(this, t, name, selector, pool,
                                       maxMessages);
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized javax.jms.Session
  createSession(boolean transacted, int ackMode)
  throws JMSException
  {
    lock("createSession");
    try
    {
      // Inside a container under the J2EE 1.4 rules, a second session is refused once the
      // connection already has any child object.
      assertSession();

      // On an XA connection, transacted and ackMode are ignored and an XA session is returned;
      // otherwise both are passed to a plain DorbevelSession.
      return
        isXA()
          ? (javax.jms.Session)(new DorbevelXASession(this, 2))
          : (javax.jms.Session)(new DorbevelSession(this, transacted, ackMode,
                                                    false, 2));
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized String
  getClientID()
  throws JMSException
  {
    lock("getClientID", false);
    try
    {
      return m_clientID;
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized ExceptionListener
  getExceptionListener()
  throws JMSException
  {
    lock("getExceptionListener");
    try
    {
      JMSUtils.assertNotContainer(this, "getExceptionListener");

      return m_exListener;
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized ConnectionMetaData
  getMetaData()
  throws JMSException
  {
    lock("getMetaData");
    try
    {
      // Reads m_svr directly rather than through getServer, so the local-server verification is
      // not done here; a new metadata object is built on each call.
      return
        new DorbevelConnectionMetaData(m_svr.getJMSProviderName());
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized void
  setClientID(String id)
  throws JMSException
  {
    lock("setClientID", false);
    try
    {
      JMSUtils.assertNotContainer(this, "setClientID");

      // A client ID supplied at construction (m_preset) can never be replaced.
      if (m_preset)
        JMSUtils.toIllegalStateException(JMSMessages.
          getMessage("J2EE JMS-01203", this, id, m_clientID));

      // Once the connection is dirty, the client ID is fixed.
      if (isDirty())
        JMSUtils.toIllegalStateException(JMSMessages.
          getMessage("J2EE JMS-01202", this, id));

      JMSUtils.checkNull("setClientID", "clientID", id);

      m_clientID = id;

      // The ID is stored before touch, so any dirtyFunc registration it triggers sends the new
      // value.
      touch();

      state("clientID", JMSUtils.fold(m_clientID), true);
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized void
  setExceptionListener(ExceptionListener exListener)
  throws JMSException
  {
    lock("setExceptionListener");
    try
    {
      JMSUtils.assertNotContainer(this, "setExceptionListener");

      // doListener replaces the listener and clears m_thr, so an earlier polling thread exits on
      // its next wake-up; a non-null listener gets a new thread.
      doListener(exListener);

      state("exceptionListener", exListener);
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized void
  start()
  throws JMSException
  {
    lock("start");
    try
    {
      startAll();
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized void
  stop()
  throws JMSException
  {
    lock("stop");
    try
    {
      // stop is rejected while JMSUtils.isDaemon() is true for the calling thread, so stopWait
      // only runs outside such threads.
      if (JMSUtils.isDaemon())
        JMSUtils.toJMSException(JMSMessages.
          getMessage("J2EE JMS-01204", this, "stop"));

      stopWait();
    }
    finally
    {
      unlock();
    }
  }

  /**
   * Refreshes the destination maps with forAPI false and returns a copy of the queue names. A
   * failed refresh is only traced, and the list then holds whatever the maps kept, which is empty
   * once getDestinations has cleared them.
   */
  public final synchronized List
  getDefinedQueueNames()
  {
    try
    {
      getDestinations(false);
    }
    catch (Throwable ex)
    {
      s_traceLogger.
        fine("getDefinedQueueNames", ex);
    }

    // A copy is returned so later refreshes of m_qs do not change the caller's list.
    return new ArrayList(m_qs.keySet());
  }

  public final synchronized List
  getDefinedTopicNames()
  {
    try
    {
      getDestinations(false);
    }
    catch (Throwable ex)
    {
      s_traceLogger.
        fine("getDefinedTopicNames", ex);
    }

    return new ArrayList(m_ts.keySet());
  }


  public final synchronized String
  getKnobs()
  throws JMSException
  {
    lock("getKnobs");
    try
    {
      return getServer().getKnobs();
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized String
  getStats()
  throws JMSException
  {
    lock("getStats");
    try
    {
      return getServer().getStats();
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized List
  listDestinations()
  throws JMSException
  {
    lock("listDestinations");
    try
    {
      // Returns the server's list directly and leaves m_qs and m_ts untouched.
      return getServer().getDestinations(false);
    }
    finally
    {
      unlock();
    }
  }

  public final synchronized List
  listDurables()
  throws JMSException
  {
    lock("listDurables");
    try
    {
      return getServer().getDurables();
    }
    finally
    {
      unlock();
    }
  }

  /**
   * Uses no preset client ID, non-XA and domain 2.
   */
  DorbevelConnection(InetAddress addr, int port, String tunnel,
                     String keystore, String keystorePassword,
                     String truststore, String truststorePassword,
                     String provider,
                     String user, String pass)
  throws JMSException
  {
    this(addr, port, tunnel, keystore, keystorePassword,
         truststore, truststorePassword, provider,
         user, pass, null, false, 2);
  }

  DorbevelConnection(InetAddress addr, int port, String tunnel,
                     String keystore, String keystorePassword,
                     String truststore, String truststorePassword,
                     String provider,
                     String user, String pass,
                     String clientID, boolean isXA, int domain)
  throws JMSException
  {
    // A null parent makes the connection a top-level JMSObject, whereas consumers and sessions
    // pass the connection as parent.
    super("Connection", null);

    m_user = user;
    // m_tunnel is later compared with "" to choose TCP or HTTP, so it is passed through fold
    // before being stored.
    m_tunnel = JMSUtils.fold(tunnel);
    m_keystore = keystore;
    m_keystorePassword = keystorePassword;
    m_truststore = truststore;
    m_truststorePassword = truststorePassword;
    m_provider = provider;
    m_isXA = isXA;
    m_domain = domain;

    m_clientID = clientID;
    // A client ID given at construction counts as preset and locks out setClientID.
    m_preset = !JMSUtils.isNull(m_clientID);

    try
    {
      JMSUtils.gc();
      // Unless the useSockets config property is set, the proxy is asked first for an in-process
      // server; a null answer falls back to a remote server.
      if (!USE_SOCKETS)
        m_svr = getProxy().getJMSServer(addr, port, user, pass);
      if (m_svr == null)
      {
        // An empty tunnel selects a plain TCP server; any other value goes through HTTP with the
        // keystore, truststore and provider settings.
        if (m_tunnel.equals(""))
          m_svr = new TCPJMSRemoteServer(addr, port, user, pass);
        else
          m_svr = new HTTPJMSRemoteServer(addr, port, tunnel,
                                          keystore, keystorePassword,
                                          truststore, truststorePassword,
                                          provider, user, pass);
      }
      else
        m_isLocal.set(true);
    }
    catch (Throwable ex)
    {
      // Any failure while finding or connecting to the server becomes a JMSException naming
      // address, port and user, with the cause attached.
      JMSUtils.toJMSException(JMSMessages.
        getMessage("J2EE JMS-01200", addr, new Integer(port), user), ex);
    }

    // A preset client ID calls touch straight away, as setClientID does after it stores an ID.
    if (m_preset)
      touch();

    state("user", JMSUtils.fold(m_user), true);
    state("domain", JMSUtils.pp(m_domain), true);
    state("isLocal", new Boolean(m_isLocal.test()), true);
    state("isXA", new Boolean(m_isXA), true);

    // Address, host and port are recorded only for a remote server.
    if (!m_isLocal.test())
    {
      state("address", addr, true);
      state("host", JMSUtils.normalize(addr), true);
      state("port", new Integer(port), true);
    }

    // The MBean is set up from getJMSStats() first, and m_stats is then looked up by that stats
    // object's name.
    getProxy().setJMSConnectionMBean(getJMSStats(), this, getStartTime(),
                                     m_isLocal.test(), addr, port);
    m_stats = getProxy().getJMSConnectionStats(getJMSStats().getName());
    state("stats", m_stats, true);

    // Paired with removeConnection in localClose.
    getProxy().addConnection(m_stats);
  }

  public JMSConnectionStats
  getJMSConnectionStats()
  {
    return m_stats;
  }

  public final boolean
  isXA()
  {
    return m_isXA;
  }

  public final int
  getDomain()
  {
    return m_domain;
  }

  protected void
  localClose()
  throws JMSException
  {
    // Clearing the listener first makes its polling thread exit; temporary destinations are purged
    // and the server connection closed before the stats are deregistered.
    doListener(null);

    clearTemporaries();

    // Skips the server close when no server handle is present.
    if (getServer() != null)
      getServer().closeConnection();

    getProxy().removeConnection(m_stats);
  }

  protected final void
  dirtyFunc()
  throws JMSException
  {
    registerConnection();
  }

  void
  add(JMSSessionStats s, boolean transacted)
  {
    getProxy().addSession(m_stats, s, transacted);
  }

  void
  remove(JMSSessionStats s)
  {
    getProxy().removeSession(m_stats, s);
  }

  /**
   * For an in-process server, each access first updates proxy state for this client ID and
   * connection ID and verifies m_svr with the proxy; a remote server is returned as is.
   */
  JMSCommands
  getServer()
  throws JMSException
  {
    if (m_isLocal.test())
    {
      getProxy().setState(m_clientID, getID(), true);
      getProxy().verifyJMSServer(m_svr);
    }
    return m_svr;
  }

  final String
  clientID()
  {
    return m_clientID;
  }

  final String
  getUser()
  {
    return m_user;
  }

  final synchronized Queue
  createQueue(String qName)
  throws JMSException
  {
    // Refreshes with forAPI true and looks the queue up by name; an unknown name gives null, not
    // an exception.
    getDestinations(true);

    return (Queue)m_qs.get(qName);
  }

  synchronized Topic
  createTopic(String tName) throws JMSException
  {
    getDestinations(true);

    return (Topic)m_ts.get(tName);
  }

  protected final void
  assertSession()
  throws JMSException
  {
    // Only inside a container with J2EE 1.4 rules does a connection with any existing child refuse
    // a new session.
    if (getProxy().inContainer() &&
        JMSUtils.getJ2ee14())
    {
      JMSObject c = anyChild();

      if (c != null)
        JMSUtils.toJMSException(JMSMessages.
          getMessage("J2EE JMS-01205", this, c));
    }
  }

  private void
  registerConnection()
  throws JMSException
  {
    // m_regDone is tested and set in one step, so only the first call reaches the server and later
    // calls are rejected.
    if (m_regDone.testAndSet(true))
      JMSUtils.toJMSException(JMSMessages.
        getMessage("J2EE JMS-01206", this));

    getServer().registerConnection(m_clientID, getID(), m_user);
  }

  private void
  checkMaxMessages(int maxMessages)
  throws JMSException
  {
    // For example, 0 or -5 is rejected and 1 is accepted.
    if (maxMessages <= 0)
      JMSUtils.toJMSException(JMSMessages.
        getMessage("J2EE JMS-01207", this, new Integer(maxMessages)));
  }

  private JMSException
  getException()
  {
    JMSException ret = null;

    try
    {
      // The ping result is returned as is; a thrown failure is wrapped under "ping" so the
      // listener still receives a JMSException.
      ret = getServer().ping();
    }
    catch (Throwable ex)
    {
      ret = JMSUtils.makeJMSException("ping", ex);
    }
    return ret;
  }

  private void
  doListener(ExceptionListener exListener)
  throws JMSException
  {
    m_exListener = exListener;
    // Clearing m_thr before any new thread starts means an older thread no longer matches it and
    // stops on its next check.
    m_thr = null;
    if (m_exListener != null)
      startListener();
  }

  private void
  startListener()
  {
    // The thread synchronizes on the connection itself, the same monitor the synchronized public
    // methods use.
    final DorbevelConnection me = this;
    m_thr =
      new Thread(new Runnable()
        {
          public void run()
          {
            JMSUtils.addDaemon();

            for (;;)
            {
              // The sleep comes before each check and outside the monitor, so the connection is
              // not held while waiting, and the interval is reread each round so config changes
              // apply on the next sleep.
              JMSUtils.sleep(getPollInterval());

              synchronized (me)
              {
                // The thread exits when the connection is closed, the listener is cleared, or
                // another thread has replaced it as m_thr; removeDaemon undoes addDaemon.
                if (!me.isOpen() ||
                    me.m_exListener == null ||
                    me.m_thr != Thread.currentThread())
                {
                  JMSUtils.removeDaemon();
                  break;
                }
                try
                {
                  // A failing check is traced and the loop keeps polling.
                  me.doExceptionListener();
                }
                catch (Throwable ex)
                {
                  s_traceLogger.
                    fine("onException", ex);
                }
              }
            }
          }
        });
    // As a daemon thread it does not keep the JVM alive.
    m_thr.setDaemon(true);

    m_thr.setName("ExceptionListener[" + getID() + "]");

    m_thr.start();
  }

  private void
  doExceptionListener()
  throws JMSException
  {
    lock("onException");
    try
    {
      JMSException ex = getException();

      // Only a non-null result is passed on, and a listener that throws is traced so polling
      // continues.
      if (ex != null)
      {
        try
        {
          m_exListener.
            onException(ex);
        }
        catch (Throwable lex)
        {
          s_traceLogger.
            fine("onException", ex);
        }
      }
    }
    finally
    {
      unlock();
    }
  }

  private void
  getDestinations(boolean forAPI)
  throws JMSException
  {
    lock("getDestinations");
    try
    {
      // Both maps are cleared before the fetch, so they end up matching the server's current list,
      // or empty if the fetch fails.
      m_qs.clear();
      m_ts.clear();

      List dest = getServer().getDestinations(forAPI);
      for (Iterator iter = dest.iterator();
           iter.hasNext();)
      {
        Destination d = (Destination)iter.next();

        // Destinations that are neither queue nor topic are dropped, and a repeated name keeps the
        // last one listed.
        if (JMSUtils.isQ(d))
          m_qs.put(JMSUtils.getName(d), d);
        else if (JMSUtils.isT(d))
          m_ts.put(JMSUtils.getName(d), d);
      }
    }
    finally
    {
      unlock();
    }
  }

  private void
  clearTemporaries()
  {
    // Temporary destinations are purged by this connection's ID.
    DorbevelTemporaryDestination.purgeConnection(getID());
  }

  private static void
  setPollInterval(long interval)
  {
    // Called from the serverPoll config listener.
    s_pollInterval = interval;
  }

  private static long
  getPollInterval()
  {
    return s_pollInterval;
  }

  /**
   * Set by the first registerConnection call.
   */
  private final Tset m_regDone = new Tset(false);

  private ExceptionListener m_exListener = null;
  /**
   * Identifies the one live listener thread; a thread that finds a different value here exits.
   */
  private Thread m_thr = null;

  private final String m_user;
  private final String m_tunnel;
  private final String m_keystore;
  private final String m_keystorePassword;
  private final String m_truststore;
  private final String m_truststorePassword;
  private final String m_provider;
  private final boolean m_isXA;
  private final int m_domain;

  private String m_clientID = null;
  private final boolean m_preset;

  /**
   * Name-to-destination maps, rebuilt by each getDestinations call.
   */
  private final Map m_qs = new HashMap();
  private final Map m_ts = new HashMap();

  private JMSCommands m_svr = null;
  /**
   * Set when the proxy supplied an in-process server.
   */
  private final Tset m_isLocal = new Tset(false);

  private final JMSConnectionStats m_stats;

  /**
   * The class is resolved by name once and cached in dorbevelConnectionClass before the trace
   * logger is built.
   */
  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(DorbevelConnection.dorbevelConnectionClass == null ?
      DorbevelConnection.dorbevelConnectionClass = classForName("com.dorbevel.server.jms.DorbevelConnection") : DorbevelConnection.dorbevelConnectionClass);

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException notFound)
    {
      // A missing class is rethrown as NoClassDefFoundError with the original exception as cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound);
    }
  }

  /**
   * Read once when the class loads; later changes to the property have no effect.
   */
  private static final boolean USE_SOCKETS =
    (Boolean)getProxy().
      getPropertiesController().
        getConfigProperty("oc4j.jms.useSockets");

  /**
   * Starts from the current serverPoll value, and the registered listener updates it whenever the
   * property changes.
   */
  private static long s_pollInterval =
    ((Long)getProxy().
      getPropertiesController().
        listenToConfigProperty("oc4j.jms.serverPoll",
                               new ConfigPropertyListener()
                               {
                                 public void
                                 onConfigPropertyChange(ConfigPropertyEvent event)
                                 {
                                   setPollInterval(((Long)event.getPropertyValue()).longValue());
                                 }
                               })).longValue();

  static java.lang.Class dorbevelConnectionClass;
}
