/*
 * Gives a message producer the topic-publisher interface. Each publish overload passes its
 * arguments unchanged to the matching send overload of the base producer, and getTopic returns the
 * producer's destination as a Topic. Every public method synchronizes on the publisher, so at most
 * one publish or getTopic call runs at a time on an instance.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

/**
 * Topic-typed view of a message producer: publishing is sending, to the publisher's topic or to
 * one given with each call.
 */
public final class DorbevelTopicPublisher
extends DorbevelMessageProducer
implements TopicPublisher
{

    DorbevelTopicPublisher(DorbevelSession sess, Topic topic)
        throws JMSException
    {
        super(sess, topic, 1);
    }

    synchronized public Topic getTopic()
        throws JMSException
    {
        lock("getTopic");
        try {
            // The cast holds because the constructor passes a Topic to the base class as its
            // destination.
            return (Topic)getDestination();
        } finally {
            // This is in finally, so the lock taken above is released even when getDestination
            // throws.
            unlock();
        }
    }

    synchronized public void publish(Message msg)
        throws JMSException
    {
        send(msg);
    }

    synchronized public void publish(Message msg,
                                     int deliveryMode,
                                     int priority,
                                     long ttl)
        throws JMSException
    {
        send(msg, deliveryMode, priority, ttl);
    }

    synchronized public void publish(Topic t,
                                     Message msg)
        throws JMSException
    {
        send(t, msg);
    }

    synchronized public void publish(Topic t,
                                     Message msg,
                                     int deliveryMode,
                                     int priority,
                                     long ttl)
        throws JMSException
    {
        send(t, msg, deliveryMode, priority, ttl);
    }

}
