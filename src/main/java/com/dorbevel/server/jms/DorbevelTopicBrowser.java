/*
 * Message browser bound to a topic, built with a name and a selector, that returns its destination
 * as a Topic without checking whether it is open.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

public final class DorbevelTopicBrowser
extends DorbevelMessageBrowser
implements JMSDomain
{

    DorbevelTopicBrowser(DorbevelSession sess,
                         Topic t,
                         String name,
                         String selector)
        throws JMSException
    { super(sess, t, name, selector); }

    synchronized public Topic getTopic()
        throws JMSException
    {
        // MUST NOT check for open status.
        return (Topic)getDestination("getTopic");
    }

}
