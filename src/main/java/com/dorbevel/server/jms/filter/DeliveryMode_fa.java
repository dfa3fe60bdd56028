/*
 * Supplies the message's delivery mode as a string rather than the numeric JMS constant, returning
 * null if reading the mode throws JMSException.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

final class DeliveryMode_fa implements FieldAccess
{
    public Object getValue (Message m)
    {
        try
        {
            // Any mode other than PERSISTENT is reported as "NON_PERSISTENT". A numeric field node
            // would not accept this String and would treat it as null.
            if (m.getJMSDeliveryMode() != DeliveryMode.PERSISTENT)
                return "NON_PERSISTENT";
            else
                return "PERSISTENT";
        }
        catch (JMSException ex)
        {
            return null;
        }
    }
}
