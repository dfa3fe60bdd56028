package com.dorbevel.server.jms;

/**
 * Told by a ConfigPropertiesController when a configuration property it listens to changes.
 */
public interface ConfigPropertyListener
{
  /**
   * Called on each change after registration. The value at registration time comes back from
   * listenToConfigProperty.
   */
  void onConfigPropertyChange(ConfigPropertyEvent event);
}
