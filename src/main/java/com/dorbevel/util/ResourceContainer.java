/*
 * Contract for finding resources by path, either one URL or an Enumeration of them.
 */
package com.dorbevel.util;

import java.net.URL;
import java.util.Enumeration;

public interface ResourceContainer
{
  public URL getResource(String path);
  public Enumeration getResources(String path);
}
