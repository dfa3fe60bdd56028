/*
 * Browses a queue or topic through a session without consuming messages. The constructor checks
 * the destination, the selector syntax, the name a topic needs and the owner of a temporary
 * destination, then attaches the browser to the session. getEnumeration asks the server for the
 * IDs of matching messages and wraps them in BrowserEnumeration. That enumeration fetches each
 * message only when it is asked for, through peek, skipping IDs whose message comes back null.
 * Peeked messages are made read-only in both header and body.
 */
package com.dorbevel.server.jms;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class DorbevelMessageBrowser
  extends JMSObject
  implements JMSDomain
{
  /*
  ** domain.
  */

  public boolean isXA()
  {
    return m_sess.isXA();
  }

  public int getDomain()
  {
    // 0 when no subscription name was given, as for a queue, and 1 otherwise; the value is set in
    // the constructor.
    return m_domain;
  }

  protected final Destination getDestination(String func)
    throws JMSException
  {
    // The inherited lock is taken before the field is read and released in finally, even if the
    // return throws.
    lock(func);

    try
    {
      return m_dest;
    }
    finally
    {
      unlock();
    }
  }

  /*
  ** overrides.
  */

  public String toString()
  {
    // The name part is added only when set, so a queue browser prints "[id,dest]" and a topic
    // browser prints "[id,dest,name]".
    String n = JMSUtils.isNull(m_name) ? "" : "," + m_name;
    String t = JMSUtils.pp(false, m_domain);
    return "" + t + "Browser" + "[" + getID() + "," + m_dest + n + "]";
  }

  /*
  ** api methods.
  */

  public synchronized Enumeration getEnumeration()
    throws JMSException
  {
    lock("getEnumeration");

    try
    {
      // The server returns the matching IDs as a snapshot taken at this call; messages removed
      // later show up as null peeks and are skipped by the enumeration.
      return new BrowserEnumeration(this,
        m_sess.getServer().listMessages(JMSUtils.getName(m_dest),
          m_name, new SessionID(m_sess.getID()), m_selector));
    }
    finally
    {
      unlock();
    }
  }

  public synchronized String getMessageSelector()
    throws JMSException
  {
    lock("getMessageSelector");

    try
    {
      return m_selector;
    }
    finally
    {
      unlock();
    }
  }

  /*
  ** cache handling.
  */

  synchronized Message peek(String func, String id)
  {
    // locked records whether lock succeeded, so unlock runs only when the lock was taken.
    boolean locked = false;
    Message msg = null;

    try
    {
      locked = lock(func);
      msg = m_sess.getServer().peekMessage(JMSUtils.getName(m_dest),
                                           m_name, id);
      if (msg != null)
      {
        ((DorbevelMessage) msg).setHdrReadOnly(true);
        ((DorbevelMessage) msg).setReadOnly(true);
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including a failed lock, is logged at fine level and makes peek return
      // null, so the enumeration treats that ID as gone and moves on.
      s_traceLogger.fine("peek", t);
    }
    finally
    {
      if (locked) unlock();
    }
    return msg;
  }

  /*
  ** implementation.
  */

  protected DorbevelMessageBrowser(DorbevelSession sess, Destination d,
                                   String name, String selector)
    throws JMSException
  {
    super("Browser", sess);

    // A null destination is rejected before the type check, because checkDestination lets null
    // pass.
    if (d == null)
    {
      JMSUtils.toInvalidDestinationException(JMSMessages.getMessage("J2EE JMS-01600"));
    }

    DorbevelDestination.checkDestination(d);

    if (!JMSUtils.isNull(selector))
    {
      // The selector is parsed only to check its syntax and the result is discarded, so a bad
      // selector fails here rather than when listing.
      MessageSelector.getSelector(selector); // parse selector.
    }

    // Browsing a topic requires a subscription name.
    if (JMSUtils.isT(d) && JMSUtils.isNull(name))
    {
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01601"));
    }

    if (JMSUtils.isTemp(d))
    {
      DorbevelTemporaryDestination td = (DorbevelTemporaryDestination) d;
      // A temporary destination must belong to this session's connection; the browser then
      // attaches itself to it.
      td.assertConnection(sess.getConnection().getID());
      td.attach(this);
    }

    m_sess     = sess;
    m_dest     = d;
    m_name     = name; // null for Queues.
    m_selector = selector;
    m_domain   = JMSUtils.isNull(m_name) ? 0 : 1;

    // The browser is attached to the session only after every check has passed.
    m_sess.attach(this);

    state("destination", JMSUtils.getName(m_dest), true);
    state("name", JMSUtils.fold(m_name), true);
    state("selector", JMSUtils.fold(m_selector), true);
    state(DorbevelDestination.DOMAIN, JMSUtils.pp(m_domain), true);
  }

  private final DorbevelSession m_sess;
  private final Destination m_dest;
  private final String m_name;
  private final String m_selector;
  private final int m_domain;

  /*
  ** constants (private).
  */

  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(DorbevelMessageBrowser.browserClass == null ?
        (DorbevelMessageBrowser.browserClass = classForName("com.dorbevel.server.jms.DorbevelMessageBrowser")) :
            DorbevelMessageBrowser.browserClass);

  static Class browserClass;
  static Class classForName(String s) {
      try {
          return Class.forName(s);
      } catch (ClassNotFoundException cnfe) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
      }
  }

  private final static class BrowserEnumeration
    implements Enumeration
  {
    /*
    ** api methods.
    */

    public synchronized boolean hasMoreElements()
    {
      // A closed browser reports no further elements instead of throwing.
      if (m_brow.isClosed()) return false;

      peek("hasMoreElements");
      return m_msg != null;
    }

    public synchronized Object nextElement()
    {
      // nextElement throws NoSuchElementException when the browser is closed or when no message is
      // left.
      if (m_brow.isClosed())
      {
        throw new NoSuchElementException
          (JMSMessages.getMessage("J2EE JMS-01602", m_brow));
      }

      peek("nextElement");

      if (m_msg == null)
      {
        throw new NoSuchElementException
          (JMSMessages.getMessage("J2EE JMS-01603", m_brow));
      }

      Message ret = m_msg;
      // Clears the buffered message so the next call peeks the following ID.
      m_msg = null;
      return ret;
    }

    /*
    ** implementation.
    */

    private void peek(String cur_msg)
    {
      // Buffers at most one message ahead, so repeated hasMoreElements calls consume nothing. For
      // IDs [a,b,c] where b has been removed, the first peek buffers a, nextElement returns it,
      // and the next peek finds b null and buffers c.
      if (m_msg != null) return;

      while (m_iter.hasNext())
      {
        String id = (String) m_iter.next();

        m_msg = m_brow.peek(cur_msg, id);
        if (m_msg != null) break;
      }
    }

    BrowserEnumeration(DorbevelMessageBrowser b, List l)
    {
      m_brow = b;
      m_msgs = l;
      // The iterator is created once over the list as given, without copying it, and it only moves
      // forward.
      m_iter = m_msgs.iterator();
    }

    private final DorbevelMessageBrowser m_brow;
    private final List m_msgs;
    private final Iterator m_iter;
    /**
     * A null value means no message is buffered, and peek then advances the iterator.
     */
    private Message m_msg = null;
  }
}
