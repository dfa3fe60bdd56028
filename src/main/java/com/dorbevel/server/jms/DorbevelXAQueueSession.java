/*
 * XA session that also acts as a QueueSession: it passes domain value 0 to DorbevelXASession and
 * creates DorbevelQueueReceiver and DorbevelQueueSender objects bound to itself. Receiver and
 * sender creation hold the session lock in try/finally, and getQueueSession returns this same
 * object after a brief lock and unlock.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.XAQueueSession;

public final class DorbevelXAQueueSession extends DorbevelXASession implements QueueSession, XAQueueSession {
    DorbevelXAQueueSession(DorbevelConnection conn) throws JMSException {
		super(conn, 0);
    }

    public final synchronized QueueReceiver createReceiver(Queue queue)
        throws JMSException {
	// A null selector means the receiver is created without message filtering.
	return createReceiver(queue, null);
    }

    public final synchronized QueueReceiver createReceiver(Queue queue, String selector)
        throws JMSException {
        lock("createReceiver");
        try {
            return new DorbevelQueueReceiver(this, queue, selector);
        } finally {
            unlock();
        }
    }

    public final synchronized QueueSender createSender(Queue queue)
        throws JMSException {
        lock("createSender");
        try {
            return new DorbevelQueueSender(this, queue);
        } finally {
            unlock();
        }
    }


    public synchronized QueueSession getQueueSession()
	throws JMSException {
	// The QueueSession handed out is this XA session itself, so both views share all state.
	lock("getQueueSession");
	DorbevelXAQueueSession sess = this;
	unlock();
	return sess;
    }
}
