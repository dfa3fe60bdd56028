package com.dorbevel.naming;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Base of the hierarchical contexts that work on Name objects: every String overload parses the
 * string as a composite name ("/" between components) and calls the Name overload.
 */
public abstract class CompositeContext implements Context
{
  /**
   * The Name overloads are left to subclasses; each String method here only parses and delegates.
   */
  public Object lookup(String name) throws NamingException
  {
    // CompositeName splits on '/', so "a/b" becomes two components and "" an empty name.
    return lookup(new CompositeName(name));
  }

  public void bind(String name, Object value) throws NamingException
  {
    bind(new CompositeName(name), value);
  }

  public void rebind(String name, Object value) throws NamingException
  {
    rebind(new CompositeName(name), value);
  }

  public void unbind(String name) throws NamingException
  {
    unbind(new CompositeName(name));
  }

  public void rename(String from, String to) throws NamingException
  {
    rename(new CompositeName(from), new CompositeName(to));
  }

  public NamingEnumeration list(String name) throws NamingException
  {
    return list(new CompositeName(name));
  }

  public NamingEnumeration listBindings(String name) throws NamingException
  {
    return listBindings(new CompositeName(name));
  }

  public void destroySubcontext(String name) throws NamingException
  {
    destroySubcontext(new CompositeName(name));
  }

  public Context createSubcontext(String name) throws NamingException
  {
    return createSubcontext(new CompositeName(name));
  }

  public Object lookupLink(String name) throws NamingException
  {
    return lookupLink(new CompositeName(name));
  }

  public NameParser getNameParser(String name) throws NamingException
  {
    // Even the parser is found through the Name overload, so a subclass picks it per name.
    return getNameParser(new CompositeName(name));
  }

  /**
   * The prefix is cloned so the caller's Name is kept; prefix "a" and name "b" give "a/b".
   */
  public Name composeName(Name name, Name prefix) throws NamingException
  {
    Name result = (Name)prefix.clone();
    result.addAll(name);
    return result;
  }

  public String composeName(String name, String prefix) throws NamingException
  {
    // Both strings are parsed as composite names, so the result joins them with '/'.
    return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
  }

  /**
   * A context held in memory does not know where it is bound, so it has no full name.
   */
  public String getNameInNamespace() throws NamingException
  {
    throw new OperationNotSupportedException("getNameInNamespace() is not supported");
  }
}
