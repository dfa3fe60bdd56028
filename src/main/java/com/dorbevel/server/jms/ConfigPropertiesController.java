package com.dorbevel.server.jms;

/**
 * Serves the values of the JMS configuration properties (the oc4j.jms.* knobs), typed as each knob
 * declares (Boolean, Integer, Long, ...), and tells listeners when a value changes.
 */
public interface ConfigPropertiesController
{
  /**
   * Callers cast the result to the type the knob declares. Null when the knob has no value.
   */
  Object getConfigProperty(String name);

  /**
   * Registers the listener for later changes of the property and returns its current value.
   */
  Object listenToConfigProperty(String name, ConfigPropertyListener listener);
}
