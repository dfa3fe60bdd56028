/*
 * Declares what an owner of EJB references offers: the list of references, adding and removing
 * one, and registering a property-change listener.
 */
package com.dorbevel.server.ejb.deployment;

import java.beans.PropertyChangeListener;
import java.util.List;

public abstract interface EJBReferenceContainer
{
  public abstract List getEJBReferences();

  public abstract void addEJBReference(EJBReference reference);

  public abstract void removeEJBReference(EJBReference reference);

  public abstract void addPropertyChangeListener(PropertyChangeListener listener);
}
