/*
 * Describes a configured mail session: a location, optional SMTP credentials and a set of JavaMail
 * properties, built either from a DOM element or from a location plus ready-made properties.
 * getSession turns the stored properties and credentials into a javax.mail Session. writeXML and
 * getXMLDescriptor write the same state back as a mail-session element that the Node constructor
 * can read again. The smtp-host attribute and the mail.smtp.host property are one value: parsing
 * stores the attribute under that key, and writing lifts it back out as the attribute. Property
 * edits through setProperty and remove fire property change events.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.mail.PresetAuthenticator;
import com.dorbevel.util.AbstractDescribable;
import com.dorbevel.util.PropertyContainer;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import oracle.oc4j.admin.management.callbackinterfaces.JavaMailResourceCallBackIf;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MailSessionInfo extends AbstractDescribable
        implements XMLizable, Serializable, PropertyContainer, Cloneable,
        JavaMailResourceCallBackIf {

    //~ Static fields/initializers -----------------------------------------------------------------

    public static final long serialVersionUID = 4676534322L;

    //~ Instance fields ----------------------------------------------------------------------------

    private String     location;
    private String     username;
    private String     password;
    /**
     * Starts empty so the Node constructor can add to it; the two-argument constructor replaces it
     * with the caller's own object.
     */
    private Properties properties = new Properties();

    //~ Constructors -------------------------------------------------------------------------------

    public MailSessionInfo(String location, Properties properties) {
        this.location   = location;
        // The given object is kept, not copied, so later changes made by either side are shared.
        this.properties = properties;
    }

    public MailSessionInfo(Node node) {
        location = XMLUtils.getNodeAttribute(node, "location");

        String host;

        host = XMLUtils.getNodeAttribute(node, "smtp-host");

        username = XMLUtils.getNodeAttribute(node, "username");

        password = XMLUtils.getNodeAttribute(node, "password");

        // Only a present smtp-host attribute becomes mail.smtp.host; a child property element read
        // later with that name can still overwrite it.
        if (host != null)
            properties.setProperty("mail.smtp.host", host);

        NodeList children = node.getChildNodes();

        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                node = children.item(i);

                String nodeName = node.getNodeName();

                if (nodeName.equals("description"))
                    setDescription(XMLUtils.getStringValue(node));
                else if (nodeName.equals("property")) {
                    String name;
                    name = XMLUtils.getNodeAttribute(node, "name");

                    String value = XMLUtils.getNodeAttribute(node, "value");

                    // A property element lacking either attribute is skipped without error.
                    if ((name != null) && (value != null))
                        properties.put(name, value);
                }
            }
        }
    }

    //~ Methods ------------------------------------------------------------------------------------

    public String getLocation() {
        return location;
    }

    /**
     * Builds a new Session on each call from the live properties. An authenticator is attached
     * only when a username is set, and the password is passed exactly as stored, which may be
     * null.
     */
    public Session getSession() {
        Authenticator auth = null;

        if (username != null) {
            auth = new PresetAuthenticator(
                           new PasswordAuthentication(username, password));
        }

        return Session.getInstance(properties, auth);
    }

    public void writeXML(PrintWriter writer, String indent) {
        writer.print(indent + "<mail-session");

        if (location != null) {
            writer.print(" location=\"" + XMLUtils.encode(location) + "\"");
        }

        String val;
        val = properties.getProperty("mail.smtp.host");

        if (val != null)
            writer.print(" smtp-host=\"" + XMLUtils.encode(val) + "\"");

        if (username != null)
            writer.print(" username=\"" + XMLUtils.encode(username) + "\"");

        if (password != null)
            writer.print(" password=\"" + XMLUtils.encode(password) + "\"");

        writer.println(">");

        // An empty description writes no element, just like a null one.
        if ((getDescription() != null) && (getDescription().length() > 0))
            writer.println(indent + "\t<description>" +
                           XMLUtils.encode(getDescription()) + "</description>");

        // the smtp host is already written as an attribute
        Iterator it = properties.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            // Every other entry becomes a property child, including ones added through
            // setProperty; for example mail.from=x is written as <property name="mail.from"
            // value="x" />.
            if (entry.getKey().toString().equals("mail.smtp.host"))
                continue;

            writer.println(indent + "\t<property name=\"" +
                           XMLUtils.encode(entry.getKey().toString()) +
                           "\" value=\"" +
                           XMLUtils.encode(entry.getValue().toString()) +
                           "\" />");
        }

        writer.println(indent + "</mail-session>");
    }

    public String toString() {
        if (location != null)
            return location;
        else
            return "<unknown mail-session>";
    }

    /**
     * Get the number of properties
     */
    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * Get an iterator over the property names
     */
    public java.util.Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    /**
     * Get a given property
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * Set a property
     */
    public void setProperty(String name, String value) {
        // Properties.setProperty returns the previous value or null, so listeners receive the old
        // and the new value of the changed key.
        Object old = properties.setProperty(name, value);

        firePropertyChangeEvent("properties", old, value);
    }

    /**
     * Remove a property
     */
    public void remove(String name) {
        // Listeners are notified only when the key existed, and the event carries the removed key
        // itself in the old-value position.
        if (properties.remove(name) != null) {
            firePropertyChangeEvent("properties", name, null);
        }
    }

    /**
     * Returns the live object, so changes made through it bypass the change events fired by
     * setProperty and remove.
     */
    public java.util.Properties getProperties() {
        return properties;
    }

    public java.util.Set getKnownKeys() {
        // A new sorted set is built on every call, so callers may modify it freely; it holds the
        // four keys in alphabetical order.
        TreeSet keys = new TreeSet();

        keys.add("mail.from");
        keys.add("mail.transport.protocol");

        keys.add("mail.smtp.from");

        keys.add("mail.smtp.host");

        return keys;
    }

    /**
     * super.clone copies fields shallowly, so the properties are copied into a fresh Properties to
     * keep the clone's edits away from the original; the strings stay shared because they are
     * immutable.
     */
    public Object clone() {
        try {
            MailSessionInfo clone = (MailSessionInfo) super.clone();

            if (properties != null) {
                clone.properties = new Properties();
                clone.properties.putAll(properties);
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            // Callers receive null rather than an exception if cloning is refused.
            return null;
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Renders writeXML with no indent into memory. The flush is needed because the PrintWriter
     * buffers its output, and the bytes are decoded with the platform default charset.
     */
    @Override
    public String getXMLDescriptor() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bout);
        writeXML(pw, "");
        pw.flush();
        return bout.toString();
    }
    
}
