/*
 * Resolves a field name to its type descriptor and its value accessor.
 */
package com.dorbevel.server.jms.filter;

public interface MessageFormat {
	FormatField lookupField(String name);
	FieldAccess getFieldAccess(String name) throws NoSuchFieldException, UnsupportedFieldException;
}
