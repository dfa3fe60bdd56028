package oracle.oc4j.configuration;

import java.util.List;

/**
 * A component descriptor that declares a java:comp/env naming environment: its display name and
 * the lists of env entries and references J2EEContext binds.
 */
public interface J2EEContextDescriptor
{
  /**
   * This interface has no persistence-reference lists; only the kinds listed here are reached
   * through it.
   */
  public String getDisplayName();

  public List getEnvironmentEntries();

  public List getEJBReferences();

  public List getServiceReferences();

  public List getResourceReferences();

  public List getResourceEnvironmentReferences();

  public List getDestinationReferences();
}
