/*
 * Holds a persistence-unit-ref: a named reference whose class is fixed to the EntityManagerFactory
 * type, plus the persistence unit it names. parseXML accepts description, ref name, unit name and
 * injection-target tags, rejects any other tag, and requires a non-empty name after reading all
 * children; writeXML writes the same tags back through writeTag followed by the inherited
 * injection data.
 */
package com.dorbevel.server.ejb.deployment;

import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersistenceUnitReference extends InjectableReference implements XMLizable, Serializable
{
  public static final String PERSISTENCE_UNIT_CLASS_NAME = "javax.persistence.EntityManagerFactory";
  
  public static final String PERSISTENCE_UNIT_REF_TAG = "persistence-unit-ref";
  private static final String DESCRIPTION_TAG = "description";
  public static final String PERSISTENCE_UNIT_REF_NAME_TAG = "persistence-unit-ref-name";
  private static final String PERSISTENCE_UNIT_NAME_TAG = "persistence-unit-name";
  /**
   * Empty until set; since writeTag skips only null, an unset unit name is still written as an
   * empty persistence-unit-name tag.
   */
  private String unitName = "";
  
  public PersistenceUnitReference(String name) {
    super(name);
    
    setReferenceClass(PERSISTENCE_UNIT_CLASS_NAME);
  }
  
  /**
   * The reference class is set before parsing because this path does not pass through the name
   * constructor.
   */
  public PersistenceUnitReference(Node node) throws InstantiationException {
    setReferenceClass(PERSISTENCE_UNIT_CLASS_NAME);
    
    parseXML(node);
  }
  
  public String getUnitName() {
    return this.unitName;
  }
  
  public void setUnitName(String name) {
    this.unitName = name;
  }

  
  public void parseXML(Node parent)
    throws InstantiationException
  {
    NodeList nodeList = parent.getChildNodes();
    if (nodeList != null)
    {
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        Node node = nodeList.item(i);
        String name = node.getNodeName();
        // Children whose node name XMLUtils.isCommentOrID accepts are skipped; any other tag must
        // match one below or be an injection target.
        if (XMLUtils.isCommentOrID(name))
        {
          continue;
        }
        
        String value = XMLUtils.getStringValue(node);
        if (name.equals("persistence-unit-ref-name"))
        {
          setName(value);
          continue;
        }
        if (name.equals("description"))
        {
          setDescription(value);
          continue;
        }
        if (name.equals("persistence-unit-name"))
        {
          setUnitName(value);
          continue;
        }
        // Only when the inherited injection-target parser returns false is the tag reported as
        // unknown.
        if (parseInjectionTarget(node)) {
          continue;
        }
        throw new InstantiationException("Unknown <" + PERSISTENCE_UNIT_REF_TAG + "> subtag: " + name);
      } 
    }
    
    // Checked after the loop, so the name tag may appear anywhere among the children; an empty
    // name counts as missing.
    if (getName() == null || getName().equals(""))
    {
      throw new InstantiationException("<" + PERSISTENCE_UNIT_REF_TAG + "> tag with missing <" + PERSISTENCE_UNIT_REF_NAME_TAG + "> subtag");
    }
  }

  
  public void writeXML(PrintWriter out, String indentation) {
    out.println(indentation + "<" + PERSISTENCE_UNIT_REF_TAG + ">");
    
    writeTag(DESCRIPTION_TAG, getDescription(), out, indentation);
    writeTag(PERSISTENCE_UNIT_REF_NAME_TAG, getName(), out, indentation);
    writeTag(PERSISTENCE_UNIT_NAME_TAG, getUnitName(), out, indentation);
    
    writeInjectableXML(out, indentation + "\t");
    out.println(indentation + "</" + PERSISTENCE_UNIT_REF_TAG + ">");
  }

  
  /**
   * Null values are skipped; others are XML-encoded and written one tab deeper than the enclosing
   * element.
   */
  protected void writeTag(String tagName, String tagValue, PrintWriter out, String indentation) {
    if (tagValue != null) {
      out.println(indentation + "\t<" + tagName + ">" + XMLUtils.encode(tagValue) + "</" + tagName + ">");
    }
  }

  
  public String toString() {
    return "PersistenceUnit: " + getUnitName();
  }
}
