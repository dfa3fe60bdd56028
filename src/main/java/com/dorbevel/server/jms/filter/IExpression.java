package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/**
 * Contract for every filter expression node: a type code, evaluation against a message, a null
 * state and bottom-up visitor traversal.
 */
interface IExpression extends Cloneable
{
    int typeOf();

    void eval( Message m ) throws AssertException, QueryTypeException;

    Object depthFirstApply( Apply app )
            throws GeneralException;

    boolean isNull();
}
