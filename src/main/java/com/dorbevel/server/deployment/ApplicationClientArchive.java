/*
 * Holds the deployment configuration of an application client: it reads fragments of the standard
 * descriptor and of the vendor descriptor, and writes both back out as XML. Environment entries
 * and the EJB, service, resource, resource-environment and message-destination references live in
 * a config delegate that is built with this object. This class passes add, remove and lookup calls
 * to that delegate and keeps only the icon, mail sessions and callback handler itself. The vendor
 * *-mapping fragments look up entries by name that the standard parse has already added, so the
 * standard descriptor must be read first for any mapping to take effect.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.naming.memory.MapContext;
import com.dorbevel.server.J2EEComponent;
import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.server.ejb.deployment.EJBReferenceContainer;
import com.dorbevel.xml.XMLUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;

import oracle.j2ee.deployment.DeploymentMessages;
import oracle.j2ee.ws.server.deployment.ServiceReferenceContainer;
import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;
import oracle.oc4j.configuration.J2EEContextConfigDelegate;
import oracle.oc4j.configuration.J2EEContextDescriptor;

import org.w3c.dom.Node;

public class ApplicationClientArchive 
  extends J2EEComponent
  implements ResourceReferenceContainer,
             EnvironmentEntryContainer,
             EJBReferenceContainer,
             ServiceReferenceContainer,
             J2EEContextDescriptor
{
  /**
   * Built with this object, so it can act on the archive; every reference collection lives here,
   * not in this class.
   */
  private J2EEContextConfigDelegate m_configDelegate = new J2EEContextConfigDelegate(this);
  private IconDescriptor    icon;
  /**
   * Both constructors replace the null with an empty list. setMailSessions can put null back:
   * writeOrionXML skips a null list, but addMailSession needs a non-null one.
   */
  private List              mailSessions            = null;
  private String            callbackHandler;
  
  /**
   * Without a naming context given, names are bound in a new in-memory MapContext.
   */
  public ApplicationClientArchive(String name) {
    this(name, new MapContext());
  }

  public ApplicationClientArchive(String name, Context context) {
    setName(name);
    setContext(context);
    this.mailSessions  = new ArrayList();
  }

  public void setMailSessions(List _mailSessions) {
    this.mailSessions  = _mailSessions;
  }
  
  /**
   * Only warns; the unmatched mapping is dropped and parsing goes on.
   */
  private void logNameNotFound(String tagName, String entryName)
  {
    DeploymentMessages.warningApplicationConfigHasNoMatchingEntry(tagName, entryName);
  }

  /**
   * Each *-mapping branch reads the name attribute, finds the existing entry of that kind and lets
   * it parse the rest of the fragment. A fragment with no name attribute is silently ignored. A
   * name with no match only logs a warning: env-entry-mapping name="x" with no entry x declared
   * gives a warning, not an exception. Tags not handled here go to the superclass.
   */
  public void parseDeploymentMainNode(Node fragment) throws InstantiationException
  {
    String fragmenttagname = fragment.getNodeName();

    if (fragmenttagname.equals("env-entry-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        EnvironmentEntry entry = getEnvironmentEntry(name);
        if (entry != null) {
          entry.parseOrionXML(fragment);
        }
        else  
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("ejb-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        EJBReference reference = getEJBReference(name);
        if (reference != null) {
          reference.parseOrionXML(fragment);
        }
        else
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("service-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        ServiceReferenceDescriptor reference = getServiceReference(name);
        if (reference != null) {
          reference.parseOrionXML(fragment);
        }
        else
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("resource-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        ResourceReference reference = getResourceReference(name);
        if (reference != null) {
          reference.parseOrionXML(fragment);
        }
        else
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("resource-env-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        ResourceEnvironmentReference reference = getResourceEnvironmentReference(name);
        if (reference != null) {
          reference.parseOrionXML(fragment);
        }
        else
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("message-destination-ref-mapping")) {
      String name = XMLUtils.getNodeAttribute(fragment, "name");
      if (name != null) {
        DestinationReference reference = getDestinationReference(name);
        if (reference != null) {
          reference.parseOrionXML(fragment);
        }
        else
          logNameNotFound(fragmenttagname, name);      
      }
    }
    else if (fragmenttagname.equals("mail-session")) {
      // Each mail-session fragment adds a new element, and duplicates are not merged.
      addMailSession(new MailSessionInfo(fragment));
    }    
    else
      super.parseDeploymentMainNode(fragment);
  }

  /**
   * Synchronized on this archive, the same lock getServiceReference takes.
   */
  public synchronized void addMailSession(MailSessionInfo mailSessinInfo) {
    mailSessions.add(mailSessinInfo);
  }

  /**
   * Persistence references fail the whole parse. Every other tag is offered to the delegate first,
   * and icon and callback-handler are handled here only when the delegate returns false; a second
   * icon replaces the first.
   */
  public void parseMainNode(Node fragment) throws InstantiationException
  {
    String fragmenttagname = fragment.getNodeName();
    if (fragmenttagname.equals("persistence-unit-ref"))
      throw new InstantiationException("<persistence-unit-ref> not supported for application clients.");
    else if (fragmenttagname.equals("persistence-context-ref"))
      throw new InstantiationException("<persistence-context-ref> not supported for application clients.");
    else if (! m_configDelegate.parseNode(fragment))
      if (fragmenttagname.equals("icon"))
        icon = new IconDescriptor(fragment);
      else if (fragmenttagname.equals("callback-handler"))
          setCallbackHandler(XMLUtils.getStringValue(fragment));
      else
        super.parseMainNode(fragment);
  }

  /**
   * The match ignores case and accepts both the standard and the vendor root element names.
   */
  protected void verifyDocumentType(String name) throws InstantiationException
  { 
    if (!(name.equalsIgnoreCase("application-client") || name.equalsIgnoreCase("orion-application-client")))
      throw new InstantiationException("Document-type of application-client expected");
  }

  /**
   * This method and the add, remove and get methods after it forward to the delegate; this class
   * keeps no copy of those collections.
   */
  public void addEnvironmentEntry(EnvironmentEntry envEntry) {
    m_configDelegate.addEnvironmentEntry(envEntry);
  }
  
  public void removeEnvironmentEntry(int idx) {
    m_configDelegate.removeEnvironmentEntry(idx);
  }
  
  public void addEJBReference(EJBReference ref) {
    m_configDelegate.addEJBReference(ref);
  }

  public void removeEJBReference(EJBReference ref) {
    m_configDelegate.removeEJBReference(ref);
  }

  public void addServiceReference(ServiceReferenceDescriptor sdesc) {
    m_configDelegate.addServiceReference(sdesc);
  }
  
  public void removeServiceReference(ServiceReferenceDescriptor sdesc) {
    m_configDelegate.removeServiceReference(sdesc);
  }
  
  public synchronized ServiceReferenceDescriptor getServiceReference(String name)
  {
    return m_configDelegate.getServiceReference(name);
  }
  
  public void addResourceReference(ResourceReference ref) {
    m_configDelegate.addResourceReference(ref);
  }

  public void addResourceEnvironmentReference(ResourceEnvironmentReference ref) {
    m_configDelegate.addResourceEnvironmentReference(ref);
  }

  public void addDestinationReference(DestinationReference ref) {
    m_configDelegate.addDestinationReference(ref);
  }

  public void removeResourceReference(ResourceReference ref) {
    m_configDelegate.removeResourceReference(ref);
  }

  public void removeResourceEnvironmentReference(ResourceEnvironmentReference ref) {
    m_configDelegate.removeResourceEnvironmentReference(ref);
  }

  public void removeDestinationReference(DestinationReference ref) {
    m_configDelegate.removeDestinationReference(ref);
  }

  public List getResourceReferences() {
    return m_configDelegate.getResourceReferences();
  }

  public List getResourceEnvironmentReferences() {
    return m_configDelegate.getResourceEnvironmentReferences();
  }

  public List getDestinationReferences() {
    return m_configDelegate.getDestinationReferences();
  }

  public List getEJBReferences() {
    return m_configDelegate.getEJBReferences();
  }

  public List getServiceReferences() {
    return m_configDelegate.getServiceReferences();
  }

  public List getEnvironmentEntries() {
    return m_configDelegate.getEnvironmentEntries();
  }
  
  /**
   * Returns the field itself, so changes a caller makes show up in what writeOrionXML writes.
   */
  public List getMailSessions() {
    return this.mailSessions;
  }

  public J2EEContextConfigDelegate getConfigDelegate() {
      return m_configDelegate;
  }

  /**
   * Always empty, which agrees with parseMainNode rejecting persistence references for clients.
   */
  public List getPersistenceUnitReferences() {
    return java.util.Collections.EMPTY_LIST;
  }

  public List getPersistenceContextReferences() {
    return java.util.Collections.EMPTY_LIST;
  }

  /**
   * Writes the XML prolog and doctype, then the body at no indentation.
   */
  protected void writeConfig(PrintWriter destination) throws IOException
  { 
    destination.println("<?xml version=\"1.0\"?>");  
    destination.println( "<!DOCTYPE application-client PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN\" \"http://java.sun.com/dtd/application-client_1_3.dtd\">" );

    destination.println();
    writeXML(destination, "");
  }

  
  /**
   * A missing display name is written as "Unnamed". Children come out in a fixed order:
   * description, icon, environment entries, resource, resource-env and destination references, EJB
   * references, service references, callback handler.
   */
  public void writeXML(PrintWriter destination, String indent) throws IOException {
    destination.println(indent + "<application-client>");
    if (getDisplayName() != null) {
      destination.println(indent + "\t<display-name>" + XMLUtils.encode(getDisplayName()) + "</display-name>");
    }
    else {
      destination.println(indent + "\t<display-name>Unnamed</display-name>");
    }
    if (getDescription() != null) {
      destination.println(indent + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");
    }
    if (icon != null) {
      icon.writeXML(destination, indent + "\t");
    }

    XMLUtils.writeAll(getEnvironmentEntries(), destination, indent + "\t");
    XMLUtils.writeAll(getResourceReferences(), destination, indent + "\t");
    XMLUtils.writeAll(getResourceEnvironmentReferences(), destination, indent + "\t");
    XMLUtils.writeAll(getDestinationReferences(), destination, indent + "\t");
    List colls = getEJBReferences();
    if (colls != null) {
      // Sorts the list the getter returned, so its elements must be mutually Comparable or sort
      // throws ClassCastException.
      Collections.sort(colls);
      XMLUtils.writeAll(colls, destination, indent + "\t");
    }
    List srefs = getServiceReferences();
    if (!srefs.isEmpty())
    {
      Collections.sort(srefs);
      XMLUtils.writeAll(srefs, destination, "\t");        
    }    
    if (callbackHandler != null) {
      destination.println(indent + "\t<callback-handler>" + XMLUtils.encode(callbackHandler) + "</callback-handler>");
    }
    
    destination.println(indent + "</application-client>");
  }
  

  /**
   * Unlike writeConfig there is no doctype; the schema location and version are carried as
   * attributes on the root element.
   */
  protected void writeOrionConfig(PrintWriter destination) throws IOException
  {
    destination.println("<?xml version=\"1.0\"?>");
    destination.println();
    writeOrionXML(destination, "");
  }

  
  public void writeOrionXML(PrintWriter dest, String indent) throws IOException { 
    dest.println(indent + "<orion-application-client "
                 + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                 + " xsi:noNamespaceSchemaLocation=\"http://xmlns.oracle.com/oracleas/schema/orion-application-client-10_0.xsd\" "
                 + " schema-major-version=\"10\" schema-minor-version=\"0\" "
                 + " >");

    // Only entries that have a runtime value are written; the rest have nothing to map.
    List entries = getEnvironmentEntries();
    for(int fi = 0; fi < entries.size(); fi++) {
      EnvironmentEntry ee = (EnvironmentEntry)entries.get(fi);
      if (ee.hasRuntimeValue()) {
        ee.writeOrionXML(dest, indent + "\t");
      }
    }

    List ejbrefs = getEJBReferences();
    if (!ejbrefs.isEmpty())
      for(int i = 0; i < ejbrefs.size();i++) {
        EJBReference ejbref = (EJBReference)ejbrefs.get(i);
        ejbref.writeOrionXML(dest, indent + "\t");
      }    

    List srefs = getServiceReferences();
    if (!srefs.isEmpty())
      for(int i = 0; i < srefs.size();i++) {
          ServiceReferenceDescriptor sref = (ServiceReferenceDescriptor)srefs.get(i);
          sref.writeOrionXML(dest, indent + "\t");
      }    
      
    List resrefs = getResourceReferences();
    if (!resrefs.isEmpty())
      for(Iterator it = resrefs.iterator();it.hasNext();)
        ((ResourceReference)it.next()).writeOrionXML(dest, indent + "\t");

    List resenvrefs = getResourceEnvironmentReferences();
    if (!resenvrefs.isEmpty())
      for(Iterator it = resenvrefs.iterator();it.hasNext();)
        ((ResourceEnvironmentReference)it.next()).writeOrionXML(dest, indent + "\t");

    List destrefs = getDestinationReferences();
    if (!destrefs.isEmpty())
      for(Iterator it = destrefs.iterator();it.hasNext();)
        ((DestinationReference)it.next()).writeOrionXML(dest, indent + "\t");        
    
    // Mail sessions use their own writeXML; a null list writes none.
    if(mailSessions!=null) {
      for(Iterator it=mailSessions.iterator();it.hasNext();) {
          ((MailSessionInfo)it.next()).writeXML(dest,indent+"\t");
      }
    }    
    dest.println(indent + "</orion-application-client>");
  }

  
  /**
   * With no name set, the fixed label "Generic Client-jar" is returned.
   */
  public String getName() {
    String name = super.getName();
    if (name != null)
      return name;
    else
      return "Generic Client-jar";
  }


  private EJBReference getEJBReference(String ref)
  {
    return m_configDelegate.getEJBReference(ref);
  }

  private ResourceReference getResourceReference(String ref) {
      return m_configDelegate.getResourceReference(ref);
  }
  
  private ResourceEnvironmentReference getResourceEnvironmentReference(String ref) {
      return m_configDelegate.getResourceEnvironmentReference(ref);
  }
  
  private DestinationReference getDestinationReference(String ref) {
      return m_configDelegate.getDestinationReference(ref);
  }  

  protected String getDefaultDeploymentSubname() {
    return "META-INF";
  }  

  /**
   * The standard descriptor path includes the META-INF directory, while
   * getDeploymentDescriptorPath gives a bare file name.
   */
  protected String getAssemblyDescriptorPath() {
    return "META-INF/application-client.xml";
  }

  public String getDeploymentDescriptorPath() {
    return "orion-application-client.xml";
  }


  private EnvironmentEntry getEnvironmentEntry(String name)
  {
      return m_configDelegate.getEnvironmentEntry(name);
  }

  public String getCallbackHandler() { return callbackHandler; }
  /**
   * Private, so only parseMainNode sets the handler, from the callback-handler element text.
   */
  private void setCallbackHandler(String handler) { this.callbackHandler = handler; }
}
