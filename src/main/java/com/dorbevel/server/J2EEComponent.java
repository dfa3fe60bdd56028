package com.dorbevel.server;

import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The base of a deployable component's model (an application client, for one): its name,
 * display name and description, and the reading of its descriptors. init parses a descriptor with
 * the JDK's DOM and hands each element under the root to parseMainNode (the standard descriptor) or
 * parseDeploymentMainNode (the server-specific one), which subclasses extend for their own elements.
 */
public abstract class J2EEComponent extends AbstractDescribable
{
  /**
   * Creates an empty component. Names and descriptions are filled in by init.
   */
  public J2EEComponent()
  {
  }

  /**
   * Does nothing at this level. Subclasses that need the naming context override it.
   */
  public void setContext(Context context)
  {
  }

  /**
   * Reads len bytes at offset of data as a descriptor: the standard one, or the server-specific
   * one when deployment is true. The root element is checked by verifyDocumentType. No DTD or
   * other external entity is fetched: a DOCTYPE is read as written and not validated.
   */
  public void init(byte[] data, int offset, int len, boolean deployment)
    throws InstantiationException, IOException, SAXException
  {
    Document document;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(false);
      // A parser that lacks this feature throws ParserConfigurationException, which is reported as
      // InstantiationException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Every entity resolves to empty input, so even an external entity the feature above does
      // not cover is never fetched.
      builder.setEntityResolver(new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });
      // Only the len bytes from offset are parsed. SAXException and IOException pass straight to
      // the caller.
      document = builder.parse(new ByteArrayInputStream(data, offset, len));
    }
    catch (ParserConfigurationException e)
    {
      // Keeps the parser error as the cause.
      throw (InstantiationException) new InstantiationException("No XML parser: " + e.getMessage()).initCause(e);
    }

    Element root = document.getDocumentElement();
    // Checked before any child is handed on, so a wrong document sets nothing.
    verifyDocumentType(root.getNodeName());

    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      // Whitespace text, comments and processing instructions between elements are skipped.
      if (node.getNodeType() != Node.ELEMENT_NODE)
        continue;
      // The flag picks one parser method for every child: a single document is never mixed.
      if (deployment)
        parseDeploymentMainNode(node);
      else
        parseMainNode(node);
    }
  }

  /**
   * Throws InstantiationException when the root element is not one this component reads.
   */
  protected abstract void verifyDocumentType(String name) throws InstantiationException;

  /**
   * display-name and description of the standard descriptor; other elements are not this class's
   * and are skipped.
   */
  public void parseMainNode(Node node) throws InstantiationException
  {
    String tagName = node.getNodeName();
    if (tagName.equals("display-name"))
      setDisplayName(XMLUtils.getStringValue(node));
    else if (tagName.equals("description"))
      setDescription(XMLUtils.getStringValue(node));
  }

  /**
   * The server-specific descriptor has no elements of this class's own; they are skipped.
   */
  public void parseDeploymentMainNode(Node node) throws InstantiationException
  {
  }
}
