/*
 * Fills a LongHashMap of initial capacity 4 with four long keys. It then removes key 5 through the
 * entry-set iterator during iteration and key 9 through keySet().remove, and checks that exactly
 * those two are gone while 1 and 2 still map to their values.
 */
package com.dorbevel.util;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * The RMI client's map of interceptors by id: removing entries through its iterators.
 */
public class LongHashMapTest
{
  @Test
  public void iteratorRemovesTheEntryItReturned()
  {
    LongHashMap map = new LongHashMap(4);
    map.put(1L, "one");
    map.put(5L, "five");
    map.put(9L, "nine");
    map.put(2L, "two");

    // Iteration goes on past the removed entry to the end, so the later keys are still visited
    // after the removal.
    for (Iterator i = map.entrySet().iterator(); i.hasNext();)
      if (((Map.Entry) i.next()).getKey().equals(5L))
        i.remove();
    assertTrue(map.keySet().remove(9L));

    assertEquals(2, map.size());
    assertNull(map.get(5L));
    assertNull(map.get(9L));
    assertEquals("one", map.get(1L));
    assertEquals("two", map.get(2L));
  }
}
