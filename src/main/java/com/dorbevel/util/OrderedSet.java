/*
 * Keeps elements in insertion order in a list while rejecting nulls and duplicates, so it can act
 * as a Set.
 */
package com.dorbevel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OrderedSet
  extends ArrayList
  implements Set
{
  public OrderedSet() {
    super();
  }

  public OrderedSet(Collection c) {
    this();

    addAll(c);
  }

  /**
   * Returns false for null or for an element equal to one already held, found by a linear contains
   * scan.
   */
  public boolean add(Object o) {
    if (o == null)
      return false;

    if (contains(o))
      return false;

    return super.add(o);
  }

  /**
   * A null collection adds nothing; adding [a, a, b] to [b] adds only a and returns true.
   */
  public boolean addAll(Collection c) {
    boolean setChanged = false;

    if (c != null) {
      Iterator itr = c.iterator();

      while (itr.hasNext())
        if (add(itr.next()))
          setChanged = true;
    }
    return setChanged;
  }

  // equal to any Set with the same elements, as the Set contract asks, not to a List
  public boolean equals(Object o) {
    return new HashSet(this).equals(o);
  }

  /**
   * Uses the Set hash so it stays consistent with equals.
   */
  public int hashCode() {
    return new HashSet(this).hashCode();
  }
}
