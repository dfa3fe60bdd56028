/*
 * Field accessor for a message's JMS timestamp, boxed as a Long.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class Timestamp_fa implements FieldAccess
{
    public Object getValue(Message m)
    {
        try
        {
            return new Long(m.getJMSTimestamp());
        } catch (JMSException ex)
        {
            return null;
        }
    }
}
