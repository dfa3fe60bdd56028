/*
 * Parses name strings as JNDI composite names, handing out one shared stateless parser through
 * getInstance.
 */
package com.dorbevel.naming;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class CompositeNameParser implements NameParser
{
  private static final NameParser instance = new CompositeNameParser();

  public Name parse(String name) throws NamingException
  {
    // Badly formed strings surface as InvalidNameException from the CompositeName constructor.
    return new CompositeName(name);
  }

  public static NameParser getInstance()
  {
    return instance;
  }
}
