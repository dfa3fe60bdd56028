/*
 * Holds a resource environment reference from a deployment descriptor: its name, its type (kept as
 * the inherited reference class), an optional description, a mapped location and any injection
 * targets. parseXML reads the standard element and requires both a name and a type, and writeXML
 * writes it back. parseOrionXML and writeOrionXML handle a separate mapping element that carries
 * only the name and the location. setLocation fires a property change event, while parseOrionXML
 * assigns the field directly without one.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A "resource env ref" (resource environment reference) entry of a
 * deployment descriptor, with its optional mapped location.
 */
public class ResourceEnvironmentReference extends InjectableReference
        implements XMLizable, Serializable {

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final long serialVersionUID = -2195494956686585721L;

    //~ Instance fields ----------------------------------------------------------------------------

    // the cached java object
    protected Object value;

    // this is the mapped-name
    protected String location;

    //~ Constructors -------------------------------------------------------------------------------

    public ResourceEnvironmentReference() {}

    public ResourceEnvironmentReference(String name, String type)
            throws InstantiationException {
        setName(name);
        setType(type);
    }

    public ResourceEnvironmentReference(Node node)
            throws InstantiationException {
        parseXML(node);
    }

    //~ Methods ------------------------------------------------------------------------------------

    public void parseXML(Node node) throws InstantiationException {
        NodeList children = node.getChildNodes();

        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                node = children.item(i);

                String nodeName = node.getNodeName();

                // ignore whitespace and comments
                if (XMLUtils.isCommentOrID(nodeName))
                    continue;

                // The text content is read for every child. For injection-target elements it goes
                // unused, and the node itself is passed on instead.
                String value = XMLUtils.getStringValue(node);

                if (nodeName.equals("resource-env-ref-name"))
                    setName(value);
                else if (nodeName.equals("description")) {
                    setDescription(value);
                } else if (nodeName.equals("resource-env-ref-type")) {
                    setType(value);
                } else if (nodeName.equals("mapped-name")) {
                    // An empty mapped-name is ignored, so it never clears a location that is
                    // already set.
                    if ((value != null) && (value.length() > 0))
                        setLocation(value);
                } else if (!parseInjectionTarget(node)) {
                    // Tags not handled above are offered to the inherited injection-target parser.
                    // Parsing fails only when that parser declines, so unknown tags are rejected
                    // rather than silently dropped.
                    throw new InstantiationException(
                            "Unknown resource-env-ref tag: " + nodeName);
                }
            }
        }

        // Checked after the loop, so the name and type elements may appear in any order among the
        // children.
        if (getName() == null)
            throw new InstantiationException(
                    "resource-env-ref tag with missing resource-env-ref-name subtag");

        if (getType() == null)
            throw new InstantiationException(
                    "resource-env-ref tag with missing resource-env-ref-type subtag");
    }

    public String getLocation() {
        return location;
    }

    /**
     * The type is stored as the inherited reference class; setType and getType only forward to it.
     */
    public String getType() {
        return getReferenceClass();
    }

    public void setLocation(String value) {
        String oldValue = location;
        location = value;
        // Listeners receive the previous and the new location.
        firePropertyChangeEvent("location", oldValue, value);
    }

    public void writeXML(PrintWriter writer, String indent) {
        writer.println(indent + "<resource-env-ref>");

        // Unlike MailSessionInfo, an empty description is still written here; only null is
        // skipped.
        if (getDescription() != null)
            writer.println(indent + "\t<description>" +
                           XMLUtils.encode(getDescription())
                           + "</description>");

        if (getName() != null) {
            writer.println(indent + "\t<resource-env-ref-name>" +
                           XMLUtils.encode(getName()) +
                           "</resource-env-ref-name>");
        } else {
            // Placeholders keep the element complete when name or type were never set, as on a
            // default-constructed instance. A missing type is written as javax.sql.DataSource.
            writer.println(indent
                           + "\t<resource-env-ref-name>unnamed</resource-env-ref-name>");
        }

        if (getType() != null) {
            writer.println(indent + "\t<resource-env-ref-type>" +
                           XMLUtils.encode(getType()) +
                           "</resource-env-ref-type>");
        } else {
            writer.println(indent
                           + "\t<resource-env-ref-type>javax.sql.DataSource</resource-env-ref-type>");
        }

        // Mapped-name and injection targets are written after the type by inherited helpers, which
        // receive the current location.
        writeMappedName(writer, indent + "\t", location);

        writeInjectableXML(writer, indent + "\t");

        writer.println(indent + "</resource-env-ref>");
    }

    public void parseOrionXML(Node node) throws InstantiationException {
        // Replaces the location with whatever the attribute lookup returns and fires no change
        // event.
        location = XMLUtils.getNodeAttribute(node,
                                             "location");
    }

    public void writeOrionXML(PrintWriter writer, String indent) {
        writer.print(indent + "<resource-env-ref-mapping name=\"" +
                     XMLUtils.encode(getName()) + "\"");

        // Without a location the element is self-closing with only its name, for example
        // <resource-env-ref-mapping name="x" />.
        if (location != null)
            writer.print(" location=\"" +
                         XMLUtils.encode(location) +
                         "\"");

        writer.println(" />");
    }

    /**
     * Returns the cached resource value.
     */
    public Object getValue() throws InstantiationException {
        // Only returns the field; nothing in this class looks the resource up, while
        // ResourceReference overrides this method to fill the field through a lookup-context.
        return value;
    }

    public String toString() {
        // A null name, type or description prints as the text null, because StringBuffer.append
        // renders a null string that way.
        StringBuffer buffer = new StringBuffer();
        buffer.append("resource-env-ref      : \n");

        buffer.append("  name      : ");
        buffer.append(getName());
        buffer.append("\n");

        buffer.append("  type      : ");
        buffer.append(getType());
        buffer.append("\n");

        buffer.append("  description      : ");
        buffer.append(getDescription());
        buffer.append("\n");

        return buffer.toString();
    }

    public void setType(String s) {
        // Stores the type through the inherited reference-class setter, which getType reads back.
        super.setReferenceClass(s);
    }
}
