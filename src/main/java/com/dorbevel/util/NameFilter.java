/*
 * Declares a single boolean test that implementations apply to a name string.
 */
package com.dorbevel.util;

public interface NameFilter
{
  boolean implies(String name);
}
