/*
 * Supplies a long operand by reading one field from a JMS message through the FieldAccess given at
 * construction. It widens Byte, Short, Integer or Long values to long. Any other type, a null
 * value, or a NoSuchFieldException from the accessor marks the node null instead of failing the
 * evaluation.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongFieldName
  extends LongExpression
{
  private FieldAccess       acc;

  LongFieldName(String fieldName, FieldAccess acc)
  {
    super(fieldName);
    this.acc = acc;
    m_fieldName = fieldName;
  }

  public void eval(Message m)
  {
    // The flag is reset on every call so that a null result for one message does not carry over to
    // the next.
    m_null = false;
    Long i = null;
    try {
      Object o = acc.getValue(m);
      if (o instanceof Long)
        i = (Long) o;
      else if (o instanceof Byte)
        i = new Long (((Byte) o).byteValue());
      else if (o instanceof Short)
        i = new Long (((Short) o).shortValue());
      else if (o instanceof Integer)
        i = new Long (((Integer) o).intValue());
      else 
        i = null;
    } catch (NoSuchFieldException nsfEx) {
    }

    if (i == null)
      m_null = true;
    else
      m_val = i.longValue();
  }

  /**
   * Equality compares only the field name, not the accessor.
   */
  public boolean equals(Object op)
  {
    if (op instanceof LongFieldName)
      return m_fieldName.equals(((LongFieldName)op).m_fieldName);
    else
      return false;
  }

  public Object depthFirstApply(Apply app) throws GeneralException {
    return app.apply(this);
  }

  private String m_fieldName;
}
