package com.dorbevel.server.jms;

/**
 * The statistics node handed out when no statistics are kept (a client outside the server): one
 * shared instance that takes every state, phase and event call and records nothing.
 */
public final class DummyStats
{
  private DummyStats()
  {
  }

  public static DummyStats getInstance()
  {
    return s_instance;
  }

  public String getName()
  {
    // Always empty, since no node is registered anywhere.
    return "";
  }

  public void state(String state, Object val)
  {
  }

  public void state(String state, Object val, boolean ctor)
  {
  }

  public Object getStateValue(String state)
  {
    // Null for every state, so callers reading values must accept null.
    return null;
  }

  public void initPhase(String func)
  {
  }

  public void addPhase(String func, long begin)
  {
  }

  /**
   * The token a later phase(func, token) closes; with nothing timed it is always 0.
   */
  public long phase(String func)
  {
    return 0;
  }

  public void phase(String func, long tok)
  {
  }

  public void event(String event)
  {
  }

  public void initEvent(String event)
  {
  }

  public void close()
  {
  }

  /**
   * One shared instance for every caller; it holds no state to keep apart.
   */
  private static final DummyStats s_instance = new DummyStats();
}
