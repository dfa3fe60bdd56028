/*
 * XA session that also serves as a TopicSession, passing domain value 1 to DorbevelXASession and
 * creating DorbevelTopicPublisher and DorbevelTopicSubscriber objects bound to itself. Publisher
 * and subscriber creation hold the session lock in try/finally, and getTopicSession returns this
 * object after a lock and unlock.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XATopicSession;

public final class DorbevelXATopicSession extends DorbevelXASession implements TopicSession, XATopicSession {
    DorbevelXATopicSession(DorbevelConnection conn) throws JMSException {
		super(conn, 1);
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
	// No selector and noLocal false, the same defaults DorbevelTopicSession uses.
	return createSubscriber(topic, null, false);
    }

    public synchronized TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
        throws JMSException {
	lock("createSubscriber");
	try {
	    // Passes a null subscriber name, as the non-XA topic session does.
	    return new DorbevelTopicSubscriber(this, topic, null, selector, noLocal);
	} finally {
	    unlock();
	}
    }

    public synchronized TopicSession getTopicSession()
        throws JMSException {
	lock("getTopicSession");
	// The TopicSession handed out is this XA session itself, so both views share all state.
	DorbevelXATopicSession sess = this;
	unlock();
	return sess;
    }
}
