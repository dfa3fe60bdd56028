package com.dorbevel.util;

/**
 * Implemented by objects that want to hear about changes to a mutable OC4JProperty.
 */
public interface OC4JPropertyListener {

    //
    // Method called to notify an object if a property was changed
    //
    public String propertyChanged(String name, String oldValue, String newValue);


}
