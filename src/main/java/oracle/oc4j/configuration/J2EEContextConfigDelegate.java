/*
 * Keeps a component's naming-environment entries in separate lists, one per kind, each in the
 * order entries were added. parseNode turns elements of the standard descriptor into entries. When
 * an entry of the same name already exists, parseNode puts the declared one in its place and moves
 * the existing entry's injection targets onto it. The add, get and remove methods work directly on
 * the same lists. Lookups by name scan a list from the front. The getters hand out the lists
 * themselves, so callers see and make changes in place.
 */
package oracle.oc4j.configuration;

import com.dorbevel.server.deployment.DestinationReference;
import com.dorbevel.server.deployment.EnvironmentEntry;
import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.server.deployment.InjectionTarget;
import com.dorbevel.server.deployment.ResourceEnvironmentReference;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.server.ejb.deployment.PersistenceContextReference;
import com.dorbevel.server.ejb.deployment.PersistenceUnitReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;

import org.w3c.dom.Node;

/**
 * The store of a component's naming environment: env entries, EJB refs, service refs, resource
 * refs, resource-env refs, message-destination refs and persistence refs, kept in declaration
 * order for the descriptor that owns it. parseNode builds the entries from the standard
 * descriptor's elements; the annotation parser adds and finds them by name.
 */
public class J2EEContextConfigDelegate
{
  private List m_environmentEntries = new ArrayList();
  /**
   * Holds both ejb-ref and ejb-local-ref entries; parseNode passes false for the first and true
   * for the second.
   */
  private List m_ejbReferences = new ArrayList();
  private List m_serviceReferences = new ArrayList();
  private List m_resourceReferences = new ArrayList();
  private List m_resourceEnvironmentReferences = new ArrayList();
  private List m_destinationReferences = new ArrayList();
  /**
   * The persistence lists are filled only through their add methods, because parseNode has no
   * branch for them.
   */
  private List m_persistenceContextReferences = new ArrayList();
  private List m_persistenceUnitReferences = new ArrayList();

  public J2EEContextConfigDelegate(J2EEContextDescriptor descriptor)
  {
  }

  /**
   * Builds the entry for an env-entry, ejb-ref, ejb-local-ref, resource-ref, resource-env-ref,
   * message-destination-ref or service-ref element and adds it. Returns false, adding nothing, for
   * any other element.
   */
  public boolean parseNode(Node node) throws InstantiationException
  {
    String tagName = node.getNodeName();
    InjectableReference reference;
    List references;

    // Each branch picks both the new entry and the list it belongs in, so the merge below works
    // the same for every kind.
    if (tagName.equals("env-entry"))
    { reference = new EnvironmentEntry(node); references = m_environmentEntries; }
    else if (tagName.equals("ejb-ref"))
    { reference = new EJBReference(node, false); references = m_ejbReferences; }
    else if (tagName.equals("ejb-local-ref"))
    { reference = new EJBReference(node, true); references = m_ejbReferences; }
    else if (tagName.equals("resource-ref"))
    { reference = new ResourceReference(node); references = m_resourceReferences; }
    else if (tagName.equals("resource-env-ref"))
    { reference = new ResourceEnvironmentReference(node); references = m_resourceEnvironmentReferences; }
    else if (tagName.equals("message-destination-ref"))
    { reference = new DestinationReference(node); references = m_destinationReferences; }
    else if (tagName.equals("service-ref"))
    {
      // Built empty and then filled by parseXML, which throws when service-ref-name or
      // service-interface is missing, so a bad element adds nothing.
      reference = new ServiceReferenceDescriptor();
      ((ServiceReferenceDescriptor) reference).parseXML(node);
      references = m_serviceReferences;
    }
    else
      return false;

    // The main class's annotations are read before the descriptor: a reference they made under
    // this name gives way to the declared one, which takes over its injection targets.
    InjectableReference annotated = find(references, reference.getName());
    // Example: an annotation made resource-ref "jdbc/ds" with one target field. The descriptor's
    // "jdbc/ds" then takes that entry's index, and the target is copied onto it.
    if (annotated == null)
      references.add(reference);
    else
    {
      // Copied targets are added after the ones the declared element listed itself.
      for (Iterator it = annotated.getInjectionTargets().iterator(); it.hasNext();)
        reference.addInjectionTarget((InjectionTarget) it.next());
      // Replacing in place keeps the entry at its first position, so declaration order survives
      // the merge.
      references.set(references.indexOf(annotated), reference);
    }
    return true;
  }

  /** The entry of that name in the list, or null. */
  private static InjectableReference find(List references, String name)
  {
    // A linear scan; when a name appears twice, which add methods allow, the earliest entry wins.
    for (Iterator it = references.iterator(); it.hasNext();)
    {
      InjectableReference reference = (InjectableReference) it.next();
      // name must be non-null; entries with a null name are passed over instead of throwing.
      if (name.equals(reference.getName()))
        return reference;
    }
    return null;
  }

  public void addEnvironmentEntry(EnvironmentEntry entry)
  {
    // Appends with no check for the name, so a duplicate is kept but hidden from
    // getEnvironmentEntry behind the earlier entry.
    m_environmentEntries.add(entry);
  }

  public EnvironmentEntry getEnvironmentEntry(String name)
  {
    return (EnvironmentEntry) find(m_environmentEntries, name);
  }

  public void removeEnvironmentEntry(int index)
  {
    // Removes by position, unlike the other remove methods, which remove by object; an index
    // outside the list throws IndexOutOfBoundsException.
    m_environmentEntries.remove(index);
  }

  public List getEnvironmentEntries()
  {
    // The live list, not a copy, so changes a caller makes go straight into this store.
    return m_environmentEntries;
  }

  public void addEJBReference(EJBReference reference)
  {
    m_ejbReferences.add(reference);
  }

  public EJBReference getEJBReference(String name)
  {
    return (EJBReference) find(m_ejbReferences, name);
  }

  public void removeEJBReference(EJBReference reference)
  {
    // List.remove by object drops the first element that equals() matches, and does nothing when
    // none matches.
    m_ejbReferences.remove(reference);
  }

  public List getEJBReferences()
  {
    return m_ejbReferences;
  }

  public void addServiceReference(ServiceReferenceDescriptor reference)
  {
    m_serviceReferences.add(reference);
  }

  public ServiceReferenceDescriptor getServiceReference(String name)
  {
    return (ServiceReferenceDescriptor) find(m_serviceReferences, name);
  }

  public void removeServiceReference(ServiceReferenceDescriptor reference)
  {
    // Removes the first equal entry only, so a duplicate added under the same name stays.
    m_serviceReferences.remove(reference);
  }

  public List getServiceReferences()
  {
    return m_serviceReferences;
  }

  public void addResourceReference(ResourceReference reference)
  {
    m_resourceReferences.add(reference);
  }

  public ResourceReference getResourceReference(String name)
  {
    return (ResourceReference) find(m_resourceReferences, name);
  }

  public void removeResourceReference(ResourceReference reference)
  {
    m_resourceReferences.remove(reference);
  }

  public List getResourceReferences()
  {
    return m_resourceReferences;
  }

  public void addResourceEnvironmentReference(ResourceEnvironmentReference reference)
  {
    m_resourceEnvironmentReferences.add(reference);
  }

  public ResourceEnvironmentReference getResourceEnvironmentReference(String name)
  {
    return (ResourceEnvironmentReference) find(m_resourceEnvironmentReferences, name);
  }

  public void removeResourceEnvironmentReference(ResourceEnvironmentReference reference)
  {
    m_resourceEnvironmentReferences.remove(reference);
  }

  public List getResourceEnvironmentReferences()
  {
    return m_resourceEnvironmentReferences;
  }

  public void addDestinationReference(DestinationReference reference)
  {
    m_destinationReferences.add(reference);
  }

  public DestinationReference getDestinationReference(String name)
  {
    return (DestinationReference) find(m_destinationReferences, name);
  }

  public void removeDestinationReference(DestinationReference reference)
  {
    m_destinationReferences.remove(reference);
  }

  public List getDestinationReferences()
  {
    return m_destinationReferences;
  }

  public void addPersistenceContextReference(PersistenceContextReference reference)
  {
    m_persistenceContextReferences.add(reference);
  }

  public PersistenceContextReference getPersistenceContextReference(String name)
  {
    // Found only among entries added by addPersistenceContextReference.
    return (PersistenceContextReference) find(m_persistenceContextReferences, name);
  }

  public void addPersistenceUnitReference(PersistenceUnitReference reference)
  {
    m_persistenceUnitReferences.add(reference);
  }

  public PersistenceUnitReference getPersistenceUnitReference(String name)
  {
    // Found only among entries added by addPersistenceUnitReference.
    return (PersistenceUnitReference) find(m_persistenceUnitReferences, name);
  }
}
