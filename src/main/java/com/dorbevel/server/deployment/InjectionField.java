/*
 * Injects a value by setting a field through reflection. The field is either given directly, which
 * records its names and makes it accessible, or found by initialize from the stored class and
 * field names through the base class's loader. inject needs a resolved field.
 */
package com.dorbevel.server.deployment;

import java.lang.reflect.Field;

public class InjectionField extends InjectionTarget
{
	private Field field;

	public InjectionField(String targetClass, String targetName, String resourceType)
	{
		super(targetClass, targetName, resourceType);
	}

	public InjectionField(Field field)
	{
		super(field.getDeclaringClass().getName(), field.getName(), field.getType().getName());
		this.field = field;
		this.field.setAccessible(true);
	}

	public void initialize(Class baseClass) throws InstantiationException
	{
		// A field already declared by the base class is kept, avoiding a second lookup.
		if (field != null && field.getDeclaringClass() == baseClass)
		{
			return;
		}

		try
		{
			// getDeclaredField only sees fields declared on the named class itself, not inherited
			// ones.
			field = baseClass.getClassLoader().loadClass(getTargetClass()).getDeclaredField(getTargetName());
			field.setAccessible(true);
		}
		catch (SecurityException e)
		{
			throw new InstantiationException(
				"Error loading field '"
					+ getTargetName()
					+ "' from class '"
					+ getTargetClass()
					+ "' due to SecurityException");
		}
		catch (NoSuchFieldException e)
		{
			throw new InstantiationException(
				"Error loading field '"
					+ getTargetName()
					+ "' from class '"
					+ getTargetClass()
					+ "' due to NoSuchFieldException");
		}
		catch (ClassNotFoundException e)
		{
			throw new InstantiationException(
				"Error loading class '" + getTargetClass() + "' due to ClassNotFoundException");
		}
	}

	public void inject(Object target, Object value) throws Exception
	{
		// Fails if neither the Field constructor nor initialize has set the field.
		this.field.set(target, value);
	}

}
