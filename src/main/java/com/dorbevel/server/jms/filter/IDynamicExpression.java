package com.dorbevel.server.jms.filter;

/**
 * Expression that can be read as any of the typed values. Its current type can be queried, and its
 * value can be assigned directly through a setter for each type.
 */
interface IDynamicExpression extends IIntegerExpression, ILongExpression, IFloatExpression, IDoubleExpression, IStringExpression, IBooleanExpression
{
    int getCurrentType();
        
    void setIntVal( int i );
    void setLongVal( long l );
    void setFloatVal( float f );
    void setDoubleVal( double d );
    void setStringVal( String s );
    void setBooleanVal( boolean b );
}
