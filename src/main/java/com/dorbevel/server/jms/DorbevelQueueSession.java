/*
 * Session variant that creates point-to-point endpoints: receivers and senders for a given queue
 * are built while the session lock is held, and a finally block releases the lock whatever the
 * constructor does.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class DorbevelQueueSession
extends DorbevelSession
implements QueueSession
{

    DorbevelQueueSession(DorbevelConnection conn,
                         boolean transacted,
                         int ackMode)
        throws JMSException
    {
        super(conn, transacted, ackMode, false, 0);
    }

    final synchronized public QueueReceiver createReceiver(Queue q)
        throws JMSException
    { 
        // A receiver without a selector is the same as passing a null selector to the two-argument
        // form.
        return createReceiver(q, null);
    }

    final synchronized public QueueReceiver createReceiver(Queue q,
                                                           String selector)
        throws JMSException
    { 
        lock("createReceiver");
        try {
            return new DorbevelQueueReceiver(this, q, selector);
        } finally {
            unlock();
        }
    }

    final synchronized public QueueSender createSender(Queue q)
        throws JMSException
    { 
        lock("createSender");
        try {
            return new DorbevelQueueSender(this, q);
        } finally { 
            unlock();
        }
    }

}
