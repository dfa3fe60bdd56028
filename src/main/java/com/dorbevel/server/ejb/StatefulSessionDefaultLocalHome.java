/*
 * Local home whose single added method creates a session with no arguments.
 */
package com.dorbevel.server.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface StatefulSessionDefaultLocalHome extends EJBLocalHome {
	Object create() throws CreateException;
}
