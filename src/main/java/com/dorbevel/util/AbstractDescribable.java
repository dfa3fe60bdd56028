/*
 * Holds a name, display name and description. Each change made through a setter goes to the
 * listeners as an event named after the field, with the old and new values. The constructors
 * assign the fields directly and send no events.
 */
package com.dorbevel.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * The common base of the named descriptor items: keeps the name, display name and description
 * and tells the registered listeners of every change made through the setters.
 */
public abstract class AbstractDescribable implements Describable, Serializable {
  private String name;
  private String displayName;
  private String description;

  /**
   * The event source is this object, and the setters notify only the listeners added here.
   */
  private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  public AbstractDescribable() {
  }

  public AbstractDescribable(String name) {
    this.name = name;
  }

  public AbstractDescribable(String name, String displayName, String description) {
    this.name = name;
    this.displayName = displayName;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public void setName(String name) {
    // The old value is read before the new one is assigned, so the event can carry both.
    // PropertyChangeSupport sends nothing when the two values are equal and not null; for example,
    // setting "a" over "a" sends no event.
    String old = this.name;
    this.name = name;
    firePropertyChangeEvent("name", old, name);
  }

  public void setDisplayName(String displayName) {
    String old = this.displayName;
    this.displayName = displayName;
    firePropertyChangeEvent("displayName", old, displayName);
  }

  public void setDescription(String description) {
    String old = this.description;
    this.description = description;
    firePropertyChangeEvent("description", old, description);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Subclasses can call this to report changes to their own properties to the same listeners.
   */
  protected void firePropertyChangeEvent(String property, Object oldValue, Object newValue) {
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }
}
