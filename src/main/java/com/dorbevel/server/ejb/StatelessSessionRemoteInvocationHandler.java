/*
 * Invocation handler for a stateless session. A fresh object is a new bean made by the no-arg
 * create of the home found by binding path, and a lost connection is retried once against such a
 * bean.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.DorbevelRemote;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.util.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;

public class StatelessSessionRemoteInvocationHandler extends EJBHomeRemoteInvocationHandler {
	public StatelessSessionRemoteInvocationHandler(RMIClientConnection connection, RMIContext context, String bindingPath) {
		super(connection, context, bindingPath);
	}

	protected DorbevelRemote getFreshObject() throws Throwable {
		EJBHome home = (EJBHome)super.getFreshObject();

		// A null home yields null without calling create.
		if(home == null)
			return null;

		try {
			// A home without a public no-arg create, or one that cannot be called, becomes an
			// EJBException carrying the cause; create's own exception is unwrapped and rethrown as
			// is.
			Method create = home.getClass().getMethod("create", ClassUtils.CLASS_NOARGS);
			return (DorbevelRemote)create.invoke(home);
		} catch(NoSuchMethodException noSuchMethodException) {
			throw (EJBException)new EJBException("Invalid EJBHome", noSuchMethodException).initCause(noSuchMethodException);
		} catch(IllegalAccessException illegalAccessException) {
			throw (EJBException)new EJBException("Invalid EJBHome", illegalAccessException).initCause(illegalAccessException);
		} catch(InvocationTargetException invocationTargetException) {
			throw invocationTargetException.getTargetException();
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return super.invoke(proxy, method, args);
		} catch(RMIConnectionException rmiConnectionException) {
			// The retry runs once against a newly created bean; a second connection failure
			// propagates.
			return super.invoke(getFreshObject(), method, args);
		}
	}
}
