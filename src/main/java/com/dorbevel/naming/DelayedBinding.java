/*
 * Defers producing a bound object until getInstance is called, which may throw NamingException.
 */
package com.dorbevel.naming;

import javax.naming.NamingException;

public interface DelayedBinding
{
  public Object getInstance() throws NamingException;
}
