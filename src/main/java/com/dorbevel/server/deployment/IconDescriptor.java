package com.dorbevel.server.deployment;

import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A icons section in application.xml
 */
public class IconDescriptor extends AbstractDescribable implements XMLizable
{
  protected String smallIconName;
  protected String largeIconName;

  /**
   * Parse a icons section in application.xml
   *
   * @param node an XML tree pointed to the icons tag
   */
  public IconDescriptor(Node node)
  {
    // Tags other than small-icon and large-icon are ignored, and a repeated tag overwrites the
    // earlier one. A missing tag leaves its field null.
    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      String name = nodes.item(i).getNodeName();
      if (name.equals("small-icon"))
        smallIconName = XMLUtils.getStringValue(nodes.item(i));
      else if (name.equals("large-icon"))
        largeIconName = XMLUtils.getStringValue(nodes.item(i));
    }
  }

  // Implementation of the XMLizable interface
  public void writeXML(PrintWriter out, String indention)
  {
    out.println(indention + "<icon>");
    // Null names are omitted, so a section with neither icon writes an empty <icon> element.
    if (smallIconName != null)
      out.println(indention + "\t<small-icon>" + XMLUtils.encode(smallIconName) + "</small-icon>");
    if (largeIconName != null)
      out.println(indention + "\t<large-icon>" + XMLUtils.encode(largeIconName) + "</large-icon>");
    out.println(indention + "</icon>");
  }

  /** Achieve a textual representation of the icon element. Useful for debugging and logging. */
  public String toString()
  {
    String iconStr = "";
    if (smallIconName != null)
      iconStr = "smallIcon: " + smallIconName + " ";
    if (largeIconName != null)
      iconStr = "largeIcon: " + largeIconName;
    return iconStr;
  }
}
