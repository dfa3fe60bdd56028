/*
 * Models one named configuration property. It stores a string value, a default, a declared
 * primitive type and a category, and keeps a parsed copy of the value in the typed field that
 * matches the type, so the typed getters return without parsing. The constructor picks the initial
 * value, parses it through setCachedValue and looks up a description by name. setValue replaces
 * the string, refreshes the parsed copy, optionally prints the change and then notifies registered
 * listeners. The typed setters go through setValue and then overwrite their cached field.
 */
package com.dorbevel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class OC4JProperty {

    private String name;
    private String description;
    private String value = null;
    private boolean isImmutable;
    private String defaultValue;
    private String primitiveType;
    private boolean logValueChange;
    private ArrayList propertyListeners;
    private boolean deprecated;
    private boolean isInternal;
    private String componentCategory;
    /**
     * Loaded once when the class initialises. If the bundle cannot be found, getBundle throws
     * MissingResourceException, and the class fails to initialise.
     */
    private static ResourceBundle descriptionsResourceBundle = ResourceBundle.getBundle(com.dorbevel.util.OC4JPropertiesResource.class.getName());

    /**
     * Only the field whose type matches primitiveType is ever refreshed from the string value. The
     * other fields keep the Java defaults, false or 0, unless a typed setter assigns them
     * directly.
     */
    private boolean booleanValue;
    private int intValue;
    private double doubleValue;
    private long longValue;

    /**
     * setCachedValue compares primitiveType against these with equals, so the case must match
     * exactly. fStringType, or any other string, leaves every cached field untouched.
     */
    public static final String fBooleanType = "Boolean";
    public static final String fIntegerType = "Int";
    public static final String fLongType = "Long";
    public static final String fDoubleType = "Double";
    public static final String fStringType = "String";

    //
    // List of the categories of properties
    public static final String fUnknown = "Unknown";
    public static final String fCompiler = "Compiler";
    public static final String fDB = "DB";
    public static final String fHTTP = "HTTP";
    public static final String fDatasources = "Datasources";
    public static final String fEJB = "EJB";
    public static final String fJCA = "JCA";
    public static final String fJDBC = "JDBC";
    public static final String fJMX = "JMX";
    public static final String fJMS = "JMS";
    public static final String fJNDI = "JNDI";
    public static final String fJSP = "JSP";
    public static final String fJTA = "JTA";
    public static final String fOC4JRuntime = "OC4JRuntime";
    public static final String fORB = "ORB";
    public static final String fRMI = "RMI";
    public static final String fIIOP = "IIOP";
    public static final String fServlet = "Servlet";
    public static final String fWebServices = "WebServices";
    /**
     * isSystemProperty treats a property as a system property only when its category equals this
     * value.
     */
    public static final String fJVM     = "JVM";
    public static final String fServer = "Server";
    public static final String fSecurity = "Security";
    public static final String fServices = "Services";


    //
    // Array of categories
    public  static final String[] fCategories = { fUnknown,fCompiler,fDB,fHTTP,fDatasources,fEJB,fJCA,fJDBC,fJMX,
                                                  fJMS,fJNDI,fJSP,fJTA,fOC4JRuntime,fORB,fRMI,
                                                  fIIOP,fServlet,fWebServices,fJVM,fServer,fSecurity,fServices };

    /**
     * primitiveTypeArg must not be null, because setCachedValue calls equals on it. A non-numeric
     * value for a numeric type throws NumberFormatException out of the constructor. For example,
     * default "null", initValue null and type "Int" give value null and intValue -1.
     */
    public OC4JProperty(String nameArg, String defaultValueArg, String initValue,
                        String primitiveTypeArg, String categoryArg, boolean isImmutableArg) {

        name = nameArg;
        //
        // Deals with the "null" keyword coming from the properties files'
        // default values.
        if (defaultValueArg != null && defaultValueArg.equalsIgnoreCase("null"))
            defaultValueArg=null;
        defaultValue = defaultValueArg;

        primitiveType = primitiveTypeArg;
        value = initValue;

        // A non-null initValue wins; the default is used only when no initial value is supplied.
        if (value == null)
            value = defaultValueArg;
        setCachedValue(value);
        isImmutable = isImmutableArg;
        componentCategory = categoryArg;

        try {
            // The description is keyed by the property name. If the bundle has no such key, the
            // fixed fallback text is used.
            description = (String)descriptionsResourceBundle.getObject(nameArg);
        } catch(MissingResourceException e) {
            description = "No description available";
        }
        isInternal = false;
        deprecated = false;
    }


    /**
     * The flags are applied after the main constructor runs. setLogValueChange assigns directly,
     * bypassing the immutability check in logValueChange(boolean).
     */
    public OC4JProperty(String nameArg, String defaultValueArg, String initValue,
                        String primitiveTypeArg, String categoryArg,
                        boolean isImmutableArg, boolean isInternal,
                        boolean isDeprecated, boolean logValueChanges) {
        this(nameArg,defaultValueArg,initValue,primitiveTypeArg,categoryArg,isImmutableArg);
        setInternal(isInternal);
        setDeprecated(isDeprecated);
        setLogValueChange(logValueChanges);
    }

    //
    // isDeprecated: returns true if this property is deprecated
    //
    public boolean isDeprecated() {
        return deprecated;
    }


    //
    // setDeprecated - sets wether this property is deprecated or not
    //
    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }


    //
    // isInternal - returns true if this property is a internal property
    //
    public boolean isInternal() {
        return isInternal;
    }


    //
    // setInternal - sets if this property is a internal property
    //
    public void setInternal(boolean internal) {
        isInternal = internal;
    }


    //
    // getComponentCategory: returns the category that this property
    //                       belongs to
    //
    public String getComponentCategory() {
        return componentCategory;
    }


    //
    // setComponentCategory: sets the category for this component
    //
    public void setComponentCategory(String componentCategory) {
        this.componentCategory = componentCategory;
    }

    //
    // getPrimitiveType: returns the primitive type of this property
    //
    public String getPrimitiveType() {
        return primitiveType;
    }


    /**
     * A null category yields false rather than an exception, because the comparison is called on
     * the constant.
     */
    public boolean isSystemProperty() {
        return fJVM.equals(componentCategory);
    }

    /**
     * For an immutable property, a request to enable logging is refused with a message, and a
     * request to disable it is ignored silently.
     */
    public void logValueChange(boolean b) {
        if (!isImmutable)
            logValueChange = b;
        else if (b)
            log("Cannot log value change since property: " + name +
                " is a immutable property");

    }

    //
    // addPropertyListener
    //
    public void addPropertyListener(OC4JPropertyListener listener) {
        // The list is created on the first registration. The same listener can be added twice and
        // is then notified twice per change.
        if (!isImmutable) {
            if (propertyListeners == null)
                propertyListeners = new ArrayList();
            propertyListeners.add(listener);
        } else
            log("Cannot set listener class since property: " + name + " is a static property");
    }

    //
    // removePropertyListener
    //
    public void removePropertyListener(OC4JPropertyListener listener) {
        if (!isImmutable) {
            if (propertyListeners != null) {
                // ArrayList.remove(Object) removes only the first equal entry, so a listener added
                // twice stays registered once.
                if (!propertyListeners.remove(listener))
                    log("Listener class: " + listener +
                        " is not an active listener of property: " + name);
            } else
                log("Cannot remove property listener: " + listener +
                    " since this property had no property listeners registered");
        } else
            log("Cannot set listener class since property: " + name + " is a static property");
    }


    //
    // getPropertyListeners: returns the list of property listeners registered to
    //                       this property
    public ArrayList getPropertyListeners() {
        // Returns the live list, not a copy. It is null if no listener was ever added.
        return propertyListeners;
    }

    //
    // setValue
    //
    public void setValue(String valueArg) {

        // The message is printed before the assignment, so it shows the old and new values. It is
        // printed even when the two are equal.
        if (logValueChange) {
            if(isImmutable)
                System.out.print("Immutable ");
            System.out.println("Property: " + name + " has changed from: " + value +
                               " to: " + valueArg);
        }

        //
        // Changing the value
        String oldValue = value;
        // Because && binds tighter than ||, the cache is refreshed when the old value was null, or
        // when the value changed to a non-null string. Example: old "5", new null leaves intValue
        // at 5. Old null, new null resets intValue to -1.
        value = valueArg;

        //
        // Caching the value, assuming that if the value
        // is boolean, string, or integer, the value
        // will be very likely to be accessed repeatedly.
        if (oldValue == null || (!oldValue.equals(value))
           && value != null)
            setCachedValue(value);

        //
        // Now notifying listeners
        if (propertyListeners != null) {
           // Listeners run in registration order, after the value and the cache are updated. Each
           // return value is ignored. An exception from one listener stops the remaining ones and
           // propagates to the caller.
           Iterator i = propertyListeners.iterator();
           OC4JPropertyListener listener;
           while (i.hasNext()) {
               listener = (OC4JPropertyListener)i.next();
               listener.propertyChanged(name, oldValue, value);
           }
        }

    }

    /**
     * For Boolean, only a case-insensitive "true" gives true: "TRUE" yields true and "yes" yields
     * false. For numeric types, null maps to -1, and unparsable text throws NumberFormatException.
     */
    private void setCachedValue(String value) {

        if (primitiveType.equals(fBooleanType)) {
            if (value == null)
                booleanValue = false;
            else
                booleanValue = (value.equalsIgnoreCase("true")) ? true:false;
        } else if (primitiveType.equals(fIntegerType)) {
            if (value == null)
                intValue = -1;
            else
                intValue = Integer.parseInt(value);
        } else if (primitiveType.equals(fLongType)) {
            if (value == null)
                longValue = -1;
            else
                longValue = Long.parseLong(value);
        } else if (primitiveType.equals(fDoubleType)) {
            if (value == null)
                doubleValue = -1;
            else
               doubleValue = Double.parseDouble(value);
        }
    }

    /**
     * Writes to standard output with a fixed prefix. Every diagnostic in this class goes through
     * here or through System.out directly.
     */
    public void log(String s) {
        System.out.println("OC4JProperty: " + s);
    }

    public String getDescription() {
        return description;
    }

    public boolean isImmutable() {
        return isImmutable;
    }

    /**
     * Changing this later does not clear listeners that are already registered; they are still
     * notified by setValue.
     */
    public void setImmutable(boolean b) {
        isImmutable = b;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setLogValueChange(boolean logValueChange) {
        this.logValueChange = logValueChange;
    }

    public boolean isLogValueChange() {
        return logValueChange;
    }

    /**
     * When value is null, the default is written back into the field, so later getStringValue
     * calls also see it. The typed caches are not refreshed by this.
     */
    public String getValue() {
        if (value==null)
            value = defaultValue;
        return value;
    }

    public String getName() {
        return name;
    }

    //
    // getBooleanValue
    //
    public boolean getBooleanValue() {
        return booleanValue;
    }

    //
    // getIntValue
    //
    public int getIntValue() {
        return intValue;
    }

    //
    // getDoubleValue
    //
    public double getDoubleValue() {
        return doubleValue;
    }

    //
    // getLongValue
    //
    public long getLongValue() {
        return longValue;
    }

    //
    // getStringValue
    //
    public String getStringValue() {
        // Returns the raw field, which can be null where getValue would return the default.
        return value;
    }

    //
    // setBooleanValue
    //
    public void setBooleanValue(boolean bool) {
        // Listeners are notified with the string form before the cache is assigned. The assignment
        // then sets the cache to the exact argument even when setValue skipped its refresh.
        setValue(Boolean.toString(bool));
        booleanValue = bool;
    }

    //
    // setIntValue
    //
    public void setIntValue(int i) {
        setValue(Integer.toString(i));
        intValue = i;
    }

    //
    // setDoubleValue
    //
    public void setDoubleValue(double d) {
        // The double is round-tripped through Double.toString for the string value, but the cache
        // gets the exact argument.
        setValue(Double.toString(d));
        doubleValue = d;
    }

    //
    // setLongValue
    //
    public void setLongValue(long l) {
        setValue(Long.toString(l));
        longValue = l;
    }

    //
    // setStringValue
    //
    public void setStringValue(String s) {
        setValue(s);
    }

    //
    // dumpPropertyInfo
    //   - Is a debug method
    public void dumpPropertyInfo() {
        // Prints to standard output. The category and the current value are not included.
        System.out.println("Property name: " + name);
        System.out.println("Description: " + description);
        System.out.println("Default value: " + defaultValue);
        System.out.println("Primitive type: " + primitiveType);
        System.out.println("Deprecated: " + deprecated);
        System.out.println("Log value change: " + logValueChange);
        System.out.println("Is static: " + isImmutable);
    }

}
