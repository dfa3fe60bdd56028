package com.dorbevel.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
* A hash map with primitive <code>long</code> keys, similar to the Java class
* <code>Hashtable</code>.
*
* @see       java.util.Hashtable
*/
public class LongHashMap
         extends AbstractMap
         implements Serializable
{
  /**
   * Walks the buckets in index order and follows each chain's next links. The map is not locked
   * and changes are not detected while iterating.
   */
  private class LongHashMapEntrySetIterator
         implements Iterator
  {
    private LongLinkedEntry entry;
    private LongLinkedEntry previousEntry;
    private int pos;

    private LongHashMapEntrySetIterator()
    {
      // pos starts at 0, so bucket 0 is checked here. getNextEntry increments pos before it looks
      // at a bucket.
      if (m_entries[0] != null)
        entry = m_entries[0];
      else
        getNextEntry();
    }

    public Object next()
    {
      if (entry == null)
        throw new NoSuchElementException();

      LongLinkedEntry tmp = entry;
      getNextEntry();
      return tmp;
    }

    public void remove()
    {
      // Removes the entry last returned by next(); entry already points past it.
      if (previousEntry == null)
        throw new IllegalStateException();

      LongHashMap.this.remove(previousEntry.key);
      previousEntry = null;
    }

    public boolean hasNext()
    {
      return (entry != null);
    }

    private void getNextEntry()
    {
      previousEntry = entry;

      // When the current chain ends, this moves to the next non-empty bucket. Running past the
      // last bucket leaves entry null, which ends iteration.
      if (entry == null || entry.next == null)
      {
        do
        {
          pos++;

          if (pos >= m_entries.length)
          {
            entry = null;
            return;
          }
        }
        while (m_entries[pos] == null);

        entry = m_entries[pos];
      }
      else
        entry = entry.next;
    }
  }

  private class LongHashMapEntrySet
         extends AbstractSet
  {
    public Iterator iterator()
    {
      return new LongHashMapEntrySetIterator();
    }

    /**
     * Reports the map's count directly rather than counting entries.
     */
    public int size()
    {
      return m_size;
    }
  }

  /**
   * The hashtable data.
   */
  private LongLinkedEntry m_entries[];

  /**
   * The total number of entries in the hash table.
   */
  private int m_size;

  /**
   *   factor which stands for how much extra space in the hashtable
   * will be created max.
   *
   */
  private static final int EXPANSION_FACTOR = 2;

  /**
   * Constructs a new, empty hashtable with the default initial
   * capacity.
   */
  public LongHashMap()
  {
    // Defaults to 100 buckets.
    this(100);
  }

  /**
   * Constructs a new, empty hashtable with the specified initial
   * capacity.
   *
   * @param      initialCapacity   the initial capacity of the hashtable.
   */
  public LongHashMap(int initialCapacity)
  {
    // initialCapacity must be positive. A negative value throws NegativeArraySizeException, and 0
    // makes every index computation divide by zero.
    m_entries = new LongLinkedEntry [initialCapacity];
  }

  /**
   * @return a set of Map.Entry objects
   */
  public Set entrySet()
  {
    return new LongHashMapEntrySet();
  }

  /**
   * Returns the value to which the key is mapped in this hash table.
   * This can also be a cast form a <code>long</code> to an
   * <code>Object</code>. Java will cast the <code>long</code> to a
   * <code>Long</code> object and execute <code>get(Object)</code>.
   *
   * @param      key   a key in the hashtable.
   * @return     the value to which the key is mapped in this hashtable.
   *             <code>null</code> if the key is not mapped to any value in
   *            this hashtable.
   * @see        java.util.Hashtable#put(java.lang.Object, java.lang.Object)
   */
  public Object get(Object key)
  {
    try
    {
      // Any Number is narrowed with longValue, so Integer 5 and Long 5 find the same entry, and
      // Double 5.7 looks up 5. Non-Number keys give null, while a null key throws
      // NullPointerException.
      return get(((Number)key).longValue());
    }
    catch(ClassCastException x)
    {
      return null;
    }
  }

  /**
   * Returns the value to which the key is mapped in this hash table.
   * <code>null</code> if the key is not mapped to any value in
   * this hash table.
   *
   * @param      key   a key in the hashtable.
   * @return     the value to which the key is mapped in this hashtable.
   * @see        java.util.Hashtable#put(java.lang.Object, java.lang.Object)
   */
  public Object get(long key)
  {
    // Get the correct bucket and check to see if the entry is in it
    int pos = getEntryIndex(key, m_entries.length);
    LongLinkedEntry entry = m_entries[pos];

    while (entry != null)
    {
      // Keys are compared by their full long value, so keys that share a bucket stay separate
      // entries in one chain.
      if ((entry.key == key))
        return entry.value;

      entry = entry.next;
    }

    // No bucket entry!
    return null;
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hash table. The key cannot be
   * <code>null</code>. <p>
   *
   * The value can be retrieved by calling the <code>get</code> method
   * with a key that is equal to the original key.
   *
   * @param      key     the hashtable key.
   * @param      value   the value.
   * @return     the previous value to which the key was mapped in this hashtable.
   * @exception  NullPointerException  if the key is
   *               <code>null</code>.
   * @see        java.util.Hashtable#get(java.lang.Object)
   */
  public Object put(Object key, Object value)
  {
    // Unlike get, a non-Number key throws ClassCastException here, and null throws
    // NullPointerException.
    return put(((Number)key).longValue(), value);
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hash table. <p>
   *
   * The value can be retrieved by calling the <code>get</code> method
   * with a key that is equal to the original key.
   *
   * @param      key     the hashtable key.
   * @param      value   the value.
   * @return     the previous value to which the key was mapped in this hashtable.
   * @see        java.util.Hashtable#get(java.lang.Object)
   */
  public synchronized Object put(long key, Object value)
  {
    // Creates the key if it is not already in the hashtable.
    int length = m_entries.length;
    int pos = getEntryIndex(key, length);
    LongLinkedEntry entry = m_entries[pos];

    if (entry != null)
    {
      // The bucket is not empty so see if the key does
      // already exist. If so update it.
      do
      {
        if ((entry.key == key))
        {
          Object old = entry.value;
          entry.value = value;
          return old;
        }
      }
      while ((entry = entry.next) != null);

      // Back to the bucket head, so the new entry can be placed in front of the existing chain.
      entry = m_entries[pos];
    }

    // this part is only reachable if a new one is added

    // Add a new entry
    m_size++;

    // After an insert, once m_size exceeds the bucket count, the table grows to twice m_size. For
    // example, the 101st entry in 100 buckets gives 202 buckets.
    m_entries[pos] = new LongLinkedEntry(key, value, entry);

    // Rehash table if the load factor is to high (more entries than the table can hold)
    if (m_size > m_entries.length)
      setHashSize(EXPANSION_FACTOR * m_size);

    return null;
  }

  /**
   * Gets the index into the hash table where the entry with the index
   * <code>key</code> is located.
   *
   * @param key The key to get the location for
   * @param length0 length of the hashtable
   * @return the index into the hash map
   */
  private static int getEntryIndex(long key, int length0)
  {
    // Only the low 32 bits of the key count, and the sign bit is cleared so the index is never
    // negative. For example, -1 gives 2147483647 % 100 = 47. Keys that differ only in their upper
    // 32 bits always share a bucket.
    return ((int)key & 0x7fffffff) % length0;
  }

  /**
   * Removes the entry with the specified
   * <code>key</code> from the hash table. Does nothing if the key is not
   * in the hash table.
   *
   * @param      key the key to remove.
   * @return     the value to which the key had been mapped in this hashtable,
   *             or <code>null</code> if the key did not have a mapping.
   */
  public Object remove(Object key)
  {
    try
    {
      // Uses the same narrowing as get(Object): non-Number keys give null.
      return remove(((Number)key).longValue());
    }
    catch(ClassCastException x)
    {
      return null;
    }
  }

  /**
   * Removes the entry with the specified
   * <code>key</code> from the hash table. Does nothing if the key is not
   * in the hash table.
   *
   * @param      key the key to remove.
   * @return     the value to which the key had been mapped in this hashtable,
   *             or <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(long key)
  {
    // Get the proper bucket and check it for the key
    int pos = getEntryIndex(key, m_entries.length);

    if (m_entries[pos] != null)
    {
      LongLinkedEntry previous = null;
      LongLinkedEntry entry = m_entries[pos];

      do
      {
        if ((entry.key == key))
        {
          m_size--;

          // Unlinks from the predecessor, or moves the bucket head when the match is first in its
          // chain.
          if (previous != null)
            previous.next = entry.next;
          else
            m_entries[pos] = entry.next;

          return entry.value;
        }

        previous = entry;
      }
      while ((entry = entry.next) != null);
    }

    // key did not have a mapping
    return null;
  }

  /**
   * Returns the number of keys in this hash table.
   *
   * @return     the number of keys in this hash table.
   */
  public int size()
  {
    return m_size;
  }

  /**
   * Sets the size of the hash map.
   *
   * @param newLength new size of the hash map
   */
  private void setHashSize(int newLength)
  {
    // A matching length is a no-op. Lengths below 1 are rejected because the index computation
    // needs a positive modulus.
    if(newLength == m_entries.length)
      return;

    if(newLength < 1)
      throw new IllegalArgumentException("Invalid length");

    LongLinkedEntry [] oldEntries = m_entries;
    LongLinkedEntry [] newEntries = new LongLinkedEntry[newLength];

    for(int x = 0; x < oldEntries.length; x++)
    {
      if(oldEntries[x] != null)
      {
        LongLinkedEntry entry = oldEntries[x];

        while(entry != null)
        {
          LongLinkedEntry e2 = entry;
          // next must be read before e2.next is overwritten. Entries are moved, not copied, and
          // pushed onto new chain heads, so chain order may reverse.
          entry = e2.next;
          int pos = getEntryIndex(e2.key, newLength);
          e2.next = newEntries[pos];
          newEntries[pos] = e2;
        }
      }
    }

    // The new table is swapped in only after every entry has been moved.
    m_entries = newEntries;
  }
}
