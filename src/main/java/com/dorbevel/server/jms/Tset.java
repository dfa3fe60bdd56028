/*
 * Holds a boolean flag that all methods access under the object's lock. testAndSet stores the new
 * value and returns the old one as one step, so among racing callers only one sees the old value.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;

public final
class Tset implements Serializable
{
  public Tset(boolean val)
  {
    m_val = val;
  }

  public synchronized boolean test()
  {
    return m_val;
  }

  public synchronized void set(boolean nval)
  {
    m_val = nval;
  }

  public synchronized boolean testAndSet(boolean nval)
  {
    boolean ret = m_val;
    m_val       = nval;
    return ret;
  }

  private boolean m_val = false;

  // Serializable unique ID
  static final long serialVersionUID = -2483619647567846128L;
}
