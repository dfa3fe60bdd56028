package com.dorbevel.naming;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

import oracle.oc4j.naming.SimpleName;

/**
 * Parses names for flat namespaces: the whole string, slashes included, is kept as one component,
 * sharing one stateless instance.
 */
public class FlatNameParser implements NameParser
{
  private static final NameParser instance = new FlatNameParser();

  public Name parse(String name) throws NamingException
  {
    // A new Name on each call, so a caller may change it without touching another's.
    return new SimpleName(name);
  }

  public static NameParser getInstance()
  {
    return instance;
  }
}
