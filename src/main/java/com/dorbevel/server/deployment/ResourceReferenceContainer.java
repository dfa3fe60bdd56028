/*
 * Declares what a holder of resource references offers: listing, adding and removing them, and
 * registering property change listeners.
 */
package com.dorbevel.server.deployment;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface ResourceReferenceContainer
{
  public List getResourceReferences();
  public void addResourceReference(ResourceReference ref);
  public void addPropertyChangeListener(PropertyChangeListener listener);
  public void removeResourceReference(ResourceReference ref);
}
