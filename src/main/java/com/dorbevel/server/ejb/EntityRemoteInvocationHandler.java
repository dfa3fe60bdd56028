/*
 * Invocation handler for an entity bean. When it needs a fresh object, it resolves the home by
 * binding path and finds the entity again with its stored primary key; hashCode follows that key.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.DorbevelRemote;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.util.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;

public class EntityRemoteInvocationHandler extends EJBHomeRemoteInvocationHandler {
	public EntityRemoteInvocationHandler(RMIClientConnection connection, RMIContext context, String bindingPath, Object primaryKey) {
		super(connection, context, bindingPath);

		this.primaryKey = primaryKey;
	}

	protected DorbevelRemote getFreshObject() throws Throwable {
		EJBHome home = (EJBHome)super.getFreshObject();

		// A null home yields null without trying any finder.
		if(home == null)
			return null;

		try {
			/* We cannot assume that the primary key
			   is for the upper homes primary key type.
			   create a findByPrimaryKey call out of the given primary key
			   to perform some kind of narrowing */
			Method[] methods = home.getClass().getMethods();
			// Invokes the first public one-parameter findByPrimaryKey whose parameter type accepts
			// the key's class, after both go through ClassUtils.getNonPrimitiveType; getMethods
			// gives no fixed order among several matches.
			for(int ii = 0;ii < methods.length;ii++)
				if(methods[ii].getName().equals("findByPrimaryKey") && (methods[ii].getParameterTypes().length == 1)) {
					if(ClassUtils.getNonPrimitiveType(methods[ii].getParameterTypes()[0]).isAssignableFrom(ClassUtils.getNonPrimitiveType(this.primaryKey.getClass())))
						return (DorbevelRemote)methods[ii].invoke(home, new Object[] { this.primaryKey });
				}

			// Reached when no finder accepts the key's type.
			throw new EJBException("Invalid EJBHome");
		} catch(IllegalAccessException illegalAccessException) {
			throw (EJBException)new EJBException("Invalid EJBHome", illegalAccessException).initCause(illegalAccessException);
		} catch(InvocationTargetException invocationTargetException) {
			// Rethrows the finder's own exception rather than the reflective wrapper.
			throw invocationTargetException.getTargetException();
		}
	}

	public int hashCode() {
		return (this.primaryKey == null) ? 0 : this.primaryKey.hashCode();
	}

	protected Object primaryKey;
}
