/*
 * Field accessor that returns a message's JMS type string, or null when reading it throws
 * JMSException.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class Type_fa implements FieldAccess
{
    public Object getValue(Message m)
    {
        try
        {
            return (m.getJMSType());
        } catch (JMSException ex)
        {
            return null;
        }
    }
}
