/*
 * Base class for a tree of JMS objects that share per-thread locking, lifecycle and optional
 * statistics. Each object gets an ID and a statistics node under its parent's node; lock walks up
 * to the root, adding a per-thread user count at every level, and unlock removes them again. close
 * marks the object closed, waits for those counts to reach zero, then closes the weakly held
 * children and runs the subclass's localClose. Start and stop exist only on the root, which also
 * tracks threads currently receiving. Statistics calls have an effect only while the proxy reports
 * debug mode.
 */
package com.dorbevel.server.jms;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jms.JMSException;

// base of the JMS object hierarchy:
// - tracks per-thread users (and receivers on the root) via lock()/unlock()
// - holds weak references to child objects, closed along with this one
// - records statistics when debugging is enabled

public class JMSObject
{
  /**
   * The statistics node is created inside a secure operation, under the parent's statistics name,
   * or under "/JMS" for a root; the start time is then stored as a state with the constructor flag
   * set.
   */
  protected JMSObject(String pfx, JMSObject parent)
  {
    m_id = JMSUtils.newID(pfx);
    m_parent = parent;

    final String statsParent = m_parent == null ? "/JMS" :
      m_parent.m_jstats.getName();
    final String self = m_id;

    m_jstats = (DummyStats)getProxy().doSecureOpNoException(
      new SecureOperation()
      {
        public Object executeNoException()
        {
          return getProxy().createStats(statsParent,
            self, "JMS" + pfx);
        }
      });

    m_startTime = System.currentTimeMillis();
    state("startTime", new Long(m_startTime), true);
  }

  protected void finalize() throws Throwable
  {
    // Errors from close are only traced, so a failure during finalization never stops
    // super.finalize from running.
    try {close();}catch (Throwable ex){s_traceLogger.throwing("finalize", ex);}

    super.finalize();
  }

  final String getID()
  {
    return m_id;
  }

  final DummyStats getJMSStats()
  {
    return m_jstats;
  }

  // stat func

  protected final void state(String state, Object val)
  {
    if (getProxy().getDebug())
      m_jstats.state(state, val);
  }

  protected final void state(String state, Object val, boolean ctor)
  {
    if (getProxy().getDebug())
      m_jstats.state(state, val, ctor);
  }

  /**
   * Returns null whenever debugging is off, so callers cannot tell a missing value from disabled
   * statistics.
   */
  protected final Object getStateValue(String state)
  {
    if (getProxy().getDebug())
      return m_jstats.getStateValue(state);
    else
      return null;
  }

  protected final void initPhase(String func)
  {
    if (getProxy().getDebug())
      m_jstats.initPhase(func);
  }

  protected final void addPhase(String func, long begin)
  {
    if (getProxy().getDebug())
      m_jstats.addPhase(func, begin);
  }

  /**
   * The token is 0 when debugging is off; passing it back to phase(func, tok) is then also a
   * no-op.
   */
  protected final long phase(String func)
  {
    if (getProxy().getDebug())
      return m_jstats.phase(func);
    else
      return 0;
  }

  protected final void phase(String func, long tok)
  {
    if (getProxy().getDebug())
      m_jstats.phase(func, tok);
  }

  protected final void event(String event)
  {
    if (getProxy().getDebug())
      m_jstats.event(event);
  }

  protected final void initEvent(String event)
  {
    if (getProxy().getDebug())
      m_jstats.initEvent(event);
  }

  // thread state

  // precond: caller locked
  final void attach(JMSObject child)
  {
    // The object must still be open and the current thread must hold a lock on it, as shown by an
    // entry in m_users; otherwise the problem is passed to JMSUtils.toRuntimeException. The lock
    // order is m_sync first, then m_children.
    synchronized (m_sync)
    {
      Thread t = Thread.currentThread();
      boolean ok = m_isOpen.test() && m_users.containsKey(t);

      if (!ok)
        JMSUtils.toRuntimeException(JMSMessages.getMessage("J2EE JMS-02200",
          this, t));

      synchronized(m_children)
      {
        // Children are held only through weak references, so a child nobody else references can be
        // collected without being removed from this set.
        m_children.add(new WeakReference<>(child));
      }
    }
  }

  final int children()
  {
    int ret = 0;

    synchronized (m_children)
    {
      JMSUtils.sync(m_children);

      ret = m_children.size();
    }

    return ret;
  }

  final JMSObject anyChild()
  {
    JMSObject ret = null;

    synchronized (m_children)
    {
      JMSUtils.sync(m_children);

      if (m_children.size() > 0)
        ret = JMSUtils.get(m_children.iterator());
    }

    return ret;
  }

  final boolean isOpen()
  {
    return m_isOpen.test();
  }

  final boolean isClosed()
  {
    boolean ret = false;

    synchronized (m_sync)
    {
      // Closed means both no longer open and drained of users; between closeWait clearing the open
      // flag and the last unlock, isOpen and isClosed are both false.
      ret = !m_isOpen.test() && m_users.size() == 0;
    }

    return ret;
  }

  final boolean isStarted()
  {
    // forward started state up to the root
    return m_parent == null ? m_isStarted.test() : m_parent.isStarted();
  }

  final boolean isDirty()
  {
    return m_isDirty.test();
  }

  // no lock, no start/stop check
  final void touch() throws JMSException
  {
    // dirtyFunc is called only when testAndSet(true) returns false, and nothing in this class
    // clears m_isDirty.
    if (!m_isDirty.testAndSet(true))
      dirtyFunc();
  }

  final boolean lock(String func) throws JMSException
  {
    return lock(func, true, false, false);
  }

  final boolean lock(String func, boolean doDirty) throws JMSException
  {
    return lock(func, doDirty, false, false);
  }

  final boolean lockReceive(String func) throws JMSException
  {
    return lock(func, true, true, false);
  }

  final boolean lockXA(String func) throws JMSException
  {
    return lock(func, true, false, true);
  }

  /**
   * Locks the parent chain first, while holding this object's m_sync, so monitors are always taken
   * from child to root. On success each level gains one user count for the thread; for an object
   * three levels deep, one call adds three counts and one unlock removes all three. A false result
   * adds no counts at any level, so the caller must not call unlock.
   */
  private boolean lock(String func, boolean doDirty, boolean isReceive,
    boolean isXA)
    throws JMSException
  {
    synchronized (m_sync)
    {
      // the open check is skipped for XA locks
      if (!isXA && !m_isOpen.test())
        JMSUtils.toIllegalStateException(
          JMSMessages.getMessage("J2EE JMS-01602", this));

      // recursive
      {
        Thread t = Thread.currentThread();

        if (m_parent != null)
        {
          // Ancestors receive a null function name, so only the object actually being locked
          // pushes a named phase.
          boolean ok = m_parent.lock(null, doDirty, isReceive, isXA);

          if (!ok)
            return false;
        }

        if (doDirty)
          touch();

        // Only the root tracks receivers, and a receive lock fails while the root is stopped; this
        // is what lets stopWait wait for active receives.
        if (m_parent == null && isReceive)
          // receivers are tracked on the root
        {
          if (!m_isStarted.test())
            return false;

          add("receiver", m_receivers, t);
        }

        add("user", m_users, t);
      }
    }

    if (getProxy().getDebug())
    {
      m_inPhase = true;
      pushPhase(func);
    }

    return true;
  }

  protected void dirtyFunc() throws JMSException {}

  /**
   * Walks the same chain as lock, removing one user count at each level, and notifyAll wakes
   * threads blocked in closeWait or stopWait so they can recheck the counts.
   */
  final void unlock()
  {
    if (m_inPhase)
    {
      popPhase();
      m_inPhase = false;
    }

    synchronized (m_sync)
    {
      Thread t = Thread.currentThread();

      remove("user", m_users, t);

      if (m_receivers.containsKey(t))
        remove("receiver", m_receivers, t);

      if (m_parent != null)
        m_parent.unlock();

      m_sync.notifyAll();
    }
  }

  /**
   * Clearing the open flag first makes new non-XA lock calls fail, then the loop polls every
   * WAIT_POLL milliseconds until all existing holders have unlocked.
   */
  final void closeWait()
  {
    synchronized (m_sync)
    {
      m_isOpen.set(false);

      while (m_users.size() > 0)
      {
        printWaiters("user", m_users);

        JMSUtils.wait(m_sync, WAIT_POLL);
      }
    }
  }

  /**
   * Every reachable child is closed even if earlier ones fail; the failures are collected and
   * handed to JMSUtils.toJMSException together once the set has been cleared.
   */
  final void closeAll() throws JMSException
  {
    List exList = new ArrayList();

    synchronized (m_children)
    {
      for (Iterator iter = m_children.iterator(); iter.hasNext();)
      {
        JMSObject child = JMSUtils.get(iter);

        if (child != null)
          try
          {
            child.close();
          }
          catch (Throwable ex)
          {
            exList.add(ex);
          }
      }

      m_children.clear();
    }

    if (exList.size() > 0)
      JMSUtils.toJMSException("close", exList);
  }

  protected void localClose() throws JMSException {}

  /**
   * The steps run in order: daemon check, wait for users, then close the children and localClose
   * at most once across repeated or concurrent calls, guarded by m_closeDone under this object's
   * monitor. The finally block closes the statistics node on every call, including failed ones.
   */
  public final void close() throws JMSException
  {
    try
    {
      // raise exception if a close is requested from a daemon thread
      if (JMSUtils.isDaemon())
        JMSUtils.toJMSException(
          JMSMessages.getMessage("J2EE JMS-01204", this, "close"));

      closeWait();

      // m_closeDone: cannot close across two threads simultaneously
      synchronized (this)
      {
        if (!m_closeDone.testAndSet(true))
        {
          closeAll();

          localClose();
        }
      }
    }
    finally
    {
      close(m_jstats);
    }
  }

  final void startAll()
  {
    if (m_parent != null)
      JMSUtils.toRuntimeException(JMSMessages.getMessage("J2EE JMS-02201", this,
        "start"));

    m_isStarted.set(true);
  }

  /**
   * The started flag is cleared before waiting, so new receive locks fail while the existing
   * receivers drain.
   */
  final void stopWait()
  {
    if (m_parent != null)
      JMSUtils.toRuntimeException(JMSMessages.getMessage("J2EE JMS-02201", this,
        "stop"));

    m_isStarted.set(false);

    synchronized (m_sync)
    {
      while (m_receivers.size() > 0)
      {
        printWaiters("receivers", m_receivers);

        JMSUtils.wait(m_sync, WAIT_POLL);
      }
    }
  }

  protected void localNextTrans()
  {
  }

  /**
   * Drops cleared weak references while walking the children; an exception from one child's
   * localNextTrans is traced at fine level and the loop continues.
   */
  final void nextTrans()
  {
    synchronized (m_children)
    {
      for (Iterator iter = m_children.iterator(); iter.hasNext();)
      {
        JMSObject child = JMSUtils.get(iter);

        if (child == null)
        {
          iter.remove();

          continue;
        }

        try
        {
          child.localNextTrans();
        }
        catch(Throwable ex)
        {
          s_traceLogger.fine("nextTrans", ex);
        }
      }
    }
  }

  protected long getStartTime()
  {
    return m_startTime;
  }

  protected static JMSServerProxy getProxy()
  {
    return JMSServerProxy.getProxy();
  }

  /**
   * Counts re-entrant locks per thread: the first call for a thread stores 1, a second stores 2.
   */
  private void add(String pfx, Map m, Thread t)
  {
    int count = 1;

    if (m.containsKey(t))
    {
      Integer i = (Integer)m.get(t);

      count = i.intValue() + 1;
    }

    m.put(t, new Integer(count));
  }

  /**
   * A count of 2 becomes 1, a count of 1 removes the thread's entry, and a thread with no entry is
   * passed to JMSUtils.toRuntimeException with message J2EE JMS-02202.
   */
  private void remove(String pfx, Map m, Thread t)
  {
    int count = 0;

    if (m.containsKey(t))
    {
      Integer i = (Integer)m.get(t);

      count = i.intValue() - 1;
    }
    else
      JMSUtils.toRuntimeException(JMSMessages.getMessage("J2EE JMS-02202",
        this, pfx, t));

    if (count > 0)
      m.put(t, new Integer(count));
    else if (count == 0)
      m.remove(t);
    else if (count < 0)
      JMSUtils.toRuntimeException(JMSMessages.getMessage("J2EE JMS-02203",
        this, pfx, t, new Integer(count)));
  }

  private void printWaiters(String pfx, Map m)
  {
    if (DEBUG_WAIT)
    {
      Thread t = Thread.currentThread();

      s_traceLogger.fine("{0}: {1} waiting for locks on {2}", new Object []
        {m_id, t, pfx});

      for (Iterator iter = m.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry)iter.next();
        Thread ut = (Thread)entry.getKey();
        Integer i = (Integer)entry.getValue();

        s_traceLogger.fine("    {0} -> {1}", new Object [] {ut, i});
      }
    }
  }

  /**
   * A null function name gets token 0, and popPhase then records nothing for it; statistics errors
   * here are traced and otherwise ignored.
   */
  private void pushPhase(String func)
  {
    try
    {
      m_phase.push(new ActivationRecord(func,
        JMSUtils.isNull(func) ? 0 : m_jstats.phase(func)));
    }
    catch (Throwable ex)
    {
      s_traceLogger.fine("pushPhase", ex);
    }
  }

  private void popPhase()
  {
    try
    {
      ActivationRecord rec = (ActivationRecord)m_phase.pop();

      if (!JMSUtils.isNull(rec.getFunc()))
        m_jstats.phase(rec.getFunc(), rec.getTok());
    }
    catch (Throwable ex)
    {
      s_traceLogger.fine("popPhase", ex);
    }
  }

  /**
   * Runs the statistics close inside a secure operation, as the constructor does when creating the
   * node.
   */
  public void close(final DummyStats stats)
  {
    getProxy().doSecureOpNoException(
      new SecureOperation()
      {
        public Object executeNoException()
        {
          stats.close();

          return null;
        }
      });
  }

  // object managememnt
  private final Object m_sync = new Object();
  private final String m_id;
  /**
   * A null parent makes this object a root, which is the only place where the started state and
   * the receiver counts live.
   */
  private final JMSObject m_parent;
  private final Tset m_isOpen = new Tset(true);
  private final Tset m_isStarted = new Tset(false);
  private final Tset m_isDirty = new Tset(false);
  private final Tset m_closeDone = new Tset(false);
  private final Set m_children = new HashSet();
  /**
   * Maps each thread to an Integer count of the locks it holds on this object; guarded by m_sync
   * together with m_receivers.
   */
  private final Map m_users = new HashMap();
  private final Map m_receivers = new HashMap();

  // statistics
  private DummyStats m_jstats;
  /**
   * Set in lock and cleared in unlock so that a phase is popped only when lock pushed one.
   */
  private boolean m_inPhase = false;
  private final Stack m_phase = new Stack();
  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(JMSObject.jmsObjectClass == null ?
      (JMSObject.jmsObjectClass = loadClass("com.dorbevel.server.jms.JMSObject")) :
        JMSObject.jmsObjectClass);
  private final long m_startTime;

  // tunables
  private static final long WAIT_POLL = 1000;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      NoClassDefFoundError err = new NoClassDefFoundError();

      err.initCause(e);

      throw err;
    }
  }

  /**
   * Pairs a function name with the token that m_jstats.phase(func) returned when the lock began,
   * so popPhase can close that same phase.
   */
  private static final class ActivationRecord
  {
    public ActivationRecord(String func, long tok)
    {
      m_func = func;
      m_tok = tok;
    }

    public String getFunc()
    {
      return m_func;
    }

    public long getTok()
    {
      return m_tok;
    }

    String m_func;
    long m_tok;
  }

  /**
   * Read once at class initialization; the config property must hold a Boolean for this cast to
   * succeed.
   */
  private static final boolean DEBUG_WAIT =
    ((Boolean)getProxy().getPropertiesController().getConfigProperty(
      "oc4j.jms.debugWait")).booleanValue();

  static final String METRIC_PATH = "Metric Path";

  /**
   * Cache for s_traceLogger's class; it has no initializer, so the value stored during static
   * initialization is kept.
   */
  static Class jmsObjectClass;
}
