/*
 * Adapts the generic message producer to the QueueSender interface; every call synchronizes on the
 * sender, and the queue-typed send overloads pass straight through to the producer's send.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public final class DorbevelQueueSender
extends DorbevelMessageProducer
implements QueueSender
{

    DorbevelQueueSender(DorbevelSession sess, Queue q)
        throws JMSException
    {
        super(sess, q, 0);
    }

    synchronized public Queue getQueue()
        throws JMSException
    { 
        // Unlike the receiver's getQueue, this one goes through the lock/unlock pair, which is
        // named after the operation; the finally block releases the lock even when getDestination
        // throws.
        lock("getQueue");
        try {
            return (Queue)getDestination();
        } finally {
            unlock();
        }
    }

    synchronized public void send(Queue q,
                                  Message msg)
        throws JMSException
    { 
        super.send(q, msg);
    }

    synchronized public void send(Queue q,
                                  Message msg,
                                  int deliveryMode,
                                  int priority,
                                  long ttl)
        throws JMSException
    { 
        super.send(q, msg, deliveryMode, priority, ttl);
    }

}
