package oracle.oc4j.admin.management.callbackinterfaces;

/**
 * A mail-session resource as management tools see it: it hands back its own mail-session XML
 * element, as written to the server-specific descriptor.
 */
public interface JavaMailResourceCallBackIf
{
  /**
   * The element is returned as text, ready to be written to the descriptor.
   */
  public String getXMLDescriptor();
}
