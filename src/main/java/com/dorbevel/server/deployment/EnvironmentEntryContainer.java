/*
 * Contract for a holder of environment entries, listed in order, removed by index, that accepts
 * property-change listeners.
 */
package com.dorbevel.server.deployment;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface EnvironmentEntryContainer
{
	public List getEnvironmentEntries();
	public void addEnvironmentEntry(EnvironmentEntry entry);
	public void removeEnvironmentEntry(int index);

	public void addPropertyChangeListener(PropertyChangeListener listener);
}
