/*
 * Field accessor for a named message property. It returns the value when the property exists and
 * null when a JMS call throws, and throws NoSuchFieldException when the property is absent.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class Prop_fa
  implements FieldAccess
{
  private String fieldName;

  Prop_fa(String fieldToGet)
  {
    this.fieldName = fieldToGet;
  }

  public Object getValue(Message m)
    throws NoSuchFieldException
  {
    try {
      if (m.propertyExists(this.fieldName))
        return m.getObjectProperty(this.fieldName);
    }
    catch (JMSException ex) {
      return null;
    }
    // Reached only when propertyExists returned false.
    throw new NoSuchFieldException(this.fieldName);
  }
}
