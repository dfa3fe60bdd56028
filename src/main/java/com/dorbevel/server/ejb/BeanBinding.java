/*
 * Resolves JNDI references into EJB instances and builds the references that lead back here.
 * createBinding makes a Reference whose factory is BeanBinding, so looking it up runs
 * getObjectInstance. That method turns the location into a home binding through LookupFactory,
 * resolves it with NamingManager, and calls the home's no-arg create if the result is not already
 * a bean. Remote-server settings go from EJBReference into the reference and then into the home
 * binding.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.ejb.deployment.EJBReference;
import com.oracle.naming.LookupFactory;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;

public class BeanBinding implements ObjectFactory {

	/**
	 * Requires ref to be a Reference with a location address; otherwise a ClassCastException or
	 * NamingException is thrown.
	 */
	public Object getObjectInstance(Object ref, Name name, Context ctx, Hashtable env) throws Exception {
		Reference reference = (Reference)ref;
		RefAddr locationRA = reference.get("location");
		if(locationRA == null)
			throw new NamingException("No location found in reference "+ref);
		Reference homeBinding = LookupFactory.createBinding((ejbHomeClass == null) ? (ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass, (String)locationRA.getContent());
		RefAddr remoteServerRA = reference.get("remote-server-ref");
		// The two extra addresses are copied only when remote-server-ref reads true, ignoring
		// case; any other value resolves the home without them.
		if((remoteServerRA != null) && ("true".equalsIgnoreCase((String)remoteServerRA.getContent()))) {
			homeBinding.add(reference.get("remote-server-ref"));
			homeBinding.add(reference.get("jndi-properties-file"));
		}
		Object homeRef = NamingManager.getObjectInstance(homeBinding, name, ctx, env);
		// A home was returned rather than a bean, so create the bean through it
		if(!((homeRef instanceof EJBObject) || (homeRef instanceof EJBLocalObject))) {
			// A null parameter array counts as empty, so the home needs a public no-arg create, or
			// NoSuchMethodException propagates.
			Method create = homeRef.getClass().getMethod("create", (Class[])null);
			return create.invoke(homeRef, (Object[])null);
		} else
			return homeRef;
	}

	public static Reference createBinding(String location, EJBReference ejbRef) {
		// Names EJBObject as the reference class and BeanBinding as its factory.
		Reference reference = new Reference(((ejbObjectClass == null) ? (ejbObjectClass = classForName("javax.ejb.EJBObject")) : ejbObjectClass).getName(), new StringRefAddr("location", location), ((beanBindingClass == null) ? (beanBindingClass = classForName("com.dorbevel.server.ejb.BeanBinding")) : beanBindingClass).getName(), null);
		reference.add(new StringRefAddr("CachePolicy", "NEVER"));
		if((ejbRef != null) && (ejbRef.isRemoteServerRef())) {
			reference.add(new StringRefAddr("remote-server-ref", "true"));
			reference.add(new StringRefAddr("jndi-properties-file", ejbRef.getJndiPropertiesFile()));
		}
		return reference;
	}

	public static Reference createHomeBinding(Class classToBind, String location, EJBReference ejbRef) {
		Reference reference = LookupFactory.createBinding(classToBind, location);
		if((ejbRef != null) && (ejbRef.isRemoteServerRef())) {
			reference.add(new StringRefAddr("remote-server-ref", "true"));
			reference.add(new StringRefAddr("jndi-properties-file", ejbRef.getJndiPropertiesFile()));
		}
		return reference;
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so callers
	 * need not handle a checked exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException classNotFoundException) {
			NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
			noClassDefFoundError.initCause(classNotFoundException);
			throw noClassDefFoundError;
		}
	}

	/**
	 * Filled by the ternaries above on first use; null until then.
	 */
	static Class ejbHomeClass;
	static Class ejbObjectClass;
	static Class beanBindingClass;
}
