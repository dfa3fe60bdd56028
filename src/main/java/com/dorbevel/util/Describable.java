/*
 * Interface pairing name, display name and description getters and setters with registration and
 * removal of PropertyChangeListener objects, one listener per call.
 */
package com.dorbevel.util;

import java.beans.PropertyChangeListener;

public interface Describable {
  public String getName();

  public String getDisplayName();

  public String getDescription();

  public void setName(String name);

  public void setDisplayName(String displayName);

  public void setDescription(String description);

  public void addPropertyChangeListener(
    PropertyChangeListener propertyChangeListener);

  public void removePropertyChangeListener(
    PropertyChangeListener propertyChangeListener);
}
