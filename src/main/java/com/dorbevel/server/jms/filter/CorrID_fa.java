/*
 * Supplies the message's correlation ID as the field value, turning a JMSException from the
 * provider into null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class CorrID_fa implements FieldAccess
{
    public Object getValue (Message m)
    {
        try
        {
            return m.getJMSCorrelationID();
        }
        catch (JMSException ex)
        {
            return null;
        }
    }
}
