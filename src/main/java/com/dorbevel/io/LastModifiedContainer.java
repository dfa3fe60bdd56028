package com.dorbevel.io;

import java.io.IOException;

/**
 * Allows to set and get the last modified time of the entries
 * of an implementing container.
 *
 */
public interface LastModifiedContainer {
  /**
   * Entries are addressed by name; each implementing container decides how names map to its
   * entries.
   */
  public boolean setLastModified(String entryName, long lastModified)
          throws IOException;

  public long getLastModified(String entryName)
          throws IOException;
}
