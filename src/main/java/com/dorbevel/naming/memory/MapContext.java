/*
 * A hierarchical in-memory context: each level keeps a synchronized map from one name component to
 * an object, and nested contexts hold deeper levels. Every method taking a Name reads its first
 * component and acts locally when it is the last one. Otherwise it requires the bound object to be
 * a Context and forwards the rest of the name to it. load and save are empty hooks; only bind
 * calls save, after a successful change. Environment calls are accepted but store nothing.
 */
package com.dorbevel.naming.memory;

import com.dorbevel.naming.CompositeContext;
import com.dorbevel.naming.CompositeNameParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

public class MapContext extends CompositeContext
{
  protected Map bindings;

  public MapContext()
  {
    // Wrapping the map makes each single get, put or remove synchronized on it.
    this.bindings = Collections.synchronizedMap(new HashMap());
  }

  public void load() {
  }

  public void save() {
  }

  public Object lookup(Name name)
    throws NamingException
  {
    if (name.size() == 0) {
      return this;
    }
    // For "a/b/c" this is "a"; if more components follow, the object bound to "a" must be a
    // Context and is asked for "b/c".
    String shortName = name.get(0);
    Object object = this.bindings.get(shortName);
    if (object == null) {
      throw new NameNotFoundException(name.toString()); }
    if (name.size() > 1) {
      if (!(object instanceof Context)) {
        throw new NotContextException(shortName);
      }
      return ((Context)object).lookup(name.getSuffix(1));
    }
    return object;
  }

  public void bind(Name name, Object object) throws NamingException {
    if (name.size() == 0) {
      throw new NameAlreadyBoundException(name.toString());
    }
    String shortName = name.get(0);
    Object found = this.bindings.get(shortName);
    if (name.size() > 1) {
      // A missing intermediate name gives NameNotFoundException, while one bound to a non-context
      // gives NotContextException.
      if (!(found instanceof Context)) {
        if (found == null)
          throw new NameNotFoundException(name.toString());
        throw new NotContextException(shortName);
      }

      ((Context)found).bind(name.getSuffix(1), object);
    } else {
      if (found != null) {
        throw new NameAlreadyBoundException(name.toString());
      }
      this.bindings.put(shortName, object);
    }
    // A nested MapContext runs its own save as well, because the forwarded call is a bind on that
    // context.
    save();
  }

  public void rebind(Name name, Object object) throws NamingException {
    if (name.size() == 0) {
      throw new NameAlreadyBoundException(name.toString());
    }
    if (name.size() <= 1) {
      // A single-component rebind replaces any existing value without checking it; unlike bind, it
      // does not call save.
      this.bindings.put(name.get(0), object);
    } else {
      Object found = this.bindings.get(name.get(0));
      if (!(found instanceof Context)) {
        if (found == null)
          throw new NameNotFoundException(name.toString());
        throw new NotContextException(name.get(0));
      }

      ((Context)found).rebind(name.getSuffix(1), object);
    }
  }

  public void unbind(Name name) throws NamingException {
    if (name.size() <= 1) {
      if (this.bindings.remove(name.get(0)) == null)
        throw new NameNotFoundException(name.toString());
    } else {
      Object found = this.bindings.get(name.get(0));
      if (!(found instanceof Context)) {
        if (found == null)
          throw new NameNotFoundException(name.toString());
        throw new NotContextException(name.get(0));
      }

      ((Context)found).unbind(name.getSuffix(1));
    }
  }

  public void rename(Name from, Name to) throws NamingException {
    // Binding under the new name comes first, so a clash on to leaves from untouched.
    Object object = lookup(from);
    bind(to, object);
    unbind(from);
  }

  public NamingEnumeration list(Name name) throws NamingException {
    if (name.size() == 0) {
      // The enumeration walks this level's live entry set and yields NameClassPair entries
      // (false); listBindings passes true to get Binding entries.
      return new EntrySetNamingEnumeration(this.bindings.entrySet(), this, false);
    }
    String shortName = name.get(0);
    Object object = this.bindings.get(shortName);
    if (object == null) {
      throw new NameNotFoundException(name.toString()); }
    if (!(object instanceof Context)) {
      throw new NotContextException(shortName);
    }
    // Listing "a" passes an empty suffix to the bound context, which then lists its own entries.
    return ((Context)object).list(name.getSuffix(1));
  }

  public NamingEnumeration listBindings(Name name) throws NamingException
  {
    if (name.size() == 0) {
      return new EntrySetNamingEnumeration(this.bindings.entrySet(), this, true);
    }
    String shortName = name.get(0);
    Object object = this.bindings.get(shortName);
    if (object == null) {
      throw new NameNotFoundException(name.toString()); }
    if (!(object instanceof Context)) {
      throw new NotContextException(shortName);
    }
    return ((Context)object).listBindings(name.getSuffix(1));
  }

  public void destroySubcontext(Name name) throws NamingException {
    if (name.size() == 0) {
      throw new NamingException("Cannot destroy myself");
    }
    String shortName = name.get(0);
    Object object = this.bindings.get(shortName);
    if (object == null) {
      throw new NameNotFoundException(name.toString()); }
    if (!(object instanceof Context)) {
      throw new NotContextException(shortName);
    }
    // Only an entry holding a Context can be removed this way; its own entries are not checked
    // before it is dropped.
    if (name.size() == 1)
      this.bindings.remove(shortName); else
      ((Context)object).destroySubcontext(name.getSuffix(1));
  }

  public Context createSubcontext(Name name) throws NamingException
  {
    if (name.size() == 0) {
      throw new NamingException("Cannot create myself");
    }
    String shortName = name.get(0);
    Object object = this.bindings.get(shortName);
    if (name.size() == 1) {
      if (object != null) {
        throw new NameAlreadyBoundException(name.toString());
      }
      // A new subcontext is always a fresh MapContext, so deeper names in it follow the same
      // rules; creating "a/b" requires "a" to exist already.
      Context subContext = new MapContext();
      this.bindings.put(shortName, subContext);
      return subContext;
    }
    if (object == null) {
      throw new NameNotFoundException(shortName); }
    if (!(object instanceof Context)) {
      throw new NotContextException(shortName);
    }
    return ((Context)object).createSubcontext(name.getSuffix(1));
  }

  public Object lookupLink(Name name)
    throws NamingException
  {
    throw new OperationNotSupportedException();
  }

  public NameParser getNameParser(Name name) throws NamingException {
    return CompositeNameParser.getInstance();
  }

  public Object addToEnvironment(String name, Object value)
  {
    return null;
  }

  public Object removeFromEnvironment(String name)
  {
    return null;
  }

  public Hashtable getEnvironment()
  {
    // Each call returns a new empty table, so changes made to it are lost.
    return new Hashtable();
  }

  public void close() {
  }

  public String toString() {
    return "[MapContext: " + this.bindings + "]";
  }
}
