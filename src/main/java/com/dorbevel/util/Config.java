package com.dorbevel.util;

import java.io.IOException;

/**
 * A config is a object that tracks its change.
 *
 * You may use a configurator to update it, refresh it, make it invalid
 */
public interface Config {
    /**
     * Was there any change?
     */
    public boolean isUpdated();

    /**
     * Updates the current settings.
     */
    public void update() throws InstantiationException;

    /**
     * Invalidates all data.
     */
    public void invalidate();

    /**
     * Will store any changes.
     */
    public void store() throws IOException;
}
