/*
 * Leaf node that fetches one named value from the message through a FieldAccess and stores it in
 * the matching typed slot, or sets the null flag when no value comes back.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DynamicFieldName extends DynamicExpression {
    
    private String m_fieldName;
    private FieldAccess acc;

    DynamicFieldName(String name, FieldAccess acc) {
	super(name);
	this.acc = acc;
	m_fieldName = name;
	
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	boolean_val = false;
	Object i = null;
	try {
	    i = acc.getValue(m);
	}
	catch (NoSuchFieldException nsfEx) {
	    m_null = true;
	}
	if (i == null) {
	    m_null = true;
	    return;
	}
	cur_type = -1;
 	// Short and Byte widen to int, so a Short 5 is read back with tag 2.
 	if (i instanceof Integer || i instanceof Short || i instanceof Byte) {
	    setIntVal(((Number)i).intValue());
 	}
 	else if (i instanceof Double) 
 	    setDoubleVal(((Double)i).doubleValue());
 	else if (i instanceof Long) 
 	    setLongVal(((Long)i).longValue());
 	else if (i instanceof String) 
	    setStringVal((String)i);
 	else if (i instanceof Float) 
	    setFloatVal(((Float)i).floatValue());
 	else if (i instanceof Boolean) 
	    setBooleanVal(((Boolean)i).booleanValue());
 	else {
 	    // Any value that is not one of the eight supported wrapper types is rejected.
 	    throw new QueryTypeException("acc.getValue returns "+ i.getClass().getName());
 	}
    }


    public boolean equals(Object op) {

	// Equality looks only at the field name, not at the accessor.
	if (op instanceof DynamicFieldName) {
	    return m_fieldName.equals(((DynamicFieldName)op).m_fieldName);
	} else
	    return false;
    }

    /**
     * A leaf has no children, so the visitor is applied straight to this node.
     */
    public Object depthFirstApply(Apply app) throws GeneralException {
	return app.apply(this);
    }
}
