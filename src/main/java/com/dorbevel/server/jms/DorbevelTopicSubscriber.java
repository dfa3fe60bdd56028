/*
 * Topic view of DorbevelMessageConsumer: the constructor passes domain value 1, and getNoLocal and
 * getTopic expose the base consumer's stored noLocal flag and destination.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public final class DorbevelTopicSubscriber
    extends DorbevelMessageConsumer
    implements TopicSubscriber {

    DorbevelTopicSubscriber(DorbevelSession sess, Topic topic, String name, String selector, boolean noLocal)
        throws JMSException {
		super(sess, topic, name, selector, noLocal, 1);
    }

    public synchronized boolean getNoLocal()
	throws JMSException {
	return isNoLocal();
    }

    public synchronized Topic getTopic()
	throws JMSException {
	// The constructor's destination parameter is typed Topic, which is what this cast relies on.
	return (Topic)getDestination();
    }
}
