/*
 * Signals an unknown field name. It keeps the name and builds a message such as "price does not
 * exist".
 */
package com.dorbevel.server.jms.filter;

class NoSuchFieldException extends GeneralException
{
    public NoSuchFieldException(String fieldName)
    {
      super(fieldName + " does not exist");
      this.fieldName = fieldName;
    }

  protected String fieldName;
}
