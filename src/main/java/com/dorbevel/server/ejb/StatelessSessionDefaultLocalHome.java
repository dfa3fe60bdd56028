/*
 * Local home declaring just a no-arg create that returns a plain Object.
 */
package com.dorbevel.server.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface StatelessSessionDefaultLocalHome extends EJBLocalHome {
	Object create() throws CreateException;
}
