/*
 * Holds a persistence-context-ref: a named reference whose class is fixed to the EntityManager
 * type, plus a persistence unit name, a TRANSACTION or EXTENDED context type and optional string
 * properties. The Node constructor sets the reference class, then parseXML reads each child tag,
 * normalises the context type and collects persistence-property pairs, rejecting unknown tags and
 * a missing name. writeXML emits description, ref name and unit name through writeTag, then the
 * inherited injection data.
 */
package com.dorbevel.server.ejb.deployment;

import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersistenceContextReference extends InjectableReference implements XMLizable, Serializable
{
  public static final String PERSISTENCE_CTX_CLASS_NAME = "javax.persistence.EntityManager";
  
  public static final String TRANSACTION = "TRANSACTION";
  public static final String EXTENDED = "EXTENDED";
  public static final String PERSISTENCE_CTX_REF_TAG = "persistence-context-ref";
  private static final String DESCRIPTION_TAG = "description";
  public static final String PERSISTENCE_CTX_REF_NAME_TAG = "persistence-context-ref-name";
  private static final String PERSISTENCE_UNIT_NAME_TAG = "persistence-unit-name";
  private static final String PERSISTENCE_CTX_TYPE_TAG = "persistence-context-type";
  private static final String PERSISTENCE_PROPERTY_TAG = "persistence-property";
  private static final String PROPERTY_NAME_TAG = "name";
  private static final String PROPERTY_VALUE_TAG = "value";
  /**
   * Empty until set; since writeTag skips only null, an unset unit name is still written as an
   * empty persistence-unit-name tag.
   */
  private String unitName = "";
  
  private String unitType = TRANSACTION;
  
  /**
   * Created by the first addProperty call and null until then.
   */
  private Map properties;
  
  public PersistenceContextReference(String name) {
    super(name);
    
    setReferenceClass(PERSISTENCE_CTX_CLASS_NAME);
  }
  
  /**
   * The reference class is set before parsing because this path does not pass through the name
   * constructor.
   */
  public PersistenceContextReference(Node node) throws InstantiationException {
    setReferenceClass(PERSISTENCE_CTX_CLASS_NAME);
    
    parseXML(node);
  }
  
  public String getUnitName() {
    return this.unitName;
  }
  
  public void setUnitName(String name) {
    this.unitName = name;
  }
  
  public String getUnitType() {
    return this.unitType;
  }
  
  public void setUnitType(String unitType) {
    this.unitType = unitType;
  }
  
  /**
   * With no property added, returns Collections.EMPTY_MAP, which cannot be modified, instead of
   * null.
   */
  public Map getProperties() {
    if (this.properties == null) {
      return Collections.EMPTY_MAP;
    }
    return this.properties;
  }
  
  /**
   * A repeated key replaces the earlier value.
   */
  public void addProperty(String key, String value) {
    if (this.properties == null) {
      this.properties = new HashMap();
    }
    this.properties.put(key, value);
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
        if (XMLUtils.isCommentOrID(name))
        {
          continue;
        }
        
        // The text value is read for every child before dispatch, including tags that do not use
        // it.
        String value = XMLUtils.getStringValue(node);
        if (name.equals("persistence-context-ref-name"))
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
        
        if (name.equals("persistence-context-type")) {
          // Matching ignores case but the stored value is always the constant, so "extended" is
          // kept as EXTENDED; any other value fails.
          if (value.equalsIgnoreCase(TRANSACTION)) {
            setUnitType(TRANSACTION);
            continue;
          } 
          if (value.equalsIgnoreCase(EXTENDED)) {
            setUnitType(EXTENDED);
            continue;
          } 
          throw new InstantiationException("Unknown <" + PERSISTENCE_CTX_TYPE_TAG + "> value: " + value);
        } 
        
        if (name.equals("persistence-property")) {
          // Name and value come from the nested name and value subtags, so a second property with
          // the same name overwrites the first.
          addProperty(XMLUtils.getSubnodeValue(node, "name"), XMLUtils.getSubnodeValue(node, "value"));
          continue;
        }
        // Tags not handled above are offered to the inherited injection-target parser; only when
        // it returns false is the tag reported as unknown.
        if (parseInjectionTarget(node)) {
          continue;
        }
        throw new InstantiationException("Unknown <" + PERSISTENCE_CTX_REF_TAG + "> subtag: " + name);
      } 
    }
    
    // Checked after the loop, so the name tag may appear anywhere among the children; an empty
    // name counts as missing.
    if (getName() == null || getName().equals(""))
    {
      throw new InstantiationException("<" + PERSISTENCE_CTX_REF_TAG + "> tag with missing <" + PERSISTENCE_CTX_REF_NAME_TAG + "> subtag");
    }
  }

  
  public void writeXML(PrintWriter out, String indentation) {
    out.println(indentation + "<" + PERSISTENCE_CTX_REF_TAG + ">");
    
    writeTag(DESCRIPTION_TAG, getDescription(), out, indentation);
    writeTag(PERSISTENCE_CTX_REF_NAME_TAG, getName(), out, indentation);
    writeTag(PERSISTENCE_UNIT_NAME_TAG, getUnitName(), out, indentation);
    
    writeInjectableXML(out, indentation + "\t");
    out.println(indentation + "</" + PERSISTENCE_CTX_REF_TAG + ">");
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
