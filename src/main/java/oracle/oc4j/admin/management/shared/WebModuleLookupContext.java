package oracle.oc4j.admin.management.shared;

import java.io.Serializable;
import java.util.Properties;

/**
 * The lookup-context of a resource-ref-mapping as management tools see it: the location to look
 * up and the attributes of the InitialContext that looks it up.
 */
public class WebModuleLookupContext implements Serializable
{
  private String location;
  private Properties contextAttributes;

  /**
   * attributes may hold the location under "context-location", as ResourceReference keeps it; it
   * is taken out of the attributes and becomes the location.
   */
  public WebModuleLookupContext(Properties attributes)
  {
    // Copied, so removing context-location leaves the caller's Properties untouched. putAll takes
    // only the table's own entries, not the defaults of attributes.
    contextAttributes = new Properties();
    contextAttributes.putAll(attributes);
    // null when there is no context-location entry; a non-String value there throws
    // ClassCastException.
    location = (String) contextAttributes.remove("context-location");
  }

  public String getLocation()
  {
    return location;
  }

  public Properties getContextAttributes()
  {
    return contextAttributes;
  }

  public String toString()
  {
    return "  lookup-context: " + location + " " + contextAttributes + "\n";
  }
}
