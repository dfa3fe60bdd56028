package com.dorbevel.util;

import java.util.Map;

/**
 * Containers which associate a map with each attributes
 */
public interface AttributeContainer {
/**
 * Returns the associated attributes
 */
  public Map getAttributes();
}
