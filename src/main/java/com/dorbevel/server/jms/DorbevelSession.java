/*
 * Implements a JMS session that is also an XA resource, and routes client messaging calls to a
 * server command channel from its connection. Messages are created locally, and sends and receives
 * go to that channel under a SessionID. The SessionID is the current Xid when an XA branch is
 * started, and otherwise a local ID built from the session ID and a transaction counter. Commit,
 * rollback, recover and client acknowledgement end the local unit of work on the server and then
 * bump the counter, so later work falls under a new local ID. The XA methods keep a Tstate per Xid
 * and a list of prepared or recovered Xids for recovery scans. Most public methods are
 * synchronized and also take the inherited lock()/unlock() pair, releasing it in a finally block.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * One object serves both the client-facing Session calls and a transaction manager's XAResource
 * calls. Local work is keyed by m_localID, which changes whenever a local unit of work ends. XA
 * work is keyed by m_currXid, which is set only while a branch is associated through start.
 */
public class DorbevelSession extends JMSObject implements Session, XAResource, CMTTricks, JMSDomain {

  /**
   * The server commits everything done under the current local ID, then bumpTXID moves the session
   * to a fresh ID for later sends and receives. When called from inside a listener (m_inList set),
   * it also sets m_sessMod, which makes doListener stop retrying and makes handleMessage skip its
   * own automatic commit.
   */
  public final synchronized void commit() throws JMSException {
    lock("commit");
    try {
      // Only a transacted, non-XA session with no started Xid may commit locally, and each of the
      // other cases gets its own exception type.
      assertTransacted("commit");
      getServer().commit(new SessionID(getLocalID()));
      bumpTXID();
      // No local work is open under the new ID, and checkForCMT relies on this flag to refuse
      // enlisting in a container transaction partway through local work.
      m_inLocal.set(false);
      clearPending();
      // m_inList is true only while doListener is inside onMessage.
      if (m_inList.test())
        m_sessMod.set(true);
      // Publishes the new counter: a first commit on a fresh session moves txid from 0 to 1.
      state("txid", new Long(m_txid));
    } finally {
      unlock();
    }
  }

  /**
   * A null selector means every message on the queue is browsed.
   */
  public final synchronized QueueBrowser createBrowser(Queue q) throws JMSException {
    return createBrowser(q, null);
  }

  public final synchronized QueueBrowser createBrowser(Queue q, String selector)
      throws JMSException {
    lock("createBrowser");
    try {
      // Code 0 guards the queue-only calls (browser, createQueue, createTemporaryQueue) and code 1
      // guards the topic-only ones.
      JMSUtils.assertDomain(this, 0, m_domain);
      return new DorbevelQueueBrowser(this, q, selector);
    } finally {
      unlock();
    }
  }

  /**
   * The type number passed to makeMessage selects the class: 1 bytes, 2 map, 3 plain, 4 object, 5
   * stream, 6 text.
   */
  public final synchronized BytesMessage createBytesMessage() throws JMSException {
    return (BytesMessage) makeMessage("createBytesMessage", 1, null);
  }

  public final synchronized MessageConsumer createConsumer(Destination dest) throws JMSException {
    return createConsumer(dest, null, false);
  }

  public final synchronized MessageConsumer createConsumer(Destination dest, String selector)
      throws JMSException {
    return createConsumer(dest, selector, false);
  }

  /**
   * Both shorter overloads end here, with a null selector and noLocal false.
   */
  public final synchronized MessageConsumer createConsumer(
      Destination dest, String selector, boolean noLocal)
      throws JMSException {
    lock("createConsumer");
    try {
      // A temporary destination must share this session's domain; null and non-temporary
      // destinations skip the check.
      checkTemporaryDomain(dest);
      return new DorbevelMessageConsumer(this, dest, null, selector, noLocal, 2);
    } finally {
      unlock();
    }
  }

  public final synchronized TopicSubscriber createDurableSubscriber(Topic t, String name)
      throws JMSException {
    return createDurableSubscriber(t, name, null, false);
  }

  /**
   * Both shorter overloads end here. The domain check and the null-name check both come before any
   * subscriber object is built.
   */
  public final synchronized TopicSubscriber createDurableSubscriber(
      Topic t, String name, String selector, boolean noLocal)
      throws JMSException {
    lock("createDurableSubscriber");
    try {
      JMSUtils.assertDomain(this, 1, m_domain);

      if (JMSUtils.isNull(name))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01201", this));

      TopicSubscriber sub = new DorbevelTopicSubscriber(this, t, name, selector, noLocal);

      // Pre-increment, so the first durable subscription made through this session reports 1;
      // unsubscribe decrements the same counter.
      state("durableSubscriptionCount", new Integer(++m_subCount));

      return sub;
    } finally {
      unlock();
    }
  }

  public final synchronized MapMessage createMapMessage() throws JMSException {
    return (MapMessage) makeMessage("createMapMessage", 2, null);
  }

  public final synchronized Message createMessage() throws JMSException {
    return makeMessage("createMessage", 3, null);
  }

  public final synchronized ObjectMessage createObjectMessage() throws JMSException {
    return (ObjectMessage) makeMessage("createObjectMessage", 4, null);
  }

  /**
   * useBody is true, so the body goes to the constructor even when it is null, unlike the
   * no-argument overload, which uses the empty constructor.
   */
  public final synchronized ObjectMessage createObjectMessage(Serializable body)
      throws JMSException {
    return (ObjectMessage) makeMessage("createObjectMessage", 4, body, true);
  }

  public final synchronized MessageProducer createProducer(Destination dest) throws JMSException {
    lock("createProducer");
    try {
      checkTemporaryDomain(dest);
      return new DorbevelMessageProducer(this, dest, 2);
    } finally {
      unlock();
    }
  }

  /**
   * Name resolution is left to the connection after the domain check and the null-name check.
   */
  public final synchronized Queue createQueue(String qName) throws JMSException {
    lock("createQueue");
    try {
      JMSUtils.assertDomain(this, 0, m_domain);

      if (JMSUtils.isNull(qName))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01900", this));

      return m_conn.createQueue(qName);
    } finally {
      unlock();
    }
  }

  public final synchronized StreamMessage createStreamMessage() throws JMSException {
    return (StreamMessage) makeMessage("createStreamMessage", 5, null);
  }

  /**
   * The generated name is registered on the server first, with true marking a queue
   * (createTemporaryTopic passes false). The destination object is built only after that call
   * returns, so a server failure leaves no object behind.
   */
  public final synchronized TemporaryQueue createTemporaryQueue() throws JMSException {
    lock("createTemporaryQueue");
    try {
      JMSUtils.assertDomain(this, 0, m_domain);

      String dName = JMSUtils.newID("TemporaryQueue");

      getServer().createTemporary(dName, true, m_domain);

      return new DorbevelTemporaryQueue(dName, m_conn, m_domain);
    } finally {
      unlock();
    }
  }

  public final synchronized TemporaryTopic createTemporaryTopic() throws JMSException {
    lock("createTemporaryTopic");
    try {
      JMSUtils.assertDomain(this, 1, m_domain);

      String dName = JMSUtils.newID("TemporaryTopic");

      getServer().createTemporary(dName, false, m_domain);

      return new DorbevelTemporaryTopic(dName, m_conn, m_domain);
    } finally {
      unlock();
    }
  }

  public final synchronized TextMessage createTextMessage() throws JMSException {
    return (TextMessage) makeMessage("createTextMessage", 6, null);
  }

  public final synchronized TextMessage createTextMessage(String body)
      throws JMSException {
    return (TextMessage) makeMessage("createTextMessage", 6, body, true);
  }

  public final synchronized Topic createTopic(String tName) throws JMSException {
    lock("createTopic");
    try {
      JMSUtils.assertDomain(this, 1, m_domain);

      if (JMSUtils.isNull(tName))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01900", this));

      return m_conn.createTopic(tName);
    } finally {
      unlock();
    }
  }

  /**
   * A transacted session reports SESSION_TRANSACTED whatever ack mode was passed to the
   * constructor.
   */
  public final synchronized int getAcknowledgeMode() throws JMSException {
    lock("getAcknowledgeMode");
    try {
      return m_transacted ? Session.SESSION_TRANSACTED : m_ackMode;
    } finally {
      unlock();
    }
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

  public final synchronized boolean getTransacted() throws JMSException {
    lock("getTransacted");
    try {
      return m_transacted;
    } finally {
      unlock();
    }
  }

  /**
   * Valid only for a non-transacted session with no started Xid. It rolls back the server-side
   * work recorded under the current local ID and moves to a new ID. Unlike rollback, it publishes
   * no txid state.
   */
  public final synchronized void recover() throws JMSException {
    lock("recover");
    try {
      assertNotTransacted("recover");

      getServer().rollback(new SessionID(getLocalID()));

      bumpTXID();
      m_inLocal.set(false);

      clearPending();
      if (m_inList.test())
        m_sessMod.set(true);
    } finally {
      unlock();
    }
  }

  /**
   * Mirrors commit, but the server rolls back the work under the current local ID; the same
   * m_sessMod signalling applies when called from a listener.
   */
  public final synchronized void rollback() throws JMSException {
    lock("rollback");
    try {
      assertTransacted("rollback");

      getServer().rollback(new SessionID(getLocalID()));

      bumpTXID();
      m_inLocal.set(false);

      clearPending();
      if (m_inList.test())
        m_sessMod.set(true);
      state("txid", new Long(m_txid));
    } finally {
      unlock();
    }
  }

  /**
   * Hands every message queued by loadMessage to the session listener in list order, with the
   * thread registered as a daemon for the duration. A Throwable from locking, the assertion or
   * delivery is logged as severe rather than thrown. m_msgs is cleared in the finally block, so
   * after a failure the remaining queued messages are discarded as well.
   */
  public final synchronized void run() {
    JMSUtils.addDaemon();
    try {
      lock("run");
      try {
        JMSUtils.assertNotContainer(this, "run");
        for (Iterator iter = m_msgs.iterator(); iter.hasNext(); ) {
          DorbevelMessage msg = (DorbevelMessage) iter.next();
          // No consumer is passed, so an undeliverable wrapper built by doListener for this path
          // carries none.
          doListener(m_listener, msg, null);
        }
      } finally {
        unlock();
      }
    } catch (Throwable ex) {
      JMSMessages.severeSessionRunError(this, ex);
    } finally {
      m_msgs.clear();
    }
    JMSUtils.removeDaemon();
  }

  /**
   * Setting a null listener while m_msgs still holds messages is refused, because run would then
   * have no listener to give them to.
   */
  public final synchronized void setMessageListener(MessageListener listener) throws JMSException {
    lock("setMessageListener");
    try {
      JMSUtils.assertNotContainer(this, "setMessageListener");

      if (m_msgs.size() != 0 && listener == null)
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01901", this, new Integer(m_msgs.size())));

      m_listener = listener;
      state("sessionListener", listener);
    } finally {
      unlock();
    }
  }

  /**
   * The counter is decremented after the server call, whichever session created the named
   * subscription.
   */
  public final synchronized void unsubscribe(String name) throws JMSException {
    lock("unsubscribe");
    try {
      JMSUtils.assertDomain(this, 1, m_domain);
      getServer().unsubscribe(name);

      state("durableSubscriptionCount", new Integer(--m_subCount));
    } finally {
      unlock();
    }
  }

  /**
   * The string getters here give text forms of the counter, current Xid and listener.
   */
  public String getTXID() {
    return String.valueOf(m_txid);
  }

  public String getXID() {
    return m_currXidStr;
  }

  public String getSessionListener() {
    return String.valueOf(m_listener);
  }

  public JMSSessionStats getJMSSessionStats() {
    return m_stats;
  }

  /**
   * Detaches from the container transaction that checkForCMT enlisted this session in, using
   * TMSUSPEND so the branch is ended with the suspend flag rather than success or failure.
   * Clearing m_appTrans means the next checkForCMT compares against no prior transaction. Any
   * failure is passed to toJMSException.
   */
  public final synchronized void delistCurrent() throws JMSException {
    try {
      if (m_appTrans != null) {
        m_appTrans.delistResource(this, javax.transaction.xa.XAResource.TMSUSPEND);
        m_appTrans = null;
      }
    } catch (Throwable ex) {
      JMSUtils.toJMSException("delistResource()", ex);
    }
  }

  public final boolean isXA() {
    return m_isXA;
  }

  public final int getDomain() {
    return m_domain;
  }

  /**
   * When pseudo enlistment is on, the ack mode is checked for every non-transacted session;
   * otherwise XA sessions skip the check too. The constructor then attaches to the connection,
   * publishes the fixed settings, and initialises the statistics counters. It finally registers
   * its stats object with the connection, and localClose removes it again.
   */
  DorbevelSession(
      DorbevelConnection conn, boolean transacted,
      int ackMode, boolean isXA, int domain)
      throws JMSException {
    super("Session", conn);

    if (PSEUDO_TRANSACTION_ENLISTMENT) {
      if (!transacted)
        verifyAckMode(ackMode);
    } else {
      if (!isXA && !transacted)
        verifyAckMode(ackMode);
    }

    m_conn = conn;

    m_transacted = transacted;
    m_ackMode = ackMode;

    m_isXA = isXA;
    m_domain = domain;

    // Must come before anything uses getLocalID: with txid 0 and an ID of S1, the local ID is
    // S1.0.
    setLocalID();

    m_conn.attach(this);

    state("domain", JMSUtils.pp(m_domain), true);
    state("isXA", new Boolean(m_isXA), true);
    state("transacted", new Boolean(m_transacted), true);
    state("acknowledgeMode", JMSUtils.ppAckMode(m_transacted, m_ackMode), true);
    state("durableSubscriptionCount", new Integer(0));

    initPhase("messageWaitTime");
    initEvent("expiredMessageCount");
    initEvent("messageCount");
    initEvent("pendingMessageCount");

    // The stats object comes from the proxy by this object's statistics name and is also published
    // as state.
    m_stats = getProxy().getJMSSessionStats(getJMSStats().getName());
    state("stats", m_stats, true);
    m_conn.add(m_stats, m_transacted);
  }

  /**
   * Closing is refused while messages still wait in m_msgs for run. Transacted and
   * client-acknowledge sessions roll back their open local work on the server and move to a new
   * ID. Other modes have no open local work to undo here.
   */
  protected final void localClose() throws JMSException {
    if (m_msgs.size() > 0)
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01901", this, new Integer(m_msgs.size())));

    if (m_transacted || m_ackMode == CLIENT_ACKNOWLEDGE) {
      getServer().rollback(new SessionID(getLocalID()));
      bumpTXID();
      clearPending();
    }

    m_conn.remove(m_stats);
  }

  /**
   * Reached through clearPending each time a unit of work ends, so the pending count restarts at
   * the new unit before the inherited nextTrans runs.
   */
  protected final void localNextTrans() {
    initEvent("pendingMessageCount");
    nextTrans();
  }

  public String toString() {
    return JMSUtils.pp(m_isXA, m_domain) + "Session[" + getID() + "," +
        m_transacted + "," + JMSUtils.ppAckMode(m_transacted, m_ackMode) + "]";
  }

  // XAResource **************

  public synchronized void commit(Xid xid, boolean singlePhase)
      throws javax.transaction.xa.XAException {
    // With doRecover true, a branch unknown to this session triggers one recovery scan, so a
    // branch prepared before a restart can still be found. The timeout check runs only for
    // one-phase commits. A branch that ended with TMFAIL or timed out raises a rollback code
    // instead of committing. The Xid leaves the local tables before the server commit.
    try {
      lockXA("commit");
      try {
        locateCheck(xid, "commit", singlePhase, true);
        remove(xid);
        getServer().commit(new SessionID(xid));
        clearPending();
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      // XAExceptions pass through unchanged, and any other Throwable becomes XAER_RMERR.
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("commit(" + xid + "," + singlePhase + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
  }

  /**
   * Applies the end flag (TMSUCCESS, TMFAIL or TMSUSPEND) to the branch's Tstate. An unknown Xid
   * gives XAER_NOTA without a recovery scan.
   */
  public synchronized void end(Xid xid, int flags)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("end");
      try {
        Tstate ts = locate(xid, "end");
        ts.updateState(xid, flags);

        // Equality comparison: any Xid equal to the one that was started clears the current
        // branch, even when it is a different instance.
        if (m_currXid != null && m_currXid.equals(xid))
          m_currXid = null;

        // After ending the current branch this publishes null, and send and receive fall back to
        // the local ID.
        state("xid", m_currXid);
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("end(" + xid + "," + flags + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
  }

  /**
   * Every call ends in an XAER_RMERR error built from the message; no branch data is looked up or
   * removed.
   */
  public synchronized void forget(Xid xid)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("forget");
      try {
        JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01917", this, xid),
                               javax.transaction.xa.XAException.XAER_RMERR);
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("forget(" + xid + ")", javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
  }

  /**
   * Returns the seconds value stored by setTransactionTimeout, which is Integer.MAX_VALUE when it
   * was never set or was set to 0.
   */
  public synchronized int getTransactionTimeout()
      throws javax.transaction.xa.XAException {
    int ret = 0;
    try {
      lockXA("getTransactionTimeout");
      ret = m_xaTimeout;
      unlock();
    } catch (Throwable ex) {
      JMSUtils.toXAException("getTransactionTimeout()", javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
    return ret;
  }

  /**
   * Counts as the same resource manager only when the other resource is a DorbevelSession with an
   * equal getID(). A null or foreign resource gives false.
   */
  public synchronized boolean isSameRM(XAResource xar)
      throws javax.transaction.xa.XAException {
    boolean ret = false;
    try {
      lockXA("isSameRM");
      try {
        ret = xar == null ? false : xar instanceof DorbevelSession ? ((DorbevelSession) xar).getID().equals(getID()) : false;
      } finally {
        unlock();
      }
    } catch (Throwable ex) {
      JMSUtils.toXAException("isSameRM(" + xar + ")", javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
    return ret;
  }

  /**
   * Checks that the branch exists, did not fail and has not timed out. The server is asked to
   * prepare only the first time; a repeated prepare of the same Xid does nothing more. When no
   * error is raised the result is always XA_OK, never XA_RDONLY.
   */
  public synchronized int prepare(Xid xid)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("prepare");
      try {
        locateCheck(xid, "prepare", true);

        if (!m_prepXids.contains(xid)) {
          m_prepXids.add(xid);
          getServer().prepareX(new SessionID(xid));
        }
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("prepare(" + xid + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
    return javax.transaction.xa.XAResource.XA_OK;
  }

  /**
   * m_prepCur is -1 while no scan is open, so a call without TMSTARTRSCAN is then a protocol
   * error. The server's XA session IDs are merged into m_prepXids, each with a new Tstate so
   * commit or rollback can locate them. Entries from the cursor to the end are returned and the
   * cursor advances, so a later call in the same scan returns only newly added Xids. For example,
   * TMSTARTRSCAN|TMENDRSCAN with two XA IDs from the server returns both, then clears the list and
   * resets the cursor to -1.
   */
  public synchronized Xid[] recover(int flags)
      throws javax.transaction.xa.XAException {
    if (m_prepCur == -1 && !matches(flags, javax.transaction.xa.XAResource.TMSTARTRSCAN))
      JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01902", this, "recover(" + flags + ")"),
                             javax.transaction.xa.XAException.XAER_PROTO);

    // A start flag always resets the cursor to 0, even when a scan is already open.
    if (matches(flags, javax.transaction.xa.XAResource.TMSTARTRSCAN))
      m_prepCur = 0;
    else if (flags != javax.transaction.xa.XAResource.TMNOFLAGS &&
        (flags & ~(javax.transaction.xa.XAResource.TMSTARTRSCAN | javax.transaction.xa.XAResource.TMENDRSCAN)) != 0)
      JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01903", this, "recover(" + flags + ")"),
                             javax.transaction.xa.XAException.XAER_INVAL);

    try {
      lockXA("recover");
      try {
        SessionID[] xids = getServer().recoverX();

        if (xids != null)
          for (int i = 0; i < xids.length; i++) {
            if (xids[i].isXA()) {
              Xid id = xids[i].xid();
              if (!m_prepXids.contains(id)) {
                m_prepXids.add(id);
                m_xids.put(id, new Tstate());
              }
            }
          }

        // Marks that a server scan has run, so locate with doRecover does not scan again for a
        // later unknown Xid.
        m_sessRecovered.set(true);
      } finally {
        unlock();
      }
    } catch (Throwable ex) {
      JMSUtils.toXAException("recover()",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }

    List l = new ArrayList();

    // m_prepCur is never -1 here, because that case was rejected above or reset by the start flag.
    while (m_prepCur < m_prepXids.size()) {
      if (m_prepXids.get(m_prepCur) != null)
        l.add(m_prepXids.get(m_prepCur));

      m_prepCur++;
    }

    if (matches(flags, javax.transaction.xa.XAResource.TMENDRSCAN)) {
      m_prepXids.clear();
      m_prepCur = -1;
    }

    Xid[] xids = new Xid[l.size()];
    l.toArray(xids);

    return xids;
  }

  /**
   * Uses plain locate with recovery rather than locateCheck, so a failed or timed-out branch can
   * still be rolled back. The branch is dropped locally before the server rollback.
   */
  public synchronized void rollback(Xid xid)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("rollback");
      try {
        locate(xid, "rollback", true);
        remove(xid);
        getServer().rollback(new SessionID(xid));
        clearPending();
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("rollback(" + xid + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
  }

  /**
   * 0 means no limit and is stored as Integer.MAX_VALUE; a positive value is stored as seconds and
   * multiplied by 1000 in locateCheck. A negative value gives an XAER_INVAL error. When no
   * exception escapes, the result is always true.
   */
  public synchronized boolean setTransactionTimeout(int val)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("setTransactionTimeout");
      try {
        if (val == 0)
          m_xaTimeout = Integer.MAX_VALUE;
        else if (val > 0)
          m_xaTimeout = val;
        else
          JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01904", this,
                                                        "setTransactionTimeout(" + val + ")"),
                                 javax.transaction.xa.XAException.XAER_INVAL);
      } finally {
        unlock();
      }
    } catch (Throwable ex) {
      JMSUtils.toXAException("setTransactionTimeout(" + val + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }

    return true;
  }

  /**
   * Without pseudo enlistment, only an XA session may start a branch. Only one branch can be
   * current at a time, so a start while m_currXid is set is a protocol error. A new Xid gets a
   * fresh Tstate, while a known Xid is accepted only with TMJOIN or TMRESUME. For example,
   * start(x, TMNOFLAGS) makes x current, end(x, TMSUSPEND) clears it, and start(x, TMRESUME) makes
   * it current again.
   */
  public synchronized void start(Xid xid, int flags)
      throws javax.transaction.xa.XAException {
    try {
      lockXA("start");
      try {

        if (!PSEUDO_TRANSACTION_ENLISTMENT) {
          if (!m_isXA)
            throw new JMSException(JMSMessages.getMessage("J2EE JMS-01920", this,
                                                          "start(" + xid + "," + flags + ")"));
        }

        if (m_currXid != null)
          JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01905", this,
                                                        "start(" + xid + "," + flags + ")", m_currXid),
                                 javax.transaction.xa.XAException.XAER_PROTO);

        Tstate ts = (Tstate) m_xids.get(xid);

        if (ts == null) {
          ts = new Tstate();
          m_xids.put(xid, ts);
        } else {
          if (flags != javax.transaction.xa.XAResource.TMJOIN &&
              flags != javax.transaction.xa.XAResource.TMRESUME)
            JMSUtils.toXAException(JMSMessages.getMessage("J2EE JMS-01906", this,
                                                          "start(" + xid + "," + flags + ")"),
                                   javax.transaction.xa.XAException.XAER_DUPID);
        }

        ts.updateState(xid, flags);

        // The Xid becomes current only if the transition reached ASSOCIATED; every transition that
        // succeeds from start does so.
        if (ts.getState() == Tstate.ASSOCIATED)
          setCurrXid(xid);

        state("xid", m_currXid);
      } finally {
        unlock();
      }
    } catch (javax.transaction.xa.XAException xaException) {
      throw xaException;
    } catch (Throwable ex) {
      JMSUtils.toXAException("start(" + xid + "," + flags + ")",
                             javax.transaction.xa.XAException.XAER_RMERR, ex);
    }
  }

  /**
   * Endpoint statistics are attached under this session's stats object through the proxy, and
   * remove detaches them the same way.
   */
  void add(JMSEndpointStats s) {
    getProxy().addEndpoint(m_stats, s);
  }

  void remove(JMSEndpointStats s) {
    getProxy().removeEndpoint(m_stats, s);
  }

  /**
   * Queue destinations get a queue browser and the name is ignored; any other destination is cast
   * to Topic and gets a topic browser with the name.
   */
  public final synchronized DorbevelMessageBrowser makeBrowser(
      Destination d, String name, String selector)
      throws JMSException {
    lock("makeBrowser");

    DorbevelMessageBrowser ret = null;

    try {
      checkTemporaryDomain(d);

      if (JMSUtils.isQ(d))
        ret = new DorbevelQueueBrowser(this, (Queue) d, selector);
      else
        ret = new DorbevelTopicBrowser(this, (Topic) d, name, selector);
    } finally {
      unlock();
    }

    return ret;
  }

  /**
   * Only DorbevelMessage instances are accepted. The message is wrapped with the given headers and
   * stamped with the producer transaction tag and user. The wrapper is then enqueued on the fixed
   * exception queue under the current session ID.
   */
  public final synchronized void sendToExceptionQueue(Message msg, Map headers)
      throws JMSException {
    if (!(msg instanceof DorbevelMessage))
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01918", this, msg.getClass().getName()));

    DorbevelMessage nmsg = ((DorbevelMessage) msg).wrapException(headers);
    setJMSXSend(nmsg);

    // The wrapper becomes part of the session's open work when the session is transacted, in an XA
    // branch or in client-acknowledge mode.
    boolean keepState = m_transacted || m_currXid != null || m_ackMode == CLIENT_ACKNOWLEDGE;

    DorbevelDestination dest = (DorbevelDestination) msg.getJMSDestination();

    // A source destination without a persistence file makes the wrapper non-persistent.
    if (JMSUtils.isNull(dest.getPersistenceFile()))
      nmsg.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);

    getServer().enqMessage(
        "jms/Oc4jJmsExceptionQueue", getSessionID(), keepState, nmsg, m_currXid != null);
  }

  final DorbevelConnection getConnection() {
    return m_conn;
  }

  /**
   * The command channel is fetched from the connection on every call rather than cached.
   */
  final JMSCommands getServer() throws JMSException {
    return m_conn.getServer();
  }

  /**
   * Only a client-acknowledge session outside any transaction does work here; in every other mode
   * this returns at once. It commits everything received under the current local ID, not one
   * message, then moves to a new ID.
   */
  final synchronized void acknowledge() throws JMSException {
    lock("acknowledge");
    try {
      if (m_transacted || m_currXid != null)
        return;
      else if (m_ackMode != CLIENT_ACKNOWLEDGE)
        return;

      getServer().commit(new SessionID(getLocalID()));
      bumpTXID();
      m_inLocal.set(false);

      clearPending();
      if (m_inList.test())
        m_sessMod.set(true);
    } finally {
      unlock();
    }
  }

  /**
   * Locking the message object keeps two sends of the same message from interleaving their header
   * updates. A foreign message is converted to the internal type and gets a fresh ID, timestamp
   * and expiration. The session then enlists in a container transaction if needed and enqueues the
   * message. Headers are copied back so the caller's object shows the assigned values.
   */
  final synchronized void send(MessageProducer prod,
                               Destination dest,
                               Message omsg,
                               int deliveryMode,
                               int priority,
                               long ttl,
                               boolean noMsgID,
                               boolean noTimestamp,
                               DummyStats jstats)
      throws JMSException {
    try {

      synchronized (omsg) {

        DorbevelMessage msg = (DorbevelMessage) JMSUtils.convert(this, omsg);

        String id = "ID:" + JMSUtils.newID("Message");
        long millis = System.currentTimeMillis();

        msg.setJMSDestination(dest);
        msg.setJMSDeliveryMode(deliveryMode);
        msg.setJMSPriority(priority);
        msg.setID(id, noMsgID);
        msg.setTimestamp(millis, noTimestamp);
        // A non-positive ttl means no expiry (0). Otherwise expiry is absolute: a ttl of 5000 sent
        // at 1000 ms gives 6000.
        msg.setJMSExpiration(ttl <= 0 ? 0 : ttl + millis);

        // Must run before keepState and getSessionID are computed, since it may change m_currXid.
        checkForCMT();

        // Only transacted or XA sends are kept as session state; the client-acknowledge mode does
        // not affect sends.
        boolean keepState = m_transacted || m_currXid != null;

        setJMSXSend(msg);
        getServer().enqMessage(
            JMSUtils.getName(dest), getSessionID(), keepState, msg, m_currXid != null);

        jstats.event("messageCount");
        event("messageCount");
        if (keepState) {
          jstats.event("pendingMessageCount");
          event("pendingMessageCount");
        }

        // Once true, m_inLocal stays true until commit, rollback, recover or acknowledge ends the
        // unit. It becomes true only for kept state outside an XA branch.
        if (!m_inLocal.test())
          m_inLocal.set(keepState && m_currXid == null);

        // A conversion produces a different object, so the headers set on that copy are written
        // back to the caller's message.
        if (msg != omsg)
          JMSUtils.convertHeaders(omsg, msg, false);
      }

    } catch (Exception ex) {
      JMSUtils.toJMSException("send(" + prod + "," + dest + "," + omsg + ")", ex);
    }
  }

  /**
   * Guarded by the m_listeners monitor rather than the session lock, the same monitor addListener
   * and removeListener use.
   */
  final void assertNoListener() throws JMSException {
    synchronized (m_listeners) {
      if (m_listeners.size() > 0)
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01907", this, new Integer(m_listeners.size())));
    }
  }

  /**
   * The asynchronous path for a consumer with its own listener; it returns false when lockReceive
   * fails or no message is waiting. The receive passes inListener true, so the message is kept
   * pending even in auto or dups-ok mode until the listener returns. The automatic commit is
   * skipped when the listener already ended the unit itself, as m_sessMod records.
   */
  final synchronized boolean handleMessage(int consID, MessageListener listener, DorbevelMessageConsumer cons,
                                           DummyStats jstats) throws JMSException {
    boolean ok = lockReceive(null);

    if (!ok)
      return false;

    try {
      DorbevelMessage msg = receive(consID, true, jstats);

      if (msg == null)
        return false;

      doListener(listener, msg, cons);

      if (!m_transacted && m_currXid == null && m_ackMode != CLIENT_ACKNOWLEDGE)
        if (!m_sessMod.test()) {
          getServer().commit(new SessionID(getLocalID()));
          bumpTXID();
          m_inLocal.set(false);

          clearPending();
        }
    } finally {
      unlock();
    }
    return true;
  }

  /**
   * Synchronous receive: inListener is false, so in auto or dups-ok mode outside transactions the
   * dequeue keeps no state. The result is null when lockReceive fails or no message is waiting.
   */
  final synchronized Message getOneMessage(int consID, DummyStats jstats)
      throws JMSException {
    boolean ok = lockReceive(null);

    if (!ok)
      return null;
    try {
      return receive(consID, false, jstats);
    } finally {
      unlock();
    }
  }

  /**
   * m_listeners holds the IDs of consumers that have listeners. On a started session, a second
   * distinct consumer is refused. Re-adding an existing ID is allowed, and the set ignores the
   * duplicate.
   */
  final void addListener(String consID) throws JMSException {
    synchronized (m_listeners) {
      // a started session may only serve a single consumer's listener
      if (isStarted() && m_listeners.size() > 0 && !m_listeners.contains(consID))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01908", this, new Integer(m_listeners.size()), m_conn));

      m_listeners.add(consID);
    }
  }

  final void removeListener(String consID) {
    synchronized (m_listeners) {
      m_listeners.remove(consID);
    }
  }

  /**
   * Queues a message for the next run(). It uses only the method's synchronized lock, not lock().
   */
  final synchronized void loadMessage(Message msg) {
    m_msgs.add(msg);
  }

  /**
   * Accepts the four standard Session constants; any other int is refused.
   */
  private static void verifyAckMode(int ackMode) throws JMSException {
    if (ackMode != Session.AUTO_ACKNOWLEDGE && ackMode != Session.CLIENT_ACKNOWLEDGE
        && ackMode != Session.DUPS_OK_ACKNOWLEDGE && ackMode != Session.SESSION_TRANSACTED)
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01909", new Integer(ackMode)));
  }

  private void assertTransacted(String func) throws JMSException {
    if (!m_transacted)
      JMSUtils.toIllegalStateException(JMSMessages.getMessage("J2EE JMS-01910", this, func));

    if (m_isXA)
      JMSUtils.toTransactionInProgressException(JMSMessages.getMessage("J2EE JMS-01911", this, func));

    if (m_currXid != null)
      JMSUtils.toTransactionInProgressException(JMSMessages.getMessage("J2EE JMS-01912", this, func, m_currXid));
  }

  private void assertNotTransacted(String func) throws JMSException {
    if (m_transacted)
      JMSUtils.toIllegalStateException(JMSMessages.getMessage("J2EE JMS-01913", this, func));

    if (m_currXid != null)
      JMSUtils.toIllegalStateException(JMSMessages.getMessage("J2EE JMS-01912", this, func, m_currXid));
  }

  /**
   * Only temporary destinations are checked: checkDestination is called first, then the
   * destination's own domain is compared with this session's.
   */
  private void checkTemporaryDomain(Destination d) throws JMSException {
    if (d != null && JMSUtils.isTemp(d)) {
      DorbevelDestination.checkDestination(d);
      DorbevelTemporaryDestination td = (DorbevelTemporaryDestination) d;
      JMSUtils.assertDomain(td, m_domain, td.getDomain());
    }
  }

  /**
   * Kept state decides whether the dequeue stays open until an acknowledgement or commit. For
   * example, a synchronous receive in an auto-ack non-XA session keeps nothing, while the same
   * receive through a listener is kept. checkForCMT runs first so the session ID and transaction
   * tag reflect any enlistment.
   */
  private DorbevelMessage receive(int consID, boolean inListener, DummyStats jstats)
      throws JMSException {
    checkForCMT();

    boolean keepState = m_transacted || m_currXid != null || inListener
        || m_ackMode == CLIENT_ACKNOWLEDGE;

    DorbevelMessage msg = getServer().deqMessage(consID, getSessionID(), getTx(), keepState, m_currXid != null);

    if (msg == null)
      return null;

    jstats.event("messageCount");
    event("messageCount");
    if (keepState) {
      jstats.event("pendingMessageCount");
      event("pendingMessageCount");
    }

    // The message's receive timestamp is added to the messageWaitTime phase for both the
    // consumer's stats and this session's.
    long ms = msg.getRcvTimestamp();

    jstats.addPhase("messageWaitTime", ms);
    addPhase("messageWaitTime", ms);

    if (!m_inLocal.test())
      m_inLocal.set(keepState && m_currXid == null);

    // Body and headers are made read-only before the caller sees the message, and the message
    // records this session and whether it arrived inside an XA branch.
    msg.setReadOnly(true);
    msg.setHdrReadOnly(true);
    msg.setSession(this);
    msg.setInXA(m_currXid != null);

    return msg;
  }

  /**
   * Each listener attempt gets its own read-only copy from cloneMessage, not the stored message.
   */
  private static DorbevelMessage clone(DorbevelMessage msg) throws JMSException {
    DorbevelMessage ret = msg.cloneMessage();
    ret.setReadOnly(true);
    ret.setHdrReadOnly(true);
    return ret;
  }

  /**
   * Calls onMessage up to getListenerAttempts() times. A Throwable counts as a failed attempt
   * unless the listener had already committed, rolled back, recovered or acknowledged, in which
   * case retrying stops without counting. For example, with 3 attempts and a listener that always
   * throws, count reaches 3. The message is then logged as severe and a wrapper is enqueued on the
   * exception queue.
   */
  private void doListener(MessageListener listener, DorbevelMessage msg, DorbevelMessageConsumer cons) {
    // Reset before delivery so that only a session change made by this listener call is seen by
    // the catch block and by handleMessage.
    m_sessMod.set(false);  // assume things went well, see handleMessage()

    int count = 0;
    List exList = new ArrayList();

    while (count < getListenerAttempts()) {
      try {
        // Set for each attempt and cleared in finally, so the session-ending methods see it only
        // while onMessage is running.
        m_inList.set(true);
        listener.onMessage(clone(msg));  // the listener gets a clone
        break;
      } catch (Throwable ex) {
        if (m_sessMod.test())
          break;  // do not retry once the session was modified
        else {
          count++;
          s_traceLogger.fine("onMessage", ex);
          exList.add(ex);
        }
      } finally {
        m_inList.set(false);
      }
    }

    // True only when every attempt failed without a session change. If the attempt count is 0 or
    // less, the loop never runs, 0 >= 0 holds, and the message is wrapped as undeliverable without
    // any listener call.
    if (count >= getListenerAttempts()) {
      JMSMessages.severeListenerError(this, listener, msg, count);

      try {
        DorbevelMessage nmsg = msg.wrapUndeliverable(m_conn.clientID(), cons, exList);
        // Uses the same kept-state rule as sendToExceptionQueue, so the wrapper joins the
        // session's open work.
        boolean keepState = m_transacted || m_currXid != null || m_ackMode == CLIENT_ACKNOWLEDGE;
        setJMSXSend(nmsg);
        getServer().enqMessage(
            "jms/Oc4jJmsExceptionQueue", getSessionID(), keepState, nmsg, m_currXid != null);
      } catch (Throwable ex) {
        // A failure to enqueue the wrapper is only trace-logged, and delivery carries on.
        s_traceLogger.fine("exceptionQueue", ex);
      }
    }
  }

  private Message makeMessage(String func, int type, Object body) throws JMSException {
    return makeMessage(func, type, body, false);
  }

  /**
   * Construction runs under lock(). A type outside 1 to 6 leaves msg null, and null is returned.
   */
  private Message makeMessage(String func, int type, Object body, boolean useBody) throws JMSException {
    lock(func);
    Message msg = null;
    try {
      switch (type) {
        case 1:
          msg = new DorbevelBytesMessage();
          break;
        case 2:
          msg = new DorbevelMapMessage();
          break;
        case 3:
          msg = new DorbevelMessage();
          break;
        case 4:
          if (useBody)
            msg = new DorbevelObjectMessage((Serializable) body);
          else
            msg = new DorbevelObjectMessage();
          break;
        case 5:
          msg = new DorbevelStreamMessage();
          break;
        case 6:
          if (useBody)
            msg = new DorbevelTextMessage((String) body);
          else
            msg = new DorbevelTextMessage();
          break;
      }
    } finally {
      unlock();
    }
    return msg;
  }

  /**
   * A started XA branch takes precedence over the local ID for every server call that names the
   * session.
   */
  private SessionID getSessionID() {
    return m_currXid == null ? new SessionID(getLocalID()) : new SessionID(m_currXid);
  }

  /**
   * Incrementing the counter and rebuilding the ID together give later work a new key: with ID S1
   * and txid 3, the next local ID is S1.4.
   */
  private void bumpTXID() {
    m_txid++;
    setLocalID();
  }

  private void setLocalID() {
    m_localID = getID() + "." + String.valueOf(m_txid);
  }

  private String getLocalID() {
    return m_localID;
  }

  /**
   * The string form is cached here so that getTx and getXID do not rebuild it on every call.
   */
  private void setCurrXid(Xid xid) {
    m_currXid = xid;
    m_currXidStr = String.valueOf(m_currXid);
  }

  /**
   * Returns the Xid string inside an XA branch, the local ID in a transacted session, and an empty
   * string otherwise.
   */
  private String getTx() {
    return m_currXid == null ?
        (m_transacted ? getLocalID() : "") :
        m_currXidStr; // gen string once.
  }

  /**
   * forceObjectProperty is used so these two properties carry the session's current transaction
   * tag and the connection user folded by JMSUtils.fold.
   */
  private void setJMSXSend(DorbevelMessage msg) throws JMSException {
    msg.forceObjectProperty("JMSXProducerTXID", getTx());
    msg.forceObjectProperty("JMSXUserID", JMSUtils.fold(m_conn.getUser()));
  }

  // CMT support

  private void checkForCMT() throws JMSException {
    // Runs before every send and receive. With pseudo enlistment, a non-XA session follows the
    // container's current transaction whenever doEnlist reports that it changed. Any current
    // branch is suspended first. The session then leaves global mode when there is no transaction,
    // or enlists itself in the new one. Enlisting is refused while local work is open. Without
    // pseudo enlistment, an XA session must already have a started branch.
    if (PSEUDO_TRANSACTION_ENLISTMENT) {
      try {
        Transaction tx = getProxy().getEnlistingTrans();
        if (!m_isXA && getProxy().doEnlist(m_appTrans, tx)) {
          if (m_currXid != null)
            end(m_currXid, javax.transaction.xa.XAResource.TMSUSPEND);

          if (tx == null) {
            m_appTrans = null;
            setCurrXid(null);
            state("xid", m_currXid);
          } else {
            if (m_inLocal.test())
              JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01915", this, tx, getTx()));
            m_appTrans = tx;
            // The direct-enlistment notice is logged once per session.
            if (!m_xaEnlistmentWarningGiven) {
              JMSMessages.infoDirectEnlistment();
              m_xaEnlistmentWarningGiven = true;
            }
            m_appTrans.enlistResource(this);
          }
        }
      } catch (Throwable ex) {
        JMSUtils.toJMSException("enlistResource()", ex);
      }
    } else {
      if (m_isXA && m_currXid == null)
        throw new JMSException(JMSMessages.getMessage("J2EE JMS-01921", this));
    }
  }

  private Tstate locate(Xid xid, String func) throws javax.transaction.xa.XAException {
    return locate(xid, func, false);
  }

  /**
   * With doRecover, an unknown Xid triggers at most one recovery scan per session, as
   * m_sessRecovered records, before XAER_NOTA is raised. That scan is opened with TMSTARTRSCAN
   * alone, so it is left open with the cursor at the end.
   */
  private Tstate locate(Xid xid, String func, boolean doRecover) throws javax.transaction.xa.XAException {
    if (!m_xids.containsKey(xid)) {
      if (doRecover && !m_sessRecovered.test())
        recover(TMSTARTRSCAN);

      if (!m_xids.containsKey(xid))
        JMSUtils.toXAException(func + "(" + xid + "):", javax.transaction.xa.XAException.XAER_NOTA);
    }
    return (Tstate) m_xids.get(xid);
  }

  private Tstate locateCheck(Xid xid, String func, boolean doTimeoutCheck) throws javax.transaction.xa.XAException {
    return locateCheck(xid, func, doTimeoutCheck, false);
  }

  /**
   * Adds two checks to locate: a branch flagged by TMFAIL gives XA_RBOTHER, and with
   * doTimeoutCheck a branch older than the timeout gives XA_RBTIMEOUT.
   */
  private Tstate locateCheck(Xid xid, String func, boolean doTimeoutCheck, boolean doRecover) throws javax.transaction.xa.XAException {
    Tstate ts = locate(xid, func, doRecover);

    if (ts.doFail())
      JMSUtils.toXAException(func + "(" + xid + "):", javax.transaction.xa.XAException.XA_RBOTHER);

    // Age is in milliseconds and the timeout in seconds: with a timeout of 30, a Tstate created 31
    // s ago exceeds 30000 ms. The long multiply keeps the default Integer.MAX_VALUE from
    // overflowing.
    if (doTimeoutCheck && ts.howLong() > m_xaTimeout * 1000L)
      JMSUtils.toXAException(func + "(" + xid + "):", javax.transaction.xa.XAException.XA_RBTIMEOUT);

    return ts;
  }

  /**
   * Drops the Xid from both tables; an Xid that was never prepared is simply not in the list.
   */
  private void remove(Xid xid) {
    m_xids.remove(xid);

    int i = m_prepXids.indexOf(xid);
    if (i != -1)
      m_prepXids.remove(i);
  }

  /**
   * True when any bit of flag is set in val, so TMSTARTRSCAN|TMENDRSCAN matches either flag.
   */
  private boolean matches(int val, int flag) {
    return (val & flag) != 0;
  }

  private void clearPending() {
    localNextTrans();
  }

  private final DorbevelConnection m_conn;
  private final JMSSessionStats m_stats;

  private final boolean m_transacted;
  private final int m_ackMode;

  private final boolean m_isXA;
  private final int m_domain;

  private MessageListener m_listener = null;
  /**
   * Messages handed over by loadMessage and waiting for run(); localClose and
   * setMessageListener(null) refuse to proceed while it is non-empty.
   */
  private final List m_msgs = new ArrayList();

  /**
   * The counter behind m_localID; it only grows, by one each time a local unit ends.
   */
  private long m_txid = 0L;
  private String m_localID;

  /**
   * m_inList is true only during a listener callback, and m_sessMod records that the callback
   * ended the unit of work itself.
   */
  private final Tset m_inList = new Tset(false);
  private final Tset m_sessMod = new Tset(false);

  /**
   * Set after the first recovery scan, so locate does not scan again.
   */
  private final Tset m_sessRecovered = new Tset(false);
  private final Set m_listeners = new HashSet();
  /**
   * True while local (non-XA) kept work is open under the current local ID.
   */
  private final Tset m_inLocal = new Tset(false);

  /**
   * The timeout is in seconds, and Integer.MAX_VALUE means no limit.
   */
  private int m_xaTimeout = Integer.MAX_VALUE;

  /**
   * The container transaction this session last enlisted in through checkForCMT, or null.
   */
  private Transaction m_appTrans = null;
  private Xid m_currXid = null;
  /**
   * Starts as "null", which matches String.valueOf for a null Xid, so getXID is consistent before
   * any start.
   */
  private String m_currXidStr = "null";
  /**
   * Maps each Xid to its Tstate; start, and recover for server-reported branches, add entries, and
   * commit and rollback remove them.
   */
  private final Map m_xids = new HashMap();
  /**
   * Ordered list of prepared and recovered Xids that recover(int) pages through with m_prepCur; -1
   * means no scan is open.
   */
  private final List m_prepXids = new ArrayList();
  private int m_prepCur = -1;

  static Class sessionClass;

  /**
   * The class reference is filled in on first use through loadClass and reused for the trace
   * logger.
   */
  private static final JMSTraceLogger s_traceLogger = new JMSTraceLogger(sessionClass == null ? (sessionClass = loadClass("com.dorbevel.server.jms.DorbevelSession")) : sessionClass);

  /**
   * A missing class is rethrown as NoClassDefFoundError, with the lookup failure kept as its
   * cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  /**
   * Per-Xid association state, with the creation time used for timeouts and a fail flag that stays
   * set once set.
   */
  private static final class Tstate {
    public static final int NOT_ASSOCIATED = 0;
    public static final int ASSOCIATED = 1;
    public static final int SUSPENDED = 2;

    /**
     * Allowed moves: NOT_ASSOCIATED with TMNOFLAGS and SUSPENDED with TMRESUME or TMJOIN go to
     * ASSOCIATED, and ASSOCIATED with TMSUSPEND goes to SUSPENDED. TMSUCCESS or TMFAIL from
     * ASSOCIATED or SUSPENDED go to NOT_ASSOCIATED. With pseudo enlistment a repeated suspend is
     * also accepted. Any other pair gives XAER_INVAL. For example, TMJOIN on a fresh entry is
     * rejected.
     */
    public void updateState(Xid xid, int flags) throws javax.transaction.xa.XAException {
      if (m_state == NOT_ASSOCIATED && flags == javax.transaction.xa.XAResource.TMNOFLAGS)
        m_state = ASSOCIATED;
      else if (m_state == SUSPENDED && flags == javax.transaction.xa.XAResource.TMRESUME)
        m_state = ASSOCIATED;
      else if (m_state == SUSPENDED && flags == javax.transaction.xa.XAResource.TMJOIN)
        m_state = ASSOCIATED;
      else if (PSEUDO_TRANSACTION_ENLISTMENT && m_state == SUSPENDED && flags == javax.transaction.xa.XAResource.TMSUSPEND)
        m_state = SUSPENDED;
      else if (m_state == ASSOCIATED && flags == javax.transaction.xa.XAResource.TMSUSPEND)
        m_state = SUSPENDED;
      else if (m_state == ASSOCIATED && flags == javax.transaction.xa.XAResource.TMFAIL)
        m_state = NOT_ASSOCIATED;
      else if (m_state == SUSPENDED && flags == javax.transaction.xa.XAResource.TMFAIL)
        m_state = NOT_ASSOCIATED;
      else if (m_state == ASSOCIATED && flags == javax.transaction.xa.XAResource.TMSUCCESS)
        m_state = NOT_ASSOCIATED;
      else if (m_state == SUSPENDED && flags == javax.transaction.xa.XAResource.TMSUCCESS)
        m_state = NOT_ASSOCIATED;
      else
        JMSUtils.toXAException(
            JMSMessages.getMessage("J2EE JMS-01916", xid, new Integer(m_state), new Integer(flags)),
            javax.transaction.xa.XAException.XAER_INVAL);

      // Set only after a successful TMFAIL transition, and never cleared, so locateCheck later
      // refuses to prepare or commit the branch.
      if (flags == javax.transaction.xa.XAResource.TMFAIL)
        m_doFail = true;
    }

    public int getState() {
      return m_state;
    }

    public boolean doFail() {
      return m_doFail;
    }

    /**
     * Milliseconds since this Tstate was created, by start or by a recovery scan, not since the
     * latest start call.
     */
    public int howLong() {
      return (int) (System.currentTimeMillis() - m_start);
    }

    int m_state = NOT_ASSOCIATED;
    boolean m_doFail = false;
    long m_start = System.currentTimeMillis();
  }

  /**
   * Read once from a configuration property, then updated by the registered change listener, so
   * doListener picks up new values for later deliveries.
   */
  public static int s_listenerAttempts = ((Integer) getProxy().getPropertiesController().listenToConfigProperty("oc4j.jms.listenerAttempts", new ConfigPropertyListener() {
    public void onConfigPropertyChange(ConfigPropertyEvent event) {
      setListenerAttempts(((Integer) event.getPropertyValue()).intValue());
    }
  })).intValue();

  private static void setListenerAttempts(int attempts) {
    s_listenerAttempts = attempts;
  }

  private static int getListenerAttempts() {
    return s_listenerAttempts;
  }

  /**
   * Read once when the class loads; this flag has no change listener.
   */
  private static final boolean PSEUDO_TRANSACTION_ENLISTMENT = ((Boolean) getProxy()
      .getPropertiesController().getConfigProperty(
          "oc4j.jms.pseudoTransactionEnlistment")).booleanValue();
  /**
   * Durable subscriptions created through this session minus those removed by unsubscribe.
   */
  private int m_subCount = 0;

  /**
   * Set after the direct-enlistment notice is logged, so checkForCMT logs it at most once per
   * session.
   */
  private boolean m_xaEnlistmentWarningGiven;
}
