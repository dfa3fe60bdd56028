package oracle.j2ee.ws.server.deployment;

import java.util.List;

/**
 * Owner of web service references (service-ref), found by their reference name.
 */
public interface ServiceReferenceContainer
{
  public void addServiceReference(ServiceReferenceDescriptor reference);

  public void removeServiceReference(ServiceReferenceDescriptor reference);

  public ServiceReferenceDescriptor getServiceReference(String name);

  public List getServiceReferences();
}
