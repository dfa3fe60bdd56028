/*
 * Turns a Map into a JNDI NamingEnumeration, yielding Binding objects when the flag is true and
 * NameClassPair objects otherwise. Entries are read lazily through one live iterator over the
 * map's entry set.
 */
package com.dorbevel.naming;

import java.util.Iterator;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

public class MapNamingEnumeration implements NamingEnumeration {
   private Iterator iterator;
   private boolean bindings;

   /**
    * With bindings true, every value must be an Object[] of at least two elements whose first is a
    * String, or next() fails with a cast or index exception; with false, every value must be a
    * String.
    */
   public MapNamingEnumeration(Map map, boolean bindings) {
      this.iterator = map.entrySet().iterator();
      this.bindings = bindings;
   }

   /**
    * Nothing to release, and the iterator is left where it stands.
    */
   public void close() {
   }

   /**
    * Past the end, the iterator throws NoSuchElementException instead of returning null.
    */
   public Object next() {
      Map.Entry entry = (Map.Entry)this.iterator.next();
      Object value = entry.getValue();
      // binding values are {className, object}; plain listings map name to class name
      return this.bindings ? new Binding((String)entry.getKey(), (String)((Object[])value)[0], ((Object[])value)[1]) : new NameClassPair(entry.getKey().toString(), (String)entry.getValue());
   }

   public Object nextElement() {
      return this.next();
   }

   public boolean hasMoreElements() {
      return this.iterator.hasNext();
   }

   public boolean hasMore() {
      return this.iterator.hasNext();
   }
}
