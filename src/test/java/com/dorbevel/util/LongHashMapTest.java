package com.dorbevel.util;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * The RMI client's map of interceptors by id: keeping, finding, removing and clearing entries.
 */
public class LongHashMapTest
{
  @Test
  public void keepsFindsRemovesAndClearsEntries()
  {
    // Four buckets: 1, 5 and 9 share one chain, and the fifth entry makes the table grow.
    LongHashMap map = new LongHashMap(4);
    map.put(1L, "one");
    map.put(5L, "five");
    map.put(9L, "nine");
    map.put(13L, "thirteen");
    map.put(2L, "two");
    assertNull(map.put(-7L, "minus seven"));
    assertEquals("five", map.put(5L, "FIVE"));

    assertEquals(6, map.size());
    assertEquals("FIVE", map.get(5L));
    assertEquals("nine", map.get(Integer.valueOf(9)));
    assertEquals("minus seven", map.get(-7L));
    assertEquals("thirteen", map.remove(13L));
    assertNull(map.get(13L));
    assertNull(map.remove(13L));
    assertEquals(5, map.size());

    map.clear();
    assertEquals(0, map.size());
    assertTrue(map.entrySet().isEmpty());
    assertNull(map.get(1L));
  }

  @Test
  public void iteratorRemovesTheEntryItReturned()
  {
    LongHashMap map = new LongHashMap(4);
    map.put(1L, "one");
    map.put(5L, "five");
    map.put(9L, "nine");
    map.put(2L, "two");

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
