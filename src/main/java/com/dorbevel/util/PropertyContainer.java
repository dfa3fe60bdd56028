package com.dorbevel.util;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;

/**
 * Keyed string properties; the registered listener is told when a property is added, changed or
 * removed.
 */
public interface PropertyContainer
{
  public String getProperty(String key);
  public void setProperty(String key, String value);
  public void remove(String key);
  public int getPropertyCount();
  public Iterator getPropertyNames();
  public Set getKnownKeys();
  /**
   * adds a property change listener to this property container
   * if a property is added, changed or removed the prop change event is fired
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);
}
