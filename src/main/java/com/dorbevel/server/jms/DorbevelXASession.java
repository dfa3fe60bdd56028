/*
 * Base XA session: it always constructs DorbevelSession as transacted with AUTO_ACKNOWLEDGE and
 * the xa flag set, with the domain value chosen by the caller. The class also implements
 * XAResource, so getXAResource and getSession both hand back this same object.
 */
package com.dorbevel.server.jms;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;

public class DorbevelXASession extends DorbevelSession implements XASession, XAResource {
    DorbevelXASession(DorbevelConnection conn, int domain) throws JMSException {
		super(conn, true, Session.AUTO_ACKNOWLEDGE, true /* xa */, domain);
    }

    public final synchronized Session getSession()
	throws JMSException {
	lock("getSession");
	DorbevelXASession sess = this;
	unlock();
	return sess;
    }

    public final synchronized XAResource getXAResource() {
	return this;
    }
}
