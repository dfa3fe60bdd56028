package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/** 
 *  Reads the value of a field from a message.
 **/
public interface FieldAccess {
    /**
     * Throws NoSuchFieldException when the message lacks the field. Callers treat that as null.
     */
    Object getValue(Message m) throws NoSuchFieldException;
}
