/*
 * Extends the resource environment reference with the fields of a resource reference:
 * authentication mode, sharing scope, a container-managed-transactions setting and an optional
 * lookup-context. parseXML and writeXML handle the standard resource-ref element. parseOrionXML
 * and writeOrionXML handle the mapping element that carries the location, the transactions
 * attribute and the lookup-context. The lookup-context lives in contextAttributes, a Properties
 * whose reserved key context-location holds the name to look up and whose other entries become the
 * InitialContext environment. getValue uses it to look up the resource once and cache it, and
 * getResourceRefMapping and setResourceRefMapping convert this state to and from the
 * WebModuleResourceRefMapping types.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.oc4j.admin.management.shared.WebModuleLookupContext;
import oracle.oc4j.admin.management.shared.WebModuleResourceRefMapping;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceReference extends ResourceEnvironmentReference
        implements XMLizable, Serializable {

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final long serialVersionUID = 2602375924676186403L;

    /**
     * These are the three values of containerManagedTransactions. CMT_UNSET is 0, the default of a
     * byte field, so a new instance starts unset and writeOrionXML omits the attribute.
     */
    public static final byte CMT_UNSET   = 0;
    public static final byte CMT_NO      = 1;
    public static final byte CMT_YES     = 2;

    //~ Instance fields ----------------------------------------------------------------------------

    protected Properties     contextAttributes;
    /**
     * False means application authentication; writeXML writes the flag as res-auth Container or
     * Application.
     */
    protected boolean        containerAuthentication;
    /**
     * Stays true unless a sharing scope of Unshareable is parsed or set; writeXML emits
     * res-sharing-scope only when it is false.
     */
    protected boolean        shareable = true;
    protected byte           containerManagedTransactions;

    //~ Constructors -------------------------------------------------------------------------------

    public ResourceReference() {}

    /**
     * auth and sharingScope go through setAuth and setSharingScope, which call equals on them, so
     * both must be non-null. Any value other than the exact strings Container and Shareable
     * selects application authentication and makes the reference unshareable.
     */
    public ResourceReference(String name, String type, String auth,
    		String sharingScope, String description)
    throws InstantiationException {
        super(name, type);
        setDescription(description);
        setAuth(auth);
        setSharingScope(sharingScope);
    }

    public ResourceReference(String name, String type, boolean auth)
    throws InstantiationException  {
        super(name, type);
        containerAuthentication = auth;
    }

    public ResourceReference(String name, String type,
                             boolean auth, boolean shareable)
    throws InstantiationException {
        super(name, type);
        this.shareable = shareable;
        containerAuthentication = auth;
    }

    public ResourceReference(Node node) throws InstantiationException {
        // Calls this class's parseXML, so resource-ref tags are expected here, not
        // resource-env-ref tags.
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

                String value = XMLUtils.getStringValue(node);

                if (nodeName.equals("res-ref-name"))
                    setName(value);
                else if (nodeName.equals("description")) {
                    setDescription(value);
                } else if (nodeName.equals("res-type")) {
                    setType(value);
                } else if (nodeName.equals("res-auth")) {
                	// Compared ignoring case, so container or CONTAINER also select container
                	// authentication. Any other text, including a missing value, selects
                	// application authentication.
                	containerAuthentication = "Container".equalsIgnoreCase(value);
                } else if (nodeName.equals("res-sharing-scope")) {
                    // Only the exact strings Shareable and Unshareable are accepted. Anything
                    // else, even the same word in a different case, aborts parsing with a message
                    // that names the reference when its name is already known.
                    if ("Shareable".equals(value)) {
                    	shareable = true;
                    } else if ("Unshareable".equals(value)) {
                    	shareable = false;
                    } else {
                        throw new InstantiationException("Illegal res-sharing-scope value: '" +
                                                         value + "' for resource-ref" +
                                                         (getName() == null ? "" :
                                                          (" '" + getName() +"'")) +
                                                         ", legal values are 'Shareable' and 'Unshareable'");
                    }
                } else if (nodeName.equals("mapped-name")) {
                    if ((value != null) && (value.length() > 0))
                        setLocation(value);
                } else if (!parseInjectionTarget(node)) {
                    throw new InstantiationException(
                            "Unknown resource-ref tag: " + nodeName);
                }
            }
        }

        // Checked after the loop, so res-ref-name may follow res-type.
        if (getName() == null)
            throw new InstantiationException(
                    "resource-ref tag with missing res-ref-name subtag");

        if (getType() == null)
            throw new InstantiationException(
                    "resource-ref tag with missing res-type subtag");
    }

    public String getLocation() {
        return location;
    }

    public boolean getContainerAuthentication() {
        return containerAuthentication;
    }

    public void setLocation(String s) {
        String old = location;
        // An empty string is stored as null so the writers treat it as no location, yet the event
        // still reports the raw argument: setLocation("") stores null and fires with the new value
        // "".
        if ((s != null) && (s.length() == 0))
            location = null;
        else
            location = s;
        firePropertyChangeEvent("location", old, s);
    }

    public void writeXML(PrintWriter writer, String indent) {
        writer.println(indent + "<resource-ref>");

        if (getDescription() != null)
            writer.println(indent + "\t<description>" +
                           XMLUtils.encode(getDescription())
                           + "</description>");

        if (getName() != null) {
            writer.println(indent + "\t<res-ref-name>" +
                           XMLUtils.encode(getName()) +
                           "</res-ref-name>");
        } else {
            writer.println(indent +
            		"\t<res-ref-name>unnamed</res-ref-name>");
        }

        if (getType() != null) {
            writer.println(indent + "\t<res-type>" +
                           XMLUtils.encode(getType()) +
                           "</res-type>");
        } else {
            writer.println(indent
                           + "\t<res-type>javax.sql.DataSource</res-type>");
        }

        // res-auth is always written, because the flag has no unset state.
        writer.println(indent + "\t<res-auth>"
        				+ (containerAuthentication
        					?"Container":"Application")
                        + "</res-auth>");

        if (!shareable) {
            writer.println(indent + "\t<res-sharing-scope>Unshareable</res-sharing-scope>");
        }

        writeMappedName(writer, indent + "\t", location);

        writeInjectableXML(writer, indent + "\t");

        writer.println(indent + "</resource-ref>");
    }

    public void parseOrionXML(Node node) throws InstantiationException {
        // The location is replaced by whatever the attribute lookup returns, even when the
        // attribute is absent.
        location = XMLUtils.getNodeAttribute(node,
                                             "location");

        String s = XMLUtils.getNodeAttribute(node, "container-managed-transactions");

        // An absent attribute leaves the current setting alone. The three legal texts map to
        // CMT_YES, CMT_NO and CMT_UNSET, and any other text aborts parsing.
        if (s != null) {
            if (s.equals("true")) {
                containerManagedTransactions = CMT_YES;
            } else if (s.equals("false")) {
                containerManagedTransactions = CMT_NO;
            } else if (s.equals("unspecified")) {
                containerManagedTransactions = CMT_UNSET;
            } else {
                throw new InstantiationException("Illegal 'container-managed-transactions' attribute value: '" + s +
                                                 "', legal values are 'true', 'false', and 'unspecified'");
            }
        }

        NodeList children = node.getChildNodes();

        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node currentChild = children.item(i);
                String nodeName = currentChild.getNodeName();

                // ignore whitespace and comments
                if (XMLUtils.isCommentOrID(nodeName))
                    continue;

                // Only lookup-context children are handled, and each one replaces
                // contextAttributes, so the last one wins. Other child elements are skipped
                // without error, unlike in parseXML.
                if (nodeName.equals("lookup-context")) {
                    parseLookupContext(currentChild);
                }
            }
        }
    }

    /**
     * Builds the lookup-context in a fresh Properties and assigns it to contextAttributes only
     * after every child has been checked, so a thrown exception leaves the previous attributes
     * untouched. The location is stored under context-location first, so a context-attribute named
     * context-location would overwrite it.
     */
    protected void parseLookupContext(Node node) throws InstantiationException {
        String location = XMLUtils.getNodeAttribute(node, "location");
        if (location == null) {
            throw new InstantiationException("Missing 'location' attribute in lookup-context tag");
        }
        Properties map = new Properties();
        map.put("context-location", location);
        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                node = children.item(i);

                String nodeName = node.getNodeName();

                // ignore whitespace and comments
                if (XMLUtils.isCommentOrID(nodeName))
                    continue;

                if (nodeName.equals("context-attribute")) {
                    String attrName = XMLUtils.getNodeAttribute(node, "name");
                    String attrValue = XMLUtils.getNodeAttribute(node, "value");
                    // A missing attribute aborts parsing here, before put is reached, since
                    // Properties rejects null keys and values.
                    if (attrName == null) {
                        throw new InstantiationException("Missing name attribute in context-attribute tag");
                    }
                    if (attrValue == null) {
                        throw new InstantiationException("Missing value attribute in context-attribute tag");
                    }
                    map.put(attrName, attrValue);
                } else {
                    // Any child other than context-attribute is rejected.
                    throw new InstantiationException("Illegal lookup-context subtag: " + nodeName);
                }
            }
        }
        contextAttributes = map;
    }

    public void writeOrionXML(PrintWriter writer, String indent) {
        writer.print(indent + "<resource-ref-mapping name=\"" +
                     XMLUtils.encode(getName()) + "\"");

        // CMT_UNSET writes nothing, so an unspecified value read from the attribute is not written
        // back.
        if (containerManagedTransactions != CMT_UNSET) {
            writer.print(" container-managed-transactions=\"" +
                         getContainerManagedTransactionsTypeName(containerManagedTransactions) + "\"");
        }

        if (location != null) {
            writer.print(" location=\"" + XMLUtils.encode(location) + "\"");
        }

        // A null or empty attribute map yields a self-closing element, so after
        // resetContextAttributes the lookup-context disappears from the output.
        if ((contextAttributes == null) || contextAttributes.isEmpty()) {
            writer.println(" />");
        } else {
            writer.println(">");
            String ctxLoc = (String) contextAttributes.get("context-location");
            // A missing or empty context-location writes the element without a location attribute.
            if ((ctxLoc != null) && (ctxLoc.length() > 0)) {
                writer.println(indent + "\t<lookup-context location=\"" + XMLUtils.encode(ctxLoc) + "\">");
            } else {
                writer.println(indent + "\t<lookup-context>");
            }
            // The reserved key is removed from a copy so the live attributes keep it, and the rest
            // become context-attribute children. For example, {context-location=x, a=b} gives
            // location x and one attribute a=b.
            Map attrCopy = new HashMap(contextAttributes);
            attrCopy.remove("context-location");
            XMLUtils.writeCompressedMap(attrCopy, "context-attribute",
                                        writer, "name", "value",
                                        indent + "\t\t");
            writer.println(indent + "\t</lookup-context>");
            writer.println(indent + "</resource-ref-mapping>");
        }
    }

    public void setContainerManagedAuthentication(boolean flag) {
        boolean old = containerAuthentication;
        containerAuthentication = flag;
        firePropertyChangeEvent("containerAuthentication",
                                old ? Boolean.TRUE : Boolean.FALSE,
                                flag ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Returns the resource value, looking it up through the lookup-context
     * on first use when one is configured.
     */
    public Object getValue() throws InstantiationException {
        // The lookup runs only while no value is cached, so a successful result is reused on later
        // calls. Without a lookup-context, the cached field is returned as it is, possibly null.
        if ((contextAttributes != null) && (value == null)) {
            // Copied so that removing context-location does not alter contextAttributes; the
            // remaining entries serve as the InitialContext environment.
            Properties p = new Properties();
            p.putAll(contextAttributes);
            String location = (String) p.remove("context-location");
            try {
                Context context = new InitialContext(p);
                value = context.lookup(location);
                return value;
            } catch (NamingException e) {
                // NamingException is wrapped so callers only handle InstantiationException. The
                // value stays null, so the lookup runs again on the next call.
                throw new InstantiationException("Error accessing lookup-context for resource '" + getName() +
                                                 "': " + e);
            }
        } else {
            return value;
        }
    }

    public boolean isShareable() {
        return shareable;
    }

    public byte getContainerManagedTransactions() {
        return containerManagedTransactions;
    }

    /**
     * Takes an int, so any number can be passed: 2 (CMT_YES) gives true, 1 gives false, and every
     * other number, including 0, gives unspecified.
     */
    public static String getContainerManagedTransactionsTypeName(int type) {
        switch (type) {
        case CMT_YES:
            return "true";

        case CMT_NO:
            return "false";

        default:
            return "unspecified";
        }
    }

    /**
     * 
     * @see #setAuth(String)
     * @return "Container" or "Application"
     */
    public String getAuth() {
    	return this.containerAuthentication ? "Container" : "Application";
    }


    /**
     * Setter method for "res-auth" element in DD
     * @param s
     * "Container" selects container authentication, anything else application authentication
     */
    public void setAuth(String s) {
    	// This is an exact, case-sensitive match, unlike the res-auth parsing in parseXML, and s
    	// must not be null.
    	containerAuthentication = s.equals("Container");
    }
    
    /**
     * 
     * @see #setSharingScope(String)
     * @see #isShareable()
     * @return "Shareable" or "Unshareable"
     */
    public String getSharingScope() {
    	return this.shareable ? "Shareable" : "Unshareable";
    }


    /**
     * Setter method for "res-sharing-scope" element in DD
     * @param s
     * "Shareable" makes the reference shareable, anything else unshareable
     */
    public void setSharingScope(String s) {
    	// An exact match, and s must not be null. Unlike parseXML, unknown text is accepted here
    	// and simply makes the reference unshareable.
    	shareable = s.equals("Shareable");
    }
    
    public Properties getContextAttributes() {
        return contextAttributes;
    }
    
    public void resetContextAttributes() {
        if (contextAttributes != null) {
            // Clears in place rather than setting the field to null, so the map returned by
            // getContextAttributes stays shared and becomes empty.
            contextAttributes.clear();
        }
    }
    
    public WebModuleResourceRefMapping getResourceRefMapping() {
        // With neither a location nor any context attribute there is nothing to map, and toString
        // then prints a null mapping.
        if ((location == null) && ((contextAttributes == null) || contextAttributes.isEmpty())) {
            // If both location and context attributes are null, there
            // is no point in returning a "mapping"
            return null;
        }
        return new WebModuleResourceRefMapping(this);
    }

    public void setResourceRefMapping(WebModuleResourceRefMapping mapping) {
        // An empty location from the mapping is turned into null, as setLocation does, and no
        // change event is fired.
        location = mapping.getLocation();
        if ((location == null) || (location.length() == 0)) {
            location = null;
        }
        WebModuleLookupContext wmlc = mapping.getWebModuleLookupContext();
        // Attributes are merged into any existing ones rather than replacing them, and a non-null
        // lookup location overwrites context-location. A mapping without a lookup context leaves
        // contextAttributes unchanged.
        if (wmlc != null) {
            Properties p = wmlc.getContextAttributes();
            if ((p != null) && (!p.isEmpty())) {
                if (contextAttributes == null) {
                    contextAttributes = new Properties();
                }
                contextAttributes.putAll(p);
            }
            String l = wmlc.getLocation();
            if (l != null) {
                if (contextAttributes == null) {
                    contextAttributes = new Properties();
                }
                contextAttributes.put("context-location", l);
            }
        }
    }
    
    public void setContextAttributes(Properties p) {
        // Keeps the caller's object, so later edits on either side are shared.
        contextAttributes = p;
    }
    
    public void addContextAttribute(String name, String value) {
        // Created on demand; once the map is non-null, getValue attempts a lookup on its next call
        // while no value is cached.
        if (contextAttributes == null) {
            contextAttributes = new Properties();
        }
        contextAttributes.put(name, value);
    }
    
    public void removeContextAttribute(String name) {
        if (contextAttributes != null) {
            contextAttributes.remove(name);
        }
    }
    
    public void setContextLocation(String value) {
        if (contextAttributes == null) {
            contextAttributes = new Properties();
        }
        // Sets the reserved key that getValue and writeOrionXML read as the lookup location.
        contextAttributes.put("context-location", value);
    }
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("resource-ref: \n");
        buffer.append("  description: ");
        buffer.append(getDescription());
        buffer.append("\n");
        buffer.append("  res-ref-name: ");
        buffer.append(getName());
        buffer.append("\n");
        buffer.append("  res-type: ");
        buffer.append(getType());
        buffer.append("\n");
        buffer.append("  res-auth: ");
        buffer.append(getAuth());
        buffer.append("\n");
        buffer.append("  res-sharing-scope: ");
        buffer.append(getSharingScope());
        buffer.append("\n");

        // The mapping section comes from getResourceRefMapping, so a reference with neither a
        // location nor context attributes prints a null placeholder.
        WebModuleResourceRefMapping mapping = getResourceRefMapping();
        buffer.append(mapping == null ? "resource-ref-mapping: \nnull\n" : mapping.toString());
        return buffer.toString();
    }
}
