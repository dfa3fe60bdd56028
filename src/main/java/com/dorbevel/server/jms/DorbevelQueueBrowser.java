package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/**
 * DorbevelQueueBrowser is an implementation of the QueueBrowser interface for
 * the Dorbevel JMS engine. It is a MessageBrowser that operates on
 * a <code>Queue</code> destination. It can also have a message selector.
 *
 */
public final class DorbevelQueueBrowser 
  extends DorbevelMessageBrowser
  implements QueueBrowser
{
  // constructors
  DorbevelQueueBrowser(DorbevelSession sess, Queue q, String selector) throws JMSException
  {
    // The destination passed up is always a Queue.
    super(sess, q, null, selector);
  }
  
  // api
  public synchronized Queue getQueue() throws JMSException {
    // The cast holds because this constructor accepts only a Queue.
    return (Queue)getDestination("getQueue");
  }
}
