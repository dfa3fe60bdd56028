/*
 * Reads a message's JMS message ID, turning a JMSException into null so that a failed read counts
 * as an absent value.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.JMSException;
import javax.jms.Message;

final class MessageID_fa implements FieldAccess {

	public Object getValue(Message m) {
		try {
			return m.getJMSMessageID();
		} catch (JMSException ex) {
			return null;
		}
	}

}
