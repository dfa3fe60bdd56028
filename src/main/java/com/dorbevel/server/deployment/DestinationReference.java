/*
 * Models a message-destination reference: it parses the standard descriptor element, takes a
 * location from the vendor mapping, and writes both forms. It extends the resource-environment
 * reference, reusing its name, type, description, location and injection-target handling, and adds
 * usage and link. The public setters fire property-change events carrying the old and the new
 * value.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DestinationReference
  extends ResourceEnvironmentReference
  implements XMLizable, Serializable
{
  protected String      usage;
  protected String      link;


  public DestinationReference()
  {
  }

  public DestinationReference(String name, String type, String usage, String link) 
    throws InstantiationException 
  {
    super(name, type);
    this.usage = usage;
    this.link 	= link;
  }

  /**
   * Everything is set by parseXML, which throws if the name, type or usage child is missing.
   */
  public DestinationReference(Node xmlNode) throws InstantiationException {
    parseXML(xmlNode);
  }

  /**
   * Comment and ID children are skipped, and a child not named here is accepted only if
   * parseInjectionTarget takes it, else the parse fails. Link is optional. For example, an element
   * with a name and a type but no usage throws after the loop.
   */
  public void parseXML(Node xmlNode) throws InstantiationException {

    NodeList nodes = xmlNode.getChildNodes();
    if (nodes != null) {
      for(int i=0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        String nodeName = node.getNodeName();
        if (! XMLUtils.isCommentOrID(nodeName)) {
          String value = XMLUtils.getStringValue(node);
          if (nodeName.equals("message-destination-ref-name"))
            setName(value);
          else if (nodeName.equals("description"))
            setDescription(value);
          else if (nodeName.equals("message-destination-type")) {
          	setType(value);
          } else if (nodeName.equals("message-destination-usage")) {
          	usage = value;
          } else if (nodeName.equals("message-destination-link")) {
              link = value;
		  } else if (nodeName.equals("mapped-name")) {
		      // An absent or empty mapped-name leaves location unchanged.
		      if ((value != null) && (value.length() > 0))
		          setLocation(value);
		  } else if (! parseInjectionTarget(node))
			throw new InstantiationException("Unknown message-destination-ref tag: "+nodeName);
        }
      }
    }
    
    // The required-field checks run after the loop, so the order of the children does not matter.
    if (getName() == null)
    	throw new InstantiationException("message-destination-ref tag with missing message-destination-ref-name subtag");
    if (getType() == null)
    	throw new InstantiationException("message-destination-ref tag with missing message-destination-type subtag");
    if (usage == null)
    	throw new InstantiationException("message-destination-ref tag with missing message-destination-usage subtag");
  }

  public String getLocation() {
    return location;
  }
  
  public String getUsage() {
  	return usage;
  }
  
  public String getLink() {
  	return link;
  }
  
  /**
   * Fires a change event, whereas parseOrionXML sets the field directly and fires none.
   */
  public void setLocation( String location )
  {
    String oldLocation = this.location;
    this.location = location;
    firePropertyChangeEvent( "location", oldLocation, location );

  }
  
  public void setUsage( String usage )
  {
    String oldUsage = this.usage;
    this.usage = usage;
    firePropertyChangeEvent( "usage", oldUsage, usage );

  }
  
  public void setLink( String link )
  {
    String oldLink = this.link;
    this.link = link;
    firePropertyChangeEvent( "link", oldLink, link );

  }
  
  public void writeXML(PrintWriter p, String indent) {

    p.println(indent + "<message-destination-ref>");
    
    if (getDescription() != null) {
    	p.println(indent
		  + "\t<description>"
		  + XMLUtils.encode(getDescription())
		  + "</description>");
    }
    
    if (getName() != null) {
    	p.println(indent
		  + "\t<message-destination-ref-name>"
		  + XMLUtils.encode(getName())
		  + "</message-destination-ref-name>");
    }
    else {
    	// Keeps the output well formed even if the name was never set.
    	p.println(indent
		  + "\t<message-destination-ref-name>unnamed</message-destination-ref-name>");
    }
    
    if (getType() != null) {
      p.println(indent
                + "\t<message-destination-type>"
                + XMLUtils.encode(getType())
                + "</message-destination-type>");
    }
    else {
      p.println(indent
                + "\t<message-destination-type>javax.sql.DataSource</message-destination-type>");
    }

    if (usage != null) {
    	p.println(indent
		  + "\t<message-destination-usage>"
		  + XMLUtils.encode(usage)
		  + "</message-destination-usage>");
    }
    
    if (link != null) {
    	p.println(indent
		  + "\t<message-destination-link>"
		  + XMLUtils.encode(link)
		  + "</message-destination-link>");
    }
    
    // Mapped name and injection targets are written by inherited helpers at the child indentation.
    writeMappedName(p, indent + "\t", location);
    writeInjectableXML(p, indent + "\t");

    p.println(indent + "</message-destination-ref>");
  }

  public void parseOrionXML(Node xmlNode)
    throws InstantiationException
  {
    // Assigns the field directly, replacing any location set from mapped-name, and fires no event.
    location = XMLUtils.getNodeAttribute(xmlNode, "location");
  }

  public void writeOrionXML(PrintWriter out, String indent)
  {
    // Self-closing element: the location attribute appears only when location is non-null.
    out.print(indent + "<message-destination-ref-mapping name=\"" 
	      + XMLUtils.encode(getName()) +"\"");
    if (location != null)
      out.print(" location=\""+XMLUtils.encode(location)+"\"");
    out.println(" />");
  }

  /**
   * Multi-line dump for diagnostics; a null field prints as "null", as StringBuffer.append does
   * for a null String.
   */
  public String toString() {
    StringBuffer text = new StringBuffer();

    text.append( "message-destination-ref      : " );
    text.append( "\n" );
    text.append("  name      : ");
    text.append(getName());
    text.append("\n");
    text.append("  type      : ");
    text.append(getType());
    text.append("\n");
    text.append("  usage      : ");
    text.append(getUsage());
    text.append("\n");
    text.append("  link      : ");
    text.append(getLink());
    text.append("\n");

    return text.toString();
  }
}
