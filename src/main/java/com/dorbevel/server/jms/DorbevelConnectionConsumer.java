/*
 * Runs a JMS connection consumer: one daemon thread per consumer repeatedly borrows a
 * ServerSession from the pool, takes its DorbevelSession, which must belong to the same
 * connection, creates a plain or durable consumer on it and receives up to maxMessages messages
 * into the session. After a cycle that loaded at least one message, the consumer is closed, the
 * references are dropped and the ServerSession is started to process the batch; an empty cycle
 * keeps them for the next try. Each cycle runs under the object's monitor, the loop ends once the
 * consumer is closed, and JMSUtils.delaySome sets the pause from whether the cycle delivered.
 */
package com.dorbevel.server.jms;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

public final class
DorbevelConnectionConsumer
extends JMSObject
  implements ConnectionConsumer,
             Runnable
{
  public String
  toString()
  {
    // Only a durable consumer has a name, so only it gets the ",name" suffix.
    String n =
      JMSUtils.isNull(m_name)
        ? "" : ("," + m_name);
    return
      new StringBuffer().
        append("ConnectionConsumer").
        append("[").
        append(m_dest).
        append(n).
        append("]").
      toString();
  }

  public synchronized ServerSessionPool
  getServerSessionPool()
  throws JMSException
  {
    lock("getServerSessionPool");
    try
    {
      return m_pool;
    }
    finally
    {
      unlock();
    }
  }

  DorbevelConnectionConsumer(DorbevelConnection conn,
                             Destination dest,
                             String name,
                             String selector,
                             ServerSessionPool pool,
                             int maxMessages)
  throws JMSException
  {
    super("ConnectionConsumer", conn);

    // The destination and any selector are validated first, so a bad value fails the constructor
    // before the delivery thread exists.
    DorbevelDestination.checkDestination(dest);
    if (!JMSUtils.isNull(selector))
      MessageSelector.getSelector(selector);

    m_conn = conn;
    m_dest = dest;
    m_name = name;
    m_selector = selector;
    m_pool = pool;
    m_msgs = maxMessages;

    // Attached as a child of the connection before the thread starts.
    m_conn.attach(this);

    m_thr = new Thread(this);

    m_thr.setDaemon(true);
    m_thr.start();

    state("destination", JMSUtils.getName(m_dest), true);
    state("name", JMSUtils.fold(m_name), true);
    state("selector", JMSUtils.fold(m_selector), true);
    state("maxMessages", new Integer(m_msgs), true);

    state("totalMessages", new Integer(m_totMsgs));

    getProxy().setJMSConnectionConsumerMBean(getJMSStats(), this,
                                             m_conn,
                                             JMSUtils.getName(m_dest),
                                             JMSUtils.fold(m_name),
                                             JMSUtils.fold(m_selector),
                                             m_msgs);
  }

  protected void
  localClose()
  throws JMSException
  {
    // Closes only the current consumer; the run loop sees isOpen() false on its next cycle and
    // ends.
    JMSUtils.closeIt(m_cons);
  }

  public void
  run()
  {
    Thread.currentThread().setName(toString());

    // Starts at 1 and is fed back through delaySome after every cycle.
    long delay = 1;

    for (;;)
    {
      boolean ok = false;
      synchronized (this)
      {
        if (!isOpen())
          break;

        try
        {
          // Any failure in a step is logged and the loop goes on to the next cycle.
          beforeDelivery();
          ok = loadMessages();
          afterDelivery(ok);
        }
        catch (Throwable ex)
        {
          JMSMessages.
            severeConnectionConsumerRunError(this, ex);
        }
      }
      // Runs outside the synchronized block, so the monitor is free between cycles.
      delay = JMSUtils.delaySome(delay, ok);
    }
  }

  private void
  beforeDelivery()
  throws JMSException
  {
    getServerSession();
    getSession();
    getConsumer();
  }

  private void
  afterDelivery(boolean ok)
  throws JMSException
  {
    // When nothing was loaded, the consumer, session and ServerSession are kept and reused next
    // cycle instead of borrowing again.
    if (ok)
    {
      JMSUtils.closeIt(m_cons);

      // The ServerSession is saved before the fields are cleared so it can still be started, and
      // it starts only after this consumer's own consumer is closed.
      ServerSession svrSess = m_svrSess;

      m_cons = null;
      m_sess = null;
      m_svrSess = null;

      if (svrSess != null)
        svrSess.start();
    }
  }

  private void
  getServerSession()
  throws JMSException
  {
    // An unreleased ServerSession from an empty cycle is reused.
    if (m_svrSess != null)
      return;

    m_svrSess = m_pool.getServerSession();
  }

  private void
  getSession()
  {
    // Nothing is done until a ServerSession exists, or when a session is already held.
    if (m_sess != null ||
        m_svrSess == null)
      return;

    try
    {
      Session s = m_svrSess.getSession();

      // The session must be an DorbevelSession on this connection. Otherwise it is logged and left
      // unset, and nothing is delivered this cycle.
      if (!(s instanceof DorbevelSession))
      {
        JMSMessages.
          severeAlienSessionType(this, s);
        return;
      }

      DorbevelSession sess = (DorbevelSession)s;

      if (sess.getConnection() != m_conn)
      {
        JMSMessages.
          severeConnectionMismatch(this, m_conn, sess, sess.getConnection());
        return;
      }

      m_sess = sess;
    }
    catch (Throwable ex)
    {
      JMSMessages.
        severeCannotGetSession(m_svrSess, ex);
    }
  }

  private void
  getConsumer()
  {
    if (m_cons != null ||
        m_sess == null)
      return;

    try
    {
      // A null name gives an ordinary consumer; otherwise a durable subscriber with noLocal false,
      // where the Topic cast relies on durable consumers being created only with a Topic.
      m_cons =
        JMSUtils.isNull(m_name)
          ? (DorbevelMessageConsumer)m_sess.
              createConsumer(m_dest, m_selector)
          : (DorbevelMessageConsumer)m_sess.
              createDurableSubscriber((Topic)m_dest, m_name, m_selector,
                                      false);
    }
    catch (Throwable ex)
    {
      JMSMessages.
        severeCannotCreateConsumer(m_dest, m_selector, ex);
    }
  }

  private boolean
  loadMessages()
  {
    // Returning true when the session or consumer is missing makes afterDelivery release and start
    // the current ServerSession, so the next cycle borrows a new one instead of retrying the same
    // one.
    if (m_sess == null ||
        m_cons == null)
      return true;

    try
    {
      lock("loadMessages");
      try
      {
        // Messages are loaded while holding the session's monitor as well as this consumer's lock.
        synchronized (m_sess)
        {
          return load();
        }
      }
      finally
      {
        unlock();
      }
    }
    catch(Throwable ex)
    {
      // A load failure is logged, and returning true makes afterDelivery hand the ServerSession on
      // as in a delivering cycle.
      JMSMessages.severeCannotLoadMessage(m_cons, m_sess, ex);
    }
    return true;
  }

  private boolean
  load()
  throws JMSException
  {
    // The session must have a MessageListener to receive loaded messages; without one an error is
    // raised instead of loading.
    if (m_sess.getMessageListener() == null)
    {
      JMSUtils.toJMSException(JMSMessages.
                                getMessage("J2EE JMS-01302", this, m_sess));
      return true;
    }

    int nmsgs = 0;

    // With maxMessages 10, the loop stops after 10 messages or at the first receive that returns
    // null within the poll timeout.
    while (nmsgs < m_msgs)
    {
      Message msg = m_cons.receive(JMSUtils.getMessagePoll());

      if (msg == null)
        break;

      m_sess.loadMessage(msg);

      ++nmsgs;
      ++m_totMsgs;
    }

    state("totalMessages", new Integer(m_totMsgs));

    // For example, 3 loaded messages give true and start the ServerSession; 0 gives false and
    // keeps everything for the next cycle.
    return nmsgs > 0;
  }

  public int getTotalMessages()
  {
    return m_totMsgs;
  }

  private final DorbevelConnection m_conn;
  private final Destination m_dest;
  private final String m_name;
  private final String m_selector;
  private final ServerSessionPool m_pool;
  private final int m_msgs;
  private final Thread m_thr;

  private ServerSession m_svrSess = null;
  private DorbevelSession m_sess = null;
  private DorbevelMessageConsumer m_cons = null;

  /**
   * Running total over all cycles, published as the totalMessages state.
   */
  private int m_totMsgs = 0;
}
