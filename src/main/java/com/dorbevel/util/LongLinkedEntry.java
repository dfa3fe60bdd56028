package com.dorbevel.util;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of a LongHashMap bucket chain: a long key, its value and the next entry of the
 * same bucket.
 */
public class LongLinkedEntry implements Map.Entry, Serializable
{
  long key;
  Object value;
  LongLinkedEntry next;

  public LongLinkedEntry(long key, Object value, LongLinkedEntry next)
  {
    this.key = key;
    this.value = value;
    this.next = next;
  }

  public Object getKey()
  {
    // Boxed on each call, so equality and hashing follow Long's rules.
    return Long.valueOf(key);
  }

  public Object getValue()
  {
    return value;
  }

  public Object setValue(Object value)
  {
    Object old = this.value;
    this.value = value;
    return old;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Map.Entry))
      return false;
    Map.Entry e = (Map.Entry) o;
    // Equal only to an entry with an equal Long key; an Integer key never matches.
    return getKey().equals(e.getKey())
      && (value == null ? e.getValue() == null : value.equals(e.getValue()));
  }

  public int hashCode()
  {
    // Same formula as the Map.Entry contract, so equal entries of any class hash alike.
    return getKey().hashCode() ^ (value == null ? 0 : value.hashCode());
  }
}
