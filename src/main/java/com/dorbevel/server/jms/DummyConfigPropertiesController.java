package com.dorbevel.server.jms;

/**
 * The configuration controller of a client outside the server: serves each property from the knob
 * table (Knobs), that is from the JVM's oc4j.jms.* system properties or the knob's default, typed
 * as the knob declares. Nothing changes the values at run time, so listeners are never called.
 */
final class DummyConfigPropertiesController
  implements ConfigPropertiesController
{
  private DummyConfigPropertiesController()
  {
  }

  static ConfigPropertiesController getDummyController()
  {
    return s_controller;
  }

  public Object getConfigProperty(String name)
  {
    return Knobs.getKnob(name);
  }

  /**
   * Values never change at run time, so the listener is ignored and the current value returned.
   */
  public Object listenToConfigProperty(String name, ConfigPropertyListener listener)
  {
    return Knobs.getKnob(name);
  }

  /**
   * One shared instance; the private constructor keeps it the only one.
   */
  private static final DummyConfigPropertiesController s_controller =
    new DummyConfigPropertiesController();
}
