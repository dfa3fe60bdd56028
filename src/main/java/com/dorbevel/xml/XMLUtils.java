package com.dorbevel.xml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading descriptor nodes of the JDK's DOM and for writing XML text:
 * attribute and text values of a node, escaping of text, and writing lists and maps.
 */
public class XMLUtils
{
    /**
     * Escapes the five characters XML gives a meaning: &amp; &lt; &gt; &quot; and &apos;.
     * A null string gives an empty one.
     */
    public static String encode(String text)
    {
        if (text == null)
            return "";

        // Capacity is the input length; the buffer grows when escapes lengthen it.
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\'': result.append("&apos;"); break;
                // All other characters are copied unchanged.
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The value of the named attribute, or null when the node has no such attribute.
     */
    public static String getNodeAttribute(Node node, String name)
    {
        // Only elements have attributes; the DOM gives null for other node types.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null)
            return null;

        Node attribute = attributes.getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * 1 when the named attribute is "true", 0 when it has another value, -1 when it is absent.
     */
    public static int getBooleanNodeAttribute(Node node, String name)
    {
        String value = getNodeAttribute(node, name);
        if (value == null)
            return -1;

        // "TRUE" with spaces gives 1; "yes" or "1" give 0.
        return value.trim().equalsIgnoreCase("true") ? 1 : 0;
    }

    /**
     * The trimmed text of the node's own text and CDATA children, or null when it has none.
     */
    public static String getStringValue(Node node)
    {
        // The buffer is made only on the first text child, so a node without one yields null
        // rather than "".
        StringBuffer text = null;
        NodeList children = node.getChildNodes();
        // Only direct children count: for <a>x<b>y</b>z</a> the value is "xz".
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            short type = child.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
            {
                if (text == null)
                    text = new StringBuffer();
                text.append(child.getNodeValue());
            }
        }
        // Only the ends are trimmed; whitespace-only text gives "".
        return text == null ? null : text.toString().trim();
    }

    /**
     * The text value of the first child element with the given tag, or null when there is none.
     */
    public static String getSubnodeValue(Node node, String tag)
    {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // The name is compared exactly, prefix included; only the first match is used.
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName()))
                return getStringValue(child);
        }
        return null;
    }

    /**
     * True for the names the DOM gives nodes that are not elements (#text, #comment and the like).
     */
    public static boolean isCommentOrID(String nodeName)
    {
        // Element names cannot start with '#', so every name the DOM gives a non-element matches.
        return nodeName.startsWith("#");
    }

    /**
     * Writes every element of the list (each an XMLizable) with the given indent; a null list
     * writes nothing.
     */
    public static void writeAll(List list, PrintWriter out, String indent) throws IOException
    {
        if (list == null)
            return;

        // Every element must be XMLizable; an IOException stops writing at that item.
        for (Iterator i = list.iterator(); i.hasNext();)
            ((XMLizable) i.next()).writeXML(out, indent);
    }

    /**
     * Writes each map entry as one empty element, key and value as attributes:
     * <code>&lt;tag keyAttribute="key" valueAttribute="value" /&gt;</code>.
     */
    public static void writeCompressedMap(Map map, String tag, PrintWriter out,
                                          String keyAttribute, String valueAttribute,
                                          String indent)
    {
        // Entries are written in the map's iteration order.
        for (Iterator i = map.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            // A null key or value is written as "null"; tag and attribute names go out as given
            // and must be valid XML names.
            out.println(indent + "<" + tag + " " + keyAttribute + "=\""
                        + encode(String.valueOf(entry.getKey())) + "\" " + valueAttribute + "=\""
                        + encode(String.valueOf(entry.getValue())) + "\" />");
        }
    }
}
