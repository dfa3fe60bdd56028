/*
 * Holds the result of a tree node whose value type is only known once a message is evaluated: one
 * typed slot per kind, plus a tag, cur_type, naming the slot in use. Subclasses compute in eval
 * and store through the setters, each of which writes one slot and sets the tag. Parent nodes read
 * through the getters, which widen int to long, float and double, long to float and double, and
 * float to double, and throw QueryTypeException for any other pairing.
 */
package com.dorbevel.server.jms.filter;

/**
 * The abstract class for the general Binary Expressions.
 */

abstract class DynamicExpression extends Expression
				 implements IDynamicExpression {

  /**
   * Left operand; null when built with the name-only constructor, as the field reference leaves
   * are.
   */
  protected IDynamicExpression m_leftExpr;


  /**
   * The right hand side of the Binary Operation
   */
  protected IDynamicExpression m_rightExpr;

    /**
     * The value of the expression stored according to its type
     */
    protected int int_val;
    protected long long_val;
    protected boolean boolean_val;
    protected String string_val;
    protected double double_val;
    protected float float_val;

    /** determine whether this is a  dynamic expression integer value,
     * long value, boolean value ...  */
    protected int cur_type = -1;


    DynamicExpression(String s, IDynamicExpression leftExpr, IDynamicExpression rightExpr) {
	super(s);
	m_leftExpr = leftExpr;
	m_rightExpr = rightExpr;
    }

    DynamicExpression(String s, IDynamicExpression leftExpr) {
	super(s);
	m_leftExpr = leftExpr;
	m_rightExpr = null;
    }
    
    DynamicExpression(String s) {
	super(s);
	m_leftExpr = null;
	m_rightExpr = null;
    }


    /** 
     * Get the type of this expression: DynamicExpression
     * @return a integer which stands for the type
     */
    public int typeOf() {
	// 7 marks a value-producing dynamic node, as opposed to the 1 returned by the boolean
	// comparison nodes.
	return (7);
    }


    /**
     * Type ids: 1 boolean, 2 int, 3 string, 4 long, 5 float, 6 double,
     * -1 no value yet
     */
    public int getCurrentType() {
	return (cur_type);
    }
    
    /**
     * Only an exact int tag succeeds; a long is never narrowed, so after setLongVal(10) this
     * throws while getDoubleVal returns 10.0. Before any setter runs the tag is -1, and every
     * getter throws.
     */
    public int getIntVal() throws QueryTypeException {
	switch (cur_type) {
	case 2:
	    return (int_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to int for the expression: "+toString());
	}
    }


    public long getLongVal() throws QueryTypeException {
	switch (cur_type) {
	case 4:
	    return (long_val);

	case 2:
	    return (int_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to long for the expression: "+toString());
	}
    }


    public float getFloatVal() throws QueryTypeException {
	switch (cur_type) {
	case 4:
	    // A long converts to float with rounding, so 16777217L comes back as 16777216.
	    return (long_val);
	case 5:
	    return (float_val);
	case 2:
	    return (int_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to float for the expression: "+toString());
	}
    }


    public double getDoubleVal() throws QueryTypeException {
	switch (cur_type) {
	case 6:
	    return (double_val);
	case 4:
	    return (long_val);
	case 5:
	    return (float_val);
	case 2:
	    return (int_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to double for the expression: "+toString());
	}
    }


    public boolean getBooleanVal() throws QueryTypeException {
	switch (cur_type) {
	case 1:
	    return (boolean_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to boolean for the expression: "+toString());
	}
    }


    public String getStringVal() throws QueryTypeException {
	switch (cur_type) {
	case 3:
	    return (string_val);
	default:
	    throw new QueryTypeException("Cannot cast from type id : "+
					 cur_type + " to string for the expression: "+toString());
	}
    }
    
    
    /**
     * Setters leave the other slots holding older values; only the tag decides which slot the
     * getters read.
     */
    public void setIntVal(int val) {
	int_val = val;
	cur_type = 2;
    }


    public void setLongVal(long val) {
	long_val = val;
	cur_type = 4;
    }

    
    public void setFloatVal(float val) {
	float_val = val;
	cur_type = 5;
    }

    public void setDoubleVal(double val) {
	double_val = val;
	cur_type = 6;
    }


    public void setStringVal(String val) {
	string_val = val;
	cur_type = 3;
    }
 

    public void setBooleanVal(boolean val) {
	boolean_val = val;
	cur_type = 1;
    }

}
