package com.dorbevel.naming;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Base of the contexts that work on whole string names (folders, archives, remote and flat maps):
 * every Name overload passes the name's string form to the String overload, and names are parsed
 * flat.
 */
public abstract class FlatContext implements Context
{
  public Object lookup(Name name) throws NamingException
  {
    // For a CompositeName, toString rejoins the components with '/', so the String overload sees
    // the whole path.
    return lookup(name.toString());
  }

  public void bind(Name name, Object value) throws NamingException
  {
    bind(name.toString(), value);
  }

  public void rebind(Name name, Object value) throws NamingException
  {
    rebind(name.toString(), value);
  }

  public void unbind(Name name) throws NamingException
  {
    unbind(name.toString());
  }

  public void rename(Name from, Name to) throws NamingException
  {
    rename(from.toString(), to.toString());
  }

  public NamingEnumeration list(Name name) throws NamingException
  {
    return list(name.toString());
  }

  public NamingEnumeration listBindings(Name name) throws NamingException
  {
    return listBindings(name.toString());
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    destroySubcontext(name.toString());
  }

  public Context createSubcontext(Name name) throws NamingException
  {
    return createSubcontext(name.toString());
  }

  public Object lookupLink(Name name) throws NamingException
  {
    return lookupLink(name.toString());
  }

  public NameParser getNameParser(Name name) throws NamingException
  {
    // The name is ignored: every name in a flat context parses the same way.
    return FlatNameParser.getInstance();
  }

  public NameParser getNameParser(String name) throws NamingException
  {
    return FlatNameParser.getInstance();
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
    // Composed through CompositeName rather than FlatNameParser, so prefix and name are joined
    // with '/'.
    return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
  }

  /**
   * A flat context has no full name of its own unless a subclass knows where it stands.
   */
  public String getNameInNamespace() throws NamingException
  {
    throw new OperationNotSupportedException("getNameInNamespace() is not supported");
  }
}
