/*
 * Numeric leaf that reads a message field through the FieldAccess given at construction and widens
 * any Java numeric box to a double. A missing field or a non-numeric value makes the node null.
 * Equality compares only the field name, not the accessor.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/** Class for representing Double field names
 *
 *  member data: m_val    - double value of field
 *               m_fieldName - header field name
 *
 *  ctor: DoubleFieldName - set header field name
 *
 */

class DoubleFieldName extends DoubleExpression
{
  private String       m_fieldName;
  /**
   * The accessor decides which part of the message is read. This class only interprets the
   * returned object.
   */
  private FieldAccess  acc;

  DoubleFieldName (String name, FieldAccess acc)
  {
    super(name);

    this.acc = acc;
    m_fieldName = name;
  }

  public void eval (Message m)
  {
    m_null = false;

    Double doubleVal = null;

    try
    {
      // The accessor may return null or a non-numeric object. Both fall through to the null result
      // below.
      Object fieldValue = this.acc.getValue(m);

      // Byte, Short, Integer, Long and Float are all widened. For example, Integer 5 becomes 5.0.
      // A Long beyond 2^53 may lose precision.
      if (fieldValue instanceof Float)
        doubleVal = new Double(((Float)fieldValue).floatValue());
      else if (fieldValue instanceof Double)
        doubleVal = (Double)fieldValue;
      else if (fieldValue instanceof Byte)
        doubleVal = new Double(((Byte)fieldValue).byteValue());
      else if (fieldValue instanceof Short)
        doubleVal = new Double(((Short)fieldValue).shortValue());
      else if (fieldValue instanceof Integer)
        doubleVal = new Double(((Integer)fieldValue).intValue());
      else if (fieldValue instanceof Long)
        doubleVal = new Double(((Long)fieldValue).longValue());
      else
        doubleVal = null;
    }
    catch (NoSuchFieldException nsfEx)
    {
      // A missing field leaves doubleVal null, so the check below also marks the result null.
      m_null = true;
    }

    // Anything not matched above, such as the "PERSISTENT" string or a Boolean, ends here as null.
    // m_val keeps its old value in that case.
    if (doubleVal == null)
      m_null = true;
    else
      m_val = doubleVal.doubleValue();
  }

  public boolean equals(Object op)
  {
      if (op instanceof DoubleFieldName)
          return m_fieldName.equals(((DoubleFieldName)op).m_fieldName);
      else
          return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    return app.apply (this);
  }
}
