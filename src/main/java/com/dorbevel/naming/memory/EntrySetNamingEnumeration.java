/*
 * Turns a map's entry set into a NamingEnumeration of either Binding objects (name and bound
 * value) or NameClassPair objects (name and the value's class name). It reads one entry ahead: the
 * constructor and each next or nextElement call fetch the following entry into current, so hasMore
 * only has to test current for null.
 */
package com.dorbevel.naming.memory;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class EntrySetNamingEnumeration
  implements NamingEnumeration
{
  protected Iterator entries;
  protected Context context;
  protected Object current;
  protected NamingException exception;
  protected boolean bindings;

  public EntrySetNamingEnumeration(Set entrySet, Context context, boolean bindings)
  {
    this.entries = entrySet.iterator();
    this.context = context;
    this.bindings = bindings;
    // Fetched ahead here so hasMore is correct before the first next call, including false at once
    // for an empty set.
    this.current = getNextValue();
  }

  public boolean hasMore()
  {
    return hasMoreElements();
  }

  public boolean hasMoreElements()
  {
    // current is null only when the iterator is exhausted, because getNextValue builds a new
    // object for every entry it reads.
    return this.current != null; }

  public void close() {
  }
  public Object nextElement() {
    if (this.current == null) throw new NoSuchElementException();
    Object value = this.current;
    this.current = getNextValue();
    return value;
  }

  private NameClassPair getNextValue() {
    if (!this.entries.hasNext()) return null;
    Map.Entry entry = (Map.Entry)this.entries.next();
    // Keys must be Strings or the cast throws; in name-class mode the value must be non-null,
    // since its class name is taken.
    return this.bindings ? new Binding((String)entry.getKey(), entry.getValue()) : new NameClassPair((String)entry.getKey(), entry.getValue().getClass().getName());
  }

  public Object next() throws NamingException {
    if ((this.current == null) && (this.exception != null)) {
      throw this.exception;
    }

    Object value = this.current;
    this.current = getNextValue();
    return value;
  }
}
