/*
 * An in-memory context whose single map is keyed by whole slash-separated name strings, not by
 * nested contexts. Lookup returns a direct binding or, when some key lies under the name, a
 * SubContext view back onto this context. Bind, rebind, unbind and rename all edit that one map
 * while holding its lock. Environment entries live in a separate Hashtable that lookups never
 * read, and listing is delegated to a helper enumeration over the map.
 */
package com.dorbevel.naming.memory;

import com.dorbevel.naming.FlatContext;
import com.dorbevel.naming.SubContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import oracle.oc4j.naming.BindingsEnumeration;

public class FlatMapContext extends FlatContext
{
  protected Map bindings;
  protected Hashtable m_environment = new Hashtable();

  public FlatMapContext()
  {
    this.bindings = new HashMap();
  }

  /**
   * The caller's map becomes the store itself, so changes made through either reference are seen
   * by both.
   */
  public FlatMapContext(Map bindings) {
    this.bindings = bindings;
  }

  public Object lookup(String name)
    throws NamingException
  {
    // An empty name refers to this context itself.
    if (name.length() == 0) {
      return this;
    }
    Object object;
    synchronized (this.bindings) {
      object = this.bindings.get(name);
    }

    if (object == null)
    {
      // No direct binding: treat the name as a subcontext if any key lies below it
      synchronized (this.bindings) {
        // The slash keeps a key such as "ab/x" from matching "a". For example, with only "a/b"
        // bound, lookup("a") finds no direct entry, tests "a/", matches, and returns a subcontext
        // for "a/".
        name = name + '/';
        for (Iterator iterator = this.bindings.keySet().iterator(); iterator.hasNext(); ) {
          if (iterator.next().toString().startsWith(name))
          {
            return createSubcontext(name);
          }
        }
      }

      // Because the slash was appended above, the exception reports the name with a trailing
      // slash.
      throw new NameNotFoundException(name);
    }
    return object;
  }

  public void bind(String name, Object object)
    throws NamingException
  {
    bindInternally(name, object, true);
  }

  private void bindInternally(String name, Object object, boolean checkForExistence)
    throws NamingException
  {
    if (name.length() == 0) {
      // The empty name is this context, which counts as always bound, so nothing can be bound to
      // it.
      throw new NameAlreadyBoundException(toString());
    }
    synchronized (this.bindings) {
      // With checkForExistence false, as rebind passes, an existing value is overwritten; an entry
      // holding null counts as unbound.
      if ((checkForExistence) && (this.bindings.get(name) != null))
        throw new NameAlreadyBoundException(name.toString());
    }
    synchronized (this.bindings) {
      this.bindings.put(name, object);
    }
  }

  public void rebind(String name, Object object) throws NamingException
  {
    if (name.length() == 0) {
      throw new NameAlreadyBoundException(toString());
    }
    // Locks the map, the same lock that bind and the other methods take.
    synchronized (this.bindings) {
      bindInternally(name, object, false);
    }
  }

  public void unbind(String name)
    throws NamingException
  {
    synchronized (this.bindings) {
      // remove returns null for an absent key, so unbinding a missing name fails and leaves the
      // map unchanged.
      if (this.bindings.remove(name) == null)
        throw new NameNotFoundException(name);
    }
  }

  public void rename(String from, String to) throws NamingException
  {
    // The new name is bound before the old one is removed, so if to is already taken the exception
    // leaves from bound.
    Object object = lookup(from);
    bindInternally(to, object, true);
    unbind(from);
  }

  public Object addToEnvironment(String name, Object value) {
    // Returns the previous value for the key, or null; the stored values change no naming
    // behaviour.
    return this.m_environment.put(name, value);
  }

  public Object removeFromEnvironment(String name) {
    return this.m_environment.remove(name);
  }

  public Hashtable getEnvironment() {
    return this.m_environment;
  }

  public void close() {
  }

  public Context createSubcontext(String name) {
    return new SubContext(this, name);
  }

  public void destroySubcontext(String name) {
    throw new UnsupportedOperationException();
  }

  public NamingEnumeration list(String name) throws NamingException {
    return BindingsEnumeration.list(name, this.bindings);
  }

  public NamingEnumeration listBindings(String name) {
    return BindingsEnumeration.listBindings((Context)this, name, this.bindings);
  }

  public Object lookupLink(String name) {
    throw new UnsupportedOperationException();
  }
}
