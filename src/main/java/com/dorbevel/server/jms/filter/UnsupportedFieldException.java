/*
 * Query error naming a field that cannot be used in a query; the name stays available to
 * subclasses and to this package.
 */
package com.dorbevel.server.jms.filter;

class UnsupportedFieldException extends GeneralException
{
    protected String fieldName;

    public UnsupportedFieldException(String fieldName)
    {
        super(fieldName + " cannot be used in a query");
        this.fieldName = fieldName;
    }
}
