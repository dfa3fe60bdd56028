/*
 * Pairs a field name with a type code from 1 to 7 and refuses any other code at construction. The
 * same codes are what expression nodes report from typeOf; for example, IntegerExpression returns
 * IntegerType.
 */
package com.dorbevel.server.jms.filter;

public class FormatField
{
    private String name;
    private int formatType;

    public final static int BooleanType = 1;
    public final static int IntegerType = 2;
    public final static int StringType = 3;
    public final static int LongType = 4;
    public final static int FloatType = 5;
    public final static int DoubleType = 6;
    public final static int DynamicType = 7;
    
    public FormatField( String name, int formatType ) throws AssertException
    {
        this.name = name;
        this.formatType = formatType;
    
        // The range check depends on BooleanType being the lowest code and DynamicType the
        // highest, so any code added outside 1..7 would be rejected here.
        if (!(formatType >= BooleanType && formatType <= DynamicType)) {
	    throw new AssertException("Bad format = " + formatType +
			              " for " + name, null);
        }
    }

    String getName()
    {
        return name;
    }
    
    int getType()
    {
        return formatType;
    }
}
