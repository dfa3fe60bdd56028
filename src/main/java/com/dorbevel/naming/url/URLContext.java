/*
 * Keeps a base URL and its own environment table for a read-only, flat naming context. Lookup is
 * left to subclasses and lookupLink goes through it, while each binding, renaming, subcontext or
 * listing method throws OperationNotSupportedException without touching the URL.
 */
package com.dorbevel.naming.url;

import com.dorbevel.naming.FlatContext;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Read-only context over a base URL: names are resolved relative to it by the subclass's lookup.
 * A URL can be neither written nor listed, so every other operation is refused.
 */
public abstract class URLContext extends FlatContext
{
  protected URL url;
  /**
   * Starts empty; getEnvironment returns its entries, but no method of this class reads them.
   */
  protected Hashtable environment = new Hashtable();

  public URLContext(URL url)
  {
    this.url = url;
  }

  public URL getURL()
  {
    return url;
  }

  /**
   * Links are not handled apart from lookup: the result is whatever lookup returns for the name.
   */
  public Object lookupLink(String name) throws NamingException
  {
    return lookup(name);
  }

  public void bind(String name, Object value) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public void rebind(String name, Object value) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public void unbind(String name) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public void rename(String from, String to) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public Context createSubcontext(String name) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public void destroySubcontext(String name) throws NamingException
  {
    throw new OperationNotSupportedException("URL contexts are read-only");
  }

  public NamingEnumeration list(String name) throws NamingException
  {
    throw new OperationNotSupportedException("A URL cannot be listed: " + url);
  }

  public NamingEnumeration listBindings(String name) throws NamingException
  {
    throw new OperationNotSupportedException("A URL cannot be listed: " + url);
  }

  public Object addToEnvironment(String name, Object value)
  {
    // Returns the previous value for the name, or null if there was none, as Hashtable.put does; a
    // null name or value throws NullPointerException.
    return environment.put(name, value);
  }

  public Object removeFromEnvironment(String name)
  {
    return environment.remove(name);
  }

  public Hashtable getEnvironment()
  {
    // A copy, so changes a caller makes to the returned table do not reach this context.
    return new Hashtable(environment);
  }

  /**
   * Nothing is held open here, so closing does nothing.
   */
  public void close()
  {
  }

  public String getNameInNamespace()
  {
    return url.toString();
  }

  public String toString()
  {
    return url.toString();
  }
}
