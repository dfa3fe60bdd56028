/*
 * Injects a value by calling a one-argument setter through reflection. The method is either given
 * directly, which records its class, name and parameter type, or found by initialize from the
 * stored class name, the target name turned into a set-prefixed name, and the resource type as
 * parameter. inject then invokes it with the value.
 */
package com.dorbevel.server.deployment;

import java.lang.reflect.Method;

/**
 * A @javax.annotation.Resource-backed setter method for
 * dependency injection.
 */
public class InjectionMethod extends InjectionTarget
{

	private Method method;
	
	public InjectionMethod(String targetClass, String targetName, String resourceType)
	{
		super(targetClass, targetName, resourceType);
	}

	public InjectionMethod(Method method) throws InstantiationException
	{
		// Takes the first parameter type, so the method must declare at least one parameter.
		this(method.getDeclaringClass().getName(), getPropertyName(method), method.getParameterTypes()[0].getName());
		this.method = method;
		this.method.setAccessible(true);
	}
	
	private static String getPropertyName(Method method)
	{
		// Only the first character is lowercased; the rest of the method name is kept.
		return String.valueOf(method.getName().charAt(0)).toLowerCase() + method.getName().substring(1);
	}

	public void initialize(Class baseClass) throws InstantiationException
	{
		// A method already declared by the base class is reused without another lookup.
		if (method != null &&
				method.getDeclaringClass() == baseClass)
			return;
		
		Class resourceClass = null;
		try
		{
			// The parameter class must resolve through the base class's loader or initialization
			// fails.
			resourceClass = com.dorbevel.util.ClassUtils.findClass(getResourceType(), baseClass.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new InstantiationException(
				"Error loading method parameter '"
					+ getResourceType()
					+ "' due to ClassNotFoundException");
		}

		// e.g. target name timeout gives setTimeout.
		String methodName = "set" + String.valueOf(getTargetName().charAt(0)).toUpperCase() 
		+ getTargetName().substring(1);
		try
		{
			// getDeclaredMethod needs an exact parameter-type match and finds only methods
			// declared on that class.
			method =
				baseClass.getClassLoader().loadClass(getTargetClass()).getDeclaredMethod(
					methodName,
					resourceClass);
			method.setAccessible(true);
		}
		catch (SecurityException e)
		{
			throw new InstantiationException(
				"Error loading method '"
					+ methodName
					+ "' from class '"
					+ getTargetClass()
					+ "' due to SecurityException");
		}
		catch (NoSuchMethodException e)
		{
			throw new InstantiationException(
				"Error loading method '"
					+ methodName
					+ "' from class '"
					+ getTargetClass()
					+ "' due to NoSuchMethodException");
		}
		catch (ClassNotFoundException e)
		{
			throw new InstantiationException(
				"Error loading class '" + targetClass + "' due to ClassNotFoundException");
		}
	}

	public void inject(Object target, Object value) throws Exception
	{		
		// Passes the value as the single argument; fails if the method was never resolved.
		this.method.invoke(target, value);
	}
}
