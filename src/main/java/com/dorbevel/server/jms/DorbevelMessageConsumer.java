/*
 * Implements a JMS message consumer that checks its destination and selector, registers a
 * server-side consumer through the session, and then delivers messages either by polling in the
 * receive calls or through a daemon listener thread. All public calls are synchronized on the
 * consumer and wrapped in lock/unlock from JMSObject. Receive calls and the listener thread
 * exclude each other: receive goes through assertNoListener, and the thread stops once the
 * consumer closes, the connection is marked dead, the listener is cleared, or m_thr names a
 * different thread.
 */
package com.dorbevel.server.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.management.j2ee.statistics.JMSConsumerStats;

public class DorbevelMessageConsumer
  extends JMSObject
  implements MessageConsumer, JMSDomain
{
  // constructor
  DorbevelMessageConsumer(DorbevelSession sess, Destination dest, String name, 
                            String selector, boolean noLocal, int domain) throws JMSException {
    super("Consumer", sess);
    
    // A null destination is reported here, before checkDestination sees it.
    if (dest == null) {
      JMSUtils.toInvalidDestinationException(JMSMessages.getMessage("J2EE JMS-01600"));
    }
    
    DorbevelDestination.checkDestination(dest);
    // The selector is parsed only to reject bad syntax; the parsed result is discarded and the raw
    // string is what the server gets.
    if (!JMSUtils.isNull(selector)) MessageSelector.getSelector(selector);
    
    // A destination for which both isTemp and isT hold cannot be combined with a non-empty
    // subscription name.
    if (JMSUtils.isTemp(dest) &&
        JMSUtils.isT(dest)    &&
        !JMSUtils.isNull(name)) {
      JMSUtils.toInvalidDestinationException(JMSMessages.getMessage("J2EE JMS-01700", dest, name));
    }
    
    // A temporary destination must belong to this session's connection, and it records this
    // consumer through attach.
    if (JMSUtils.isTemp(dest)) {
      DorbevelTemporaryDestination td = (DorbevelTemporaryDestination)dest;
      td.assertConnection(sess.getConnection().getID());
      td.attach(this);
    }

    // The server consumer ID is the handle that every later receive, listener delivery and close
    // passes to the session and server.
    m_consID   = sess.getServer().createConsumer(JMSUtils.getName(dest), 
      name, selector, noLocal);
    m_sess     = sess;
    m_name     = name;
    m_dest     = dest;
    m_selector = selector;
    m_noLocal  = noLocal;
    m_domain   = domain;
    
    m_sess.attach(this);
    
    state("domain", JMSUtils.pp(m_domain), true);
    state("destination", JMSUtils.getName(m_dest), true);
    state("selector", JMSUtils.fold(m_selector), true);
    // Name and noLocal are recorded in state only for destinations where isT holds.
    if (JMSUtils.isT(dest)) {
      if (!JMSUtils.isNull(m_name)) state("name", m_name, true);
      state("noLocal", new Boolean(m_noLocal), true);
    }
    
    // Suffix used by toString: empty when isQ holds, otherwise name, client ID and noLocal; for
    // example name "sub1", client "c1" and noLocal false give ",sub1,c1,false".
    m_ppName = JMSUtils.isQ(m_dest) ? "":
                 "," + m_name +
                 "," + m_sess.getConnection().clientID() +
                 "," + m_noLocal ;
                 
    initPhase("messageWaitTime");
    initEvent("expiredMessageCount");
    initEvent("messageCount");
    initEvent("pendingMessageCount");
    
    // Statistics are added to the session here and removed again in localClose.
    m_stats = getProxy().getJMSConsumerStats(JMSUtils.getName(m_dest), 
      getJMSStats().getName());
    m_sess.add(m_stats);
      
    state("stats", m_stats, true);
  }
  
  // api
  public String toString() {
    // Domain 0 prints as QueueReceiver, 1 as TopicSubscriber, and any other value as
    // MessageConsumer.
    return ((m_domain == 0) ? "QueueReceiver" :
            ((m_domain == 1) ? "TopicSubscriber" : "MessageConsumer")) + 
            "["+getID()+","+m_dest+m_ppName+"]";
  }
  
  public final synchronized MessageListener getMessageListener() throws JMSException {
    lock("getMessageListener");
    try {
      JMSUtils.assertNotContainer(this, "getMessageListener");
      return m_listener;
    } finally {
      unlock();
    }
  }
  
  public final synchronized String getMessageSelector() throws JMSException {
    lock("getMessageSelector");
    try {
      return m_selector;
    } finally {
      unlock();
    }
  }
  
  public final synchronized Message receive() throws JMSException {
    lock("receive");
    try {
      return blockingReceive();
    } finally {
      unlock();
    }
  }
  
  public final synchronized Message receive(long timeout) throws JMSException {
    lock("receive");
    try {
      // A negative timeout is reported through JMSUtils; zero means wait with no limit.
      if (timeout < 0) {
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01701", 
          this, new Long(timeout)));
      }
      
      // A positive timeout becomes an absolute deadline, so 500 ms at clock 1000 keeps polling
      // until the clock passes 1500.
      return
        (timeout == 0) ?
         blockingReceive():
         getOneMessage(timeout+System.currentTimeMillis());
    } finally {
      unlock();
    }
  }
  
  public final synchronized Message receiveNoWait() throws JMSException {
    lock("receiveNoWait"); 
    try {
      // The deadline is the current moment, so one fetch is made and, if it is empty, the loop
      // ends at the first deadline check that finds the clock past it.
      return getOneMessage(System.currentTimeMillis());
    } finally {
      unlock();
    }
  }
  
  public final synchronized void setMessageListener(MessageListener listener) throws JMSException {
    lock("setMessageListener");
    try {
      JMSUtils.assertNotContainer(this, "setMessageListener");
      doListener(listener);
      state("messageListener", listener);
    } finally {
      unlock();
    }
  }
  
  // internal
  final public boolean isXA() {return m_sess.isXA();}
  final public int getDomain(){return m_domain;}
  
  // ctls
  protected final void localClose() throws JMSException {
    // Clearing the listener first makes the listener thread exit at its next check; the server
    // consumer is closed next and the stats leave the session last.
    doListener(null);
    m_sess.getServer().closeConsumer(m_consID);
    m_sess.remove(m_stats);
  }
  protected final void localNextTrans() {
    initEvent("pendingMessageCount");
  }
  
  // final double-locking getters (don't override)
  protected final synchronized Destination getDestination() throws JMSException {
    lock("getDestination");
    try {
      return m_dest;
    } finally {
      unlock();
    }
  }
  
  protected final synchronized boolean isNoLocal() throws JMSException {
    lock("getNoLocal");
    try {
      return m_noLocal;
    } finally {
      unlock();
    }
  }
  
  final String getName() {
    return m_name;
  }
  
  // internals
  private void assertNoListener() throws JMSException {
    if (m_listener != null) {
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01702", this, m_listener));
    }
    m_sess.assertNoListener();
  }
  
  private void checkConnection() {
    // Once the connection is marked dead no further ping is made; a ping that returns an exception
    // or throws marks it dead, which ends the listener loop.
    if (m_connDead.test()) return;
    try {
      JMSException jex = m_sess.getServer().ping();
      if (jex != null) m_connDead.set(true);
    } catch (Throwable ex) {
      m_connDead.set(true);
    }
  }
  
  private void doListener(MessageListener listener) throws JMSException {
    // Clearing m_thr makes any running listener thread fail its identity check and exit, so only
    // the thread last started for this consumer keeps delivering.
    m_listener = listener;
    m_thr = null;
    if (m_listener == null) {
      m_sess.removeListener(getID());
    } else {
      startListener();
      m_sess.addListener(getID());
    }
  }

  private void startListener() throws JMSException {
    final DorbevelMessageConsumer me = this;
    m_thr = new Thread(new Runnable() {
      public void run() {
        JMSUtils.addDaemon();
        long delay = 1L;
        while (true) {
          boolean ok = false;
          synchronized (me) {
          // These checks run under the consumer's monitor, so a listener change made by another
          // synchronized call is seen before the next delivery.
          if (!me.isOpen() || me.m_connDead.test() || m_listener == null || m_thr != Thread.currentThread()) break;
          ok = me.handleMessage();
          }
          // The wait happens outside the monitor, so calls such as setMessageListener can run
          // while the thread idles; whether a message was handled is passed to delaySome with the
          // previous delay.
          delay = JMSUtils.delaySome(delay, ok);
        }
        // Runs after the loop ends, removing this consumer's listener registration from the
        // session.
        me.stopListener();
        JMSUtils.removeDaemon();
      }
    });
    m_thr.setDaemon(true);
    m_thr.setName("Listener["+getID()+"]");
    m_thr.start();
  }
  
  /**
   * Any failure during delivery, or in taking the lock, is logged at fine level and triggers a
   * connection check; the method then returns false.
   */
  private boolean handleMessage() {
    boolean ret = false;
    try {
      lock("onMessage");
      try {
        ret = m_sess.handleMessage(m_consID, m_listener, this, 
          getJMSStats());
      } catch (Throwable lex) {
        s_traceLogger.fine("onMessage", lex);
        checkConnection();
      } finally {
        unlock();
      }
    } catch (JMSException ex) {
      s_traceLogger.fine("onMessage", ex);
      checkConnection();
    }
    
    return ret;
  }
  
  private void stopListener() {
    m_sess.removeListener(getID());
  }
  
  private Message blockingReceive() throws JMSException {
    // Threads registered through JMSUtils.addDaemon, as listener threads are, may not block in
    // receive.
    if (JMSUtils.isDaemon()) {
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01204", this, "receive"));
    }
    // The deadline is fixed once, so after the first poll period each later getOneMessage call
    // makes a single attempt, with a sleep of one poll period between them, until a message
    // arrives or the consumer closes and null is returned.
    long timeout = JMSUtils.getMessagePoll() + System.currentTimeMillis();
    Message msg = null;
    while(isOpen() &&
          (msg = getOneMessage(timeout)) == null) {
      JMSUtils.sleep(JMSUtils.getMessagePoll());
    }
    return msg;
  }
  
  private Message getOneMessage(long timeout) throws JMSException {
    assertNoListener();
    Message msg = null;
    long delay = 1L;
    // At least one fetch is made, even when the deadline has already passed.
    while((msg = m_sess.getOneMessage(m_consID, getJMSStats())) == null){
      delay = JMSUtils.delaySome(delay, false);
      if (System.currentTimeMillis() > timeout)break;
    }
    return msg;
  }
  
  private MessageListener m_listener = null;
  private Thread          m_thr      = null;
  
  // set once the server connection is found dead
  private final Tset m_connDead = new Tset(false);
  
  // data
  private final JMSConsumerStats m_stats;
  private final int    m_consID;
  private final DorbevelSession m_sess;
  private final Destination     m_dest;
  private final String          m_name;
  private final String          m_selector;
  private final boolean         m_noLocal;
  private final int             m_domain;
  private final String          m_ppName;
  
  // logger
  static Class s_consumerClass;
  /**
   * The logger is keyed by this class, loaded by name and cached in s_consumerClass.
   */
  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(s_consumerClass==null?(s_consumerClass= loadClass("com.dorbevel.server.jms.DorbevelMessageConsumer")):s_consumerClass);
  /**
   * Turns a missing class into NoClassDefFoundError and rethrows anything else unchanged through
   * sneakyThrow.
   */
  static Class loadClass(String className)
      {try {
         try {
           return Class.forName(className);
         } catch (ClassNotFoundException e) {
           throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }}
  /**
   * The unchecked cast to T lets a checked Throwable escape without being declared; the return
   * type only lets callers write throw before the call.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
      throws T
      {throw (T)t;}
      
}
