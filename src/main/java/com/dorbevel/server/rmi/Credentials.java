/*
 * Contract for supplying a username and password as strings.
 */
package com.dorbevel.server.rmi;

public interface Credentials
{
  public String getUsername();

  public String getPassword();

}
