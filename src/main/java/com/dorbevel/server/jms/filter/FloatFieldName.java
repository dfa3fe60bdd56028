/*
 * Reads a named message field through a FieldAccess and yields its value as a float. Float is used
 * as is, and Byte, Short, Integer and Long are widened. Large longs lose precision; for example,
 * 16777217 becomes 16777216. Any other type, a null value, or a missing field makes the result
 * null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatFieldName extends FloatExpression {
    private String m_fieldName;
    private FieldAccess acc;

    FloatFieldName(String name, FieldAccess acc) {
	super(name);
	this.acc = acc;
	m_fieldName = name;
    }

    public void eval(Message m) {
	m_null = false;
	Float i = null;
	try {
	  Object o = acc.getValue(m);
	  if (o instanceof Float) i = (Float)o;
	  else if (o instanceof Byte)  i = new Float(((Byte)o).byteValue());
	  else if (o instanceof Short) i = new Float(((Short)o).shortValue());
	  else if (o instanceof Integer) i = new Float(((Integer)o).intValue());
	  else if (o instanceof Long) i = new Float(((Long)o).longValue());
	  else i = null;
	  
        } catch (NoSuchFieldException nsfEx) {
	    m_null = true;
        }

        // The null flag is set for both unsupported types and missing fields, so both compare as
        // unknown.
        if (i == null) m_null = true;    
	else m_val = i.floatValue();
    }

    /**
     * Only the field name is compared, so two nodes with different accessors but the same name are
     * treated as the same shared node.
     */
    public boolean equals (Object op) {
	if (op instanceof FloatFieldName) 
	    return m_fieldName.equals(((FloatFieldName)op).m_fieldName);
	return false;
    } 

    public Object depthFirstApply(Apply app) throws GeneralException  {
      return app.apply(this);
    }

}
