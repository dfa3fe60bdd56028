package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An env-entry tag in an EJB deployment descriptor.
 */
public class EnvironmentEntry extends InjectableReference implements XMLizable, Serializable {
    // The actual value of the entry, in String form
    protected String value;
    // The java type for the entry, i.e. "java.lang.String"
    protected String type;
    // The value to be leaked into the environment context when this EJB is invoked.
    protected String runtimeValue;

    /**
     * Create an environment entry With constant values
     *
     * @param name the name of the entry
     * @param value value of the entry
     * @param type type for the entry
     * @param description description attached to the entry
     */
    public EnvironmentEntry(String name, String value, String type, String description) {
        this.setName(name);
        this.setDescription(description);
        this.value = value;
        // The type is stored as the inherited reference class, so setType and setReferenceClass
        // share one value and injection targets read it as their resource type.
        this.setType(type);
    }

    /**
     * Create an environment entry from XML
     *
     * @param parent an XML tree pointed to the <env-entry>
     * @exception InstantiationException if the environment entry is incompletely configured.
     */
    public EnvironmentEntry(Node parent) throws InstantiationException {
        parseXML(parent);
    }

    /**
     * Parse an environment entry from XML
     *
     * @param parent an XML tree pointed to the <env-entry>
     * @exception InstantiationException if the environment entry is incompletely configured.
     */
    public void parseXML(Node parent) throws InstantiationException {
        NodeList nodes = parent.getChildNodes();
        boolean nameSet = false;
        boolean typeSet = false;
        if (nodes != null) {
            // A repeated subtag overwrites the earlier one, so the last occurrence wins.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String name = node.getNodeName();
                // DOM gives text and comment nodes names such as "#text" and "#comment"; skipping
                // them lets whitespace and comments sit between subtags.
                if (name.startsWith("#"))
                    continue; // It's either a comment or an empty text node

                String value = XMLUtils.getStringValue(node);
                // An empty env-entry-name counts as absent, so nameSet stays false and parsing
                // fails below. Tags not listed here go to parseInjectionTarget, and any tag it
                // does not accept aborts parsing.
                if (name.equals("env-entry-name") && !value.equals("")) {
                    this.setName(value);
                    nameSet = true;
                } else if (name.equals("env-entry-value")) {
                    // A missing env-entry-value is allowed here: value stays null, getValue then
                    // throws and initializeEnvironmentEntries skips the entry.
                    this.value = value;
                } else if (name.equals("env-entry-type")) {
                    this.setType(value);
                    typeSet = true;
                } else if (name.equals("description")) {
                    this.setDescription(value);
                } else if (name.equals("mapped-name")) {
                    // mapped-name is not supported here, so fail
                    throw new InstantiationException(
                      "mapped-name is not supported as a subtag of env-entry.");
                } else if (!parseInjectionTarget(node))
                    throw new InstantiationException("Unknown environment-entry tag: " + name);
            }
        }

        if (!nameSet)
            throw new InstantiationException(
              "env-entry with missing env-entry-name subtag or empty value");

        if (!typeSet)
            throw new InstantiationException("env-entry '"
              + this.getName()
              + "' lacks an env-entry-type subtag");

        // The type is checked only here, not in the String constructor or setType. This list and
        // the branches in the static getValue must be changed together.
        String type = getType();
        if (!(type.equals("java.lang.Boolean")
          || type.equals("java.lang.String")
          || type.equals("java.lang.Integer")
          || type.equals("java.lang.Double")
          || type.equals("java.lang.Byte")
          || type.equals("java.lang.Short")
          || type.equals("java.lang.Long")
          || type.equals("java.lang.Character")
          || type.equals("java.lang.Float")))

            throw new InstantiationException("Invalid env-entry-type for env-entry '"
              + this.getName()
              + "': '"
              + type
              + "', legal values are: "
              + "'java.lang.Boolean', "
              + "'java.lang.String', "
              + "'java.lang.Integer', "
              + "'java.lang.Double', "
              + "'java.lang.Byte', "
              + "'java.lang.Short', "
              + "'java.lang.Long', "
              + "'java.lang.Character' and "
              + "'java.lang.Float'");
    }

    /**
     * Get the object value for the environment entry.
     *
     * @return the actual object value for this entry
     * @exception InstantiationException if the value of the environment entry is incompletely
     * configured.
     */
    public Object getValue() throws InstantiationException {
        // A runtime value from env-entry-mapping takes precedence over the descriptor value.
        return getValue(
          "env-entry",
          "env-entry-type",
          getName(),
          getType(),
          runtimeValue == null ? value : runtimeValue);
    }

    /**
     * Same precedence as getValue, but returns the raw string without conversion, or null when
     * neither value is set.
     */
    public String internalGetValue() {
        return (runtimeValue == null) ? value : runtimeValue;
    }

    /**
     * Only the descriptor value; any mapping is ignored.
     */
    public String getEnvEntryValue() {
        return value;
    }

    /**
     * Get the object value for the environment entry.
     *
     * @param tagName name of the entry
     * @param typeTagName type for the entry
     * @param name name of the entry
     * @param type type for the entry
     * @param value value of the entry
     * @return the actual object value for this entry
     * @exception InstantiationException if the value of the environment entry is incompletely
     * configured.
     */
    public static Object getValue(
      String tagName,
      String typeTagName,
      String name,
      String type,
      String value)
      throws InstantiationException {
        // A null value always throws, while a null type returns the string unconverted.
        if (value == null)
            throw new InstantiationException("Value not set for env-entry " + name);

        // Without a type the raw string value is returned as is
        if (type == null)
            return value;

        // Conversion uses the wrapper's valueOf. Boolean.valueOf never throws, and any text but
        // "true" in any case gives false. "12" as Integer gives 12, but "12.0" as Integer or "200"
        // as Byte throws NumberFormatException.
        try {
            if (type.equals("java.lang.Boolean"))
                return Boolean.valueOf(value);

            if (type.equals("java.lang.String"))
                return value;

            if (type.equals("java.lang.Integer"))
                return Integer.valueOf(value);

            if (type.equals("java.lang.Double"))
                return Double.valueOf(value);

            if (type.equals("java.lang.Byte"))
                return Byte.valueOf(value);

            if (type.equals("java.lang.Short"))
                return Short.valueOf(value);

            if (type.equals("java.lang.Long"))
                return Long.valueOf(value);

            // Exactly one character is required: "a" gives 'a', while "" and "ab" are rejected.
            if (type.equals("java.lang.Character")) {
                if (value.length() == 0)
                    throw new InstantiationException(
                      "No value specified for java.lang.Character env-entry '"
                        + name
                        + "'");

                if (value.length() > 1)
                    throw new InstantiationException(
                      "Invalid value specified for java.lang.Character env-entry '"
                        + name
                        + "': '"
                        + value
                        + "'");

                return new Character(value.charAt(0));
            }

            if (type.equals("java.lang.Float"))
                return Float.valueOf(value);

            // Reached only for a type outside the list above, which parseXML rejects earlier but
            // the String constructor does not.
            throw new InstantiationException(
              "Unknown "
                + typeTagName
                + " for "
                + tagName
                + " "
                + name
                + ": '"
                + type
                + "'");
        } catch (NumberFormatException e) {
            // Also reached for out-of-range numbers, such as "128" for java.lang.Byte.
            throw new InstantiationException("Invalid numeric value: " + value);
        }
    }

    // Implementation of the XMLizable interface
    /** Write the environment entry as XML */
    public void writeXML(PrintWriter out, String indention) {
        // A missing name or type is written as "unnamed" or java.lang.String, so the output always
        // has both tags parseXML requires.
        out.println(indention + "<env-entry>");
        if (getDescription() != null)
            out.println(
              indention
                + "\t<description>"
                + XMLUtils.encode(getDescription())
                + "</description>");
        if (getName() != null)
            out.println(
              indention + "\t<env-entry-name>" + XMLUtils.encode(getName()) + "</env-entry-name>");
        else
            out.println(indention + "\t<env-entry-name>unnamed</env-entry-name>");
        if (getType() != null)
            out.println(
              indention + "\t<env-entry-type>" + XMLUtils.encode(getType()) + "</env-entry-type>");
        else
            out.println(indention + "\t<env-entry-type>java.lang.String</env-entry-type>");
        // Only the descriptor value is written here; the runtime mapping goes out through
        // writeOrionXML.
        if (value != null)
            out.println(
              indention + "\t<env-entry-value>" + XMLUtils.encode(value) + "</env-entry-value>");
        // this else if is to create a comment of the env entry so that when someone values it in
        // XML editor (happens!) and save it he won't be caught with a non valid value which will
        // block in loading here
        else if (hasInjectionTarget())
            out.println(
              indention
                + "\t<!--env-entry-value>This environment variable was created in code"
                + " from the injection of @Resource. Uncomment and add a valid value to"
                + " override the value in code</env-entry-value-->");

        writeInjectableXML(out, indention + "\t");
        out.println(indention + "</env-entry>");
    }

    /**
     * Parse the Orion-specific parts of the environment entry. <env-entry-mapping> for instance.
     */
    public void parseOrionXML(Node parent) throws InstantiationException {
        // The element body is tried first and a value attribute is the fallback, so
        // <env-entry-mapping name="x" value="5"/> gives "5".
        runtimeValue = XMLUtils.getStringValue(parent);
        if (runtimeValue == null) {
            runtimeValue = XMLUtils.getNodeAttribute(parent, "value");
            if (runtimeValue == null)
                throw new InstantiationException(
                  "env-entry-mapping '" + getName() + "' must contain a body (value)");
        }
    }

    /** Write the runtime mapping of the environment entry as XML */
    public void writeOrionXML(PrintWriter out, String indention) {
        // Writes the effective value, so an entry with only a descriptor value is also written out
        // as a mapping.
        String val = internalGetValue();
        if (val == null)
            return; // Nothing to write out

        out.println(
          indention
            + "<env-entry-mapping name=\""
            + XMLUtils.encode(getName())
            + "\">"
            + XMLUtils.encode(val)
            + "</env-entry-mapping>");
    }

    /**
     * Achieve a textual representation of the environment entry. Useful for debugging and logging.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("  description:  ").append(getDescription()).append("\n");
        buf.append("  env-entry-name:  ").append(getName() != null ? getName() : "unnamed").append(
          "\n");
        buf.append("  env-entry-type:  ").append(
          getType() != null ? getType() : "java.lang.String").append("\n");
        buf.append("  env-entry-value:  ").append(value).append("\n");
        buf.append("  env-entry-mapping:  ").append(runtimeValue).append("\n");
        return buf.toString();
    }

    /** Answer whether this entry is to be assigned to a value from the environment context. */
    public boolean hasRuntimeValue() {
        return runtimeValue != null;
    }

    /**
     * Initialize an environment context with the values of a list of environment entries. Entries
     * without any value are skipped.
     */
    public static void initializeEnvironmentEntries(Map map, List entries) throws InstantiationException {
        // Entries are keyed by name, so a later entry with the same name replaces an earlier one.
        // A conversion error stops the loop and leaves earlier entries in the map.
        for (Iterator i = entries.iterator(); i.hasNext(); ) {
            EnvironmentEntry e = (EnvironmentEntry) i.next();
            // Entries with neither a descriptor nor a runtime value are skipped here because
            // getValue would throw on them.
            if (e.internalGetValue() != null)
                map.put(e.getName(), e.getValue());
        }
    }

    /**
     * Set the constant value of this environment entry
     *
     * @param value the value to set
     */
    public void setValue(String value) {
        String oldValue = this.value;
        this.value = value;
        this.firePropertyChangeEvent("value", oldValue, value);
    }

    /**
     * Set the runtime value of this environment entry, the value that is to be leaked into a
     * environment context.
     *
     * @param runtimeValue the runtime value to set
     */
    public void setRuntimeValue(String runtimeValue) {
        String oldValue = this.runtimeValue;
        this.runtimeValue = runtimeValue;
        // Reported under the same property name "value" as setValue, so listeners cannot tell the
        // two changes apart by name.
        this.firePropertyChangeEvent("value", oldValue, runtimeValue);
    }

    /**
     * Returns the runtime value of this environment entry, the value that is to be leaked into a
     * environment context.
     */
    public String getRuntimeValue() {
        return runtimeValue;
    }

    /**
     * Returns the type for this environment entry, that is, the java type. Should be one of the
     * following: java.lang.Boolean java.lang.String java.lang.Integer java.lang.Double
     * java.lang.Byte java.lang.Short java.lang.Long java.lang.Character java.lang.Float
     */
    public String getType() {
        return this.getReferenceClass();
    }

    /**
     * Sets the type for this environment entry. Legal types are: java.lang.Boolean java.lang.String
     * java.lang.Integer java.lang.Double java.lang.Byte java.lang.Short java.lang.Long
     * java.lang.Character java.lang.Float
     *
     * @param type the type to set
     */
    public void setType(String type) {
        this.setReferenceClass(type);
    }
}
