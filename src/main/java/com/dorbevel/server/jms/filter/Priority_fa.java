/*
 * Field accessor that reads a message's JMS priority as an Integer, returning null if the read
 * throws JMSException.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class Priority_fa
  implements FieldAccess
{
  public Object getValue(Message m)
  {
    try
    {
      return new Integer(m.getJMSPriority());
    }
    catch (JMSException ex) {
    }
    return null;
  }
}
