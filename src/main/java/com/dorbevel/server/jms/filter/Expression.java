/*
 * Base of all filter expression nodes. It keeps the text form used by toString and hashCode, a
 * null flag that eval sets, a reference count for the shared expression list, and a unique id
 * drawn from a static counter.
 */
package com.dorbevel.server.jms.filter;

abstract class Expression implements IExpression, Cloneable {
    protected boolean m_null;
    private int m_count;
    protected String m_tostring;

    /**
     * Incremented only inside the synchronized p_getid, so concurrently built nodes get distinct
     * ids.
     */
    private static int ids=0;
    protected int _id=p_getid();

  private static synchronized int p_getid(){
    return ids++;
  }

  public int getid(){
    return _id;
  }

    Expression(String s) {
	m_tostring = s;
	m_null = false;
	m_count = 1;
    }

    /**
     * clone copies _id, so the copy is given a fresh id.
     */
    Expression doClone() throws CloneNotSupportedException {
      Expression e = (Expression) clone();
      e._id = p_getid();
      return e;
    }

  int getCount() {
    return m_count;
  }

  void addRef() {
    m_count++;
  }

  /**
   * Returns true when the last holder lets go. A count of 2 needs two calls, and only the second
   * returns true.
   */
  boolean removeRef() {
    return --m_count == 0;
  }

  public boolean isNull() {
    return m_null;
  }

  /**
   * Hashing by text keeps hashCode consistent with the structural equals of subclasses, because
   * equal trees print the same.
   */
  public final int hashCode() {
    return m_tostring.hashCode();
  }

  public final String toString() {
    return m_tostring;
  }


}
