/*
 * Non-XA topic session that creates publishers and subscribers bound to itself, passing domain
 * value 1 to DorbevelSession together with the caller's transacted and ackMode choices. Each
 * creation method holds the session lock for the duration of the constructor call and releases it
 * in finally.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class DorbevelTopicSession extends DorbevelSession implements TopicSession {
    DorbevelTopicSession(DorbevelConnection conn, boolean transacted, int ackMode)
        throws JMSException {
		super(conn, transacted, ackMode, false, 1);
    }

    public synchronized TopicPublisher createPublisher(Topic topic)
        throws JMSException {
	lock("createPublisher");
	try {
	    return new DorbevelTopicPublisher(this, topic);
	} finally {
	    unlock();
	}
    }

    public synchronized TopicSubscriber createSubscriber(Topic topic)
        throws JMSException {
	// Delegates with no selector and noLocal false, so no message filtering and no suppression of
	// this connection's own publications.
	return createSubscriber(topic, null, false);
    }

    public synchronized TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
        throws JMSException {
	lock("createSubscriber");
	try {
	    // The name argument is always null here, so subscribers from this method never carry a
	    // name.
	    return new DorbevelTopicSubscriber(this, topic, null, selector, noLocal);
	} finally {
	    unlock();
	}
    }
}
