package oracle.oc4j.admin.management.shared;

import com.dorbevel.server.deployment.ResourceReference;

import java.io.Serializable;
import java.util.Properties;

/**
 * The resource-ref-mapping of one resource reference as management tools see it: a copy of its
 * location and of its lookup-context, taken when the mapping is made.
 */
public class WebModuleResourceRefMapping implements Serializable
{
  private String name;
  private String location;
  private WebModuleLookupContext lookupContext;

  public WebModuleResourceRefMapping(ResourceReference reference)
  {
    name = reference.getName();
    location = reference.getLocation();
    Properties attributes = reference.getContextAttributes();
    // Null or empty attributes give no lookup-context, so getWebModuleLookupContext returns null
    // and toString leaves out the lookup-context line.
    if ((attributes != null) && !attributes.isEmpty())
      lookupContext = new WebModuleLookupContext(attributes);
  }

  public String getLocation()
  {
    return location;
  }

  /**
   * null when the reference has no lookup-context.
   */
  public WebModuleLookupContext getWebModuleLookupContext()
  {
    return lookupContext;
  }

  public String toString()
  {
    return "resource-ref-mapping: " + name + "\n  location: " + location + "\n"
      + (lookupContext == null ? "" : lookupContext.toString());
  }
}
