/*
 * Holds the injection targets of a deployment reference and the class name of the referenced type.
 * Subclasses hand each child tag to parseInjectionTarget while parsing. Each parsed
 * injection-target becomes an InjectionXML that only knows names until initializeInjection
 * resolves it against the component class to a setter or field. inject must therefore come after
 * initializeInjection; it pushes one value into every target. The same targets are written back
 * out as XML by writeInjectableXML.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.util.ClassUtils;
import com.dorbevel.xml.XMLUtils;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class InjectableReference extends AbstractDescribable
{
	private static final long serialVersionUID = 8872137436895388044L;

	public static final String INJECTION_TARGET_TAG = "injection-target";

	public static final String INJECTION_TARGET_NAME_TAG = "injection-target-name";
	public static final String INJECTION_TARGET_CLASS_TAG = "injection-target-class";

	/**
	 * Targets in the order they were added; transient, so they are not serialized with the
	 * reference.
	 */
	private transient List injectionTargets = new ArrayList();

	/**
	 * Name of the referenced type; EnvironmentEntry keeps its env-entry-type here through
	 * setReferenceClass.
	 */
	private String targetClass;

	public InjectableReference()
	{
	}

	public InjectableReference(String name)
	{
		super(name);
	}
	
	public InjectableReference(String name, String type)
	{
		super(name);
		this.targetClass = type;
	}

	public InjectableReference(String name, String displayName, String description)
	{
		super(name, displayName, description);
	}

	/**
	 * Returns true only when the node is an injection-target and has been consumed, so a caller
	 * can treat false as an unknown tag.
	 */
	protected boolean parseInjectionTarget(Node node) throws InstantiationException
	{
		String name = node.getNodeName();
		if (INJECTION_TARGET_TAG.equals(name))
		{
			String targetName = XMLUtils.getSubnodeValue(node, INJECTION_TARGET_NAME_TAG);
			if (targetName == null)
				throw new InstantiationException(
					"Missing <" + INJECTION_TARGET_NAME_TAG + "> element from <" + INJECTION_TARGET_TAG + ">");
			// May be null; InjectionXML.initialize then falls back to the component class.
			String targetCls = XMLUtils.getSubnodeValue(node, INJECTION_TARGET_CLASS_TAG);
			// The resource type is read now, so it is null if the type tag comes after this tag;
			// initializeInjection fills it in later.
			addInjectionTarget(new InjectionXML(targetCls, targetName, getReferenceClass()));
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getReferenceClass()
	{
		return targetClass;
	}
	
	public void setReferenceClass(String type)
	{
		targetClass = type;
	}
	
	public void writeInjectableXML(PrintWriter out, String indention)
	{
		for (Iterator iter = injectionTargets.iterator(); iter.hasNext();)
		{
			InjectionTarget target = (InjectionTarget) iter.next();
			out.println(indention + "<" + INJECTION_TARGET_TAG + ">");
			writeAroundTag(out, indention + "\t", INJECTION_TARGET_NAME_TAG, target.getTargetName());
			writeAroundTag(out, indention + "\t", INJECTION_TARGET_CLASS_TAG, target.getTargetClass());
			out.println(indention + "</" + INJECTION_TARGET_TAG + ">");
		}
	}

	/**
	 * The value goes out as given, without XML encoding, and a null value prints as the text null.
	 */
	protected static void writeAroundTag(
		PrintWriter out,
		String indentation,
		String tagName,
		String value)
	{
		out.println(indentation + "<" + tagName + ">" + value + "</" + tagName + ">");
	}

	public void addInjectionTarget(InjectionTarget target)
	{
		injectionTargets.add(target);
	}

	/**
	 * Calls each target in list order; InjectionXML targets fail unless initializeInjection has
	 * run first.
	 */
	public void inject(Object target, Object value) throws Exception
	{
		for (Iterator iter = injectionTargets.iterator(); iter.hasNext();)
		{
			InjectionTarget it = (InjectionTarget) iter.next();
			it.inject(target, value);
		}
	}

	/**
	 * Gives targets without a resource type this reference's class, then resolves each against the
	 * component class, stopping at the first failure.
	 */
	public void initializeInjection(Class componentClass) throws InstantiationException
	{
		for (Iterator iter = injectionTargets.iterator(); iter.hasNext();)
		{
			InjectionTarget target = (InjectionTarget) iter.next();
			if (target.getResourceType() == null) {
				target.setResourceType(getReferenceClass());
			}
			target.initialize(componentClass);
		}
	}

	public boolean hasInjectionTarget()
	{
		return !injectionTargets.isEmpty();
	}

	/**
	 * Target read from XML that, once initialized, delegates to an InjectionMethod or an
	 * InjectionField.
	 */
	public class InjectionXML extends InjectionTarget
	{
		private InjectionTarget injectTarget;

		private InjectionXML(String targetClass, String targetName, String resourceType)
		{
			super(targetClass, targetName, resourceType);
		}

		public void initialize(Class componentClass) throws InstantiationException
		{
			Class c;

			// An injection-target without a class means the component class itself, and its name
			// is stored back.
			if (getTargetClass() == null)
			{
				c = componentClass;
				// from the javaee specification:
				// if the injection-target-class is not specified, the name of the class in which
				// injection is performed is inferred from the context in which the injection-target
				// is defined.
				setTargetClass(componentClass.getName());
			}
			else
			{
				try
				{
					c = componentClass.getClassLoader().loadClass(getTargetClass());
				}
				catch (ClassNotFoundException e)
				{
					throw new InstantiationException(
						"Error loading class '"
							+ getTargetClass()
							+ "' due to ClassNotFoundException");
				}
			}

			// Builds the setter name from the target name, e.g. dataSource becomes setDataSource;
			// an empty target name throws here.
			String setterMethod =
				"set"
					+ String.valueOf(getTargetName().charAt(0)).toUpperCase()
					+ getTargetName().substring(1);

			Class resourceClass = null;
			try
			{
				// The resource type is loaded through the loader of the target class, not the
				// component class.
				resourceClass = c.getClassLoader().loadClass(getResourceType());
			}
			catch (ClassNotFoundException e)
			{
				throw new InstantiationException(
					"Error loading method parameter '"
						+ getResourceType()
						+ "' due to ClassNotFoundException");
			}

			// A matching setter is preferred; the field is only searched when no setter is found.
			Method method = ClassUtils.getInjectableMethod(c, setterMethod, resourceClass);

			if (method != null)
			{
				this.injectTarget = new InjectionMethod(method);
			}
			else // Check for Field
			{
				try
				{
					Field field = ClassUtils.getField(c, getTargetName(), getResourceType());
					if (field != null)
					{
						this.injectTarget = new InjectionField(field);
					}
				}
				catch (ClassNotFoundException e)
				{
					InstantiationException ie =
						new InstantiationException(
							"Error loading java.lang.reflect.Field"
								+ "[name="
								+ getTargetName()
								+ ", type="
								+ getResourceType()
								+ " from "
								+ c.getName());
					ie.initCause(e);
					throw ie;
				}
			}
			// Neither a setter nor a field matched, so initialization fails rather than leaving
			// inject with nothing to call.
			if (this.injectTarget == null)
			{
				throw new InstantiationException(
					"Injection target error: setter method '"
						+ setterMethod
						+ "' or field '"
						+ getTargetName()
						+ "' of type '"
						+ getResourceType()
						+ "' is not found from class '"
						+ c.getName()
						+ "'");
			}
		}

		public void inject(Object target, Object value) throws Exception
		{
			this.injectTarget.inject(target, value);
		}
	}

	/**
	 * @return the injectionTargets
	 */
	public List getInjectionTargets()
	{
		// Returns the live list, so changes by the caller affect this reference.
		return injectionTargets;
	}

	protected void writeMappedName(PrintWriter out, String indention, String mappedName)
	{
		// Writes mapped-name only when it is non-empty, one tab deeper than the given indent.
		if (mappedName != null && mappedName.length() > 0)
			writeAroundTag(out, indention + "\t", "mapped-name", mappedName);
	}
}
