/*
 * Wraps a message consumer so it can be handed out as a point-to-point QueueReceiver bound to one
 * queue and an optional selector.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public final class DorbevelQueueReceiver
extends DorbevelMessageConsumer
implements QueueReceiver
{

    DorbevelQueueReceiver(DorbevelSession sess,
                          Queue q,
                          String selector)
        throws JMSException
    {
        super(sess, q, null, selector, false, 0);
    }

    /**
     * The cast holds because the constructor always passes a Queue as the destination.
     */
    synchronized public Queue getQueue()
        throws JMSException
    {
        // MUST NOT check for open status.
        return (Queue)getDestination();
    }

}
