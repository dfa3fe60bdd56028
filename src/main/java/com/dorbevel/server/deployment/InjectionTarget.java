package com.dorbevel.server.deployment;

/**
 * Target of a @Resource injection: a setter method or a field, given by the name of its class,
 * its own name and the type of the injected resource.
 */
public abstract class InjectionTarget {
	
	protected String targetClass;
	protected String targetName;
	protected String resourceType;
	
	public InjectionTarget(String targetClass, String targetName, String resourceType) {
		this.targetClass = targetClass;
		this.targetName = targetName;
		this.resourceType = resourceType;
	}

	/**
	 * initialize must be called before inject, because subclasses resolve their reflective member
	 * there.
	 */
	public abstract void initialize(Class baseClass) throws InstantiationException;
	public abstract void inject(Object target, Object value) throws Exception;
	
	public String getTargetClass() {
		return targetClass;
	}
	
	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public String getTargetName() {
		return targetName;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	public String getDefaultRefName() {
		// Class "a.B" and name "timeout" give "a.B/timeout".
		return targetClass + "/" + targetName;
	}
}
