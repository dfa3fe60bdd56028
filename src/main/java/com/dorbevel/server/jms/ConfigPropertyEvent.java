package com.dorbevel.server.jms;

/**
 * The change of a configuration property: carries the property's new value.
 */
public class ConfigPropertyEvent
{
  public ConfigPropertyEvent(Object value)
  {
    m_value = value;
  }

  public Object getPropertyValue()
  {
    return m_value;
  }

  /**
   * Carries only the new value. The listener must know which property it registered for.
   */
  private final Object m_value;
}
