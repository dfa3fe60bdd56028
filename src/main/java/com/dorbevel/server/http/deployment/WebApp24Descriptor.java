package com.dorbevel.server.http.deployment;

import java.io.PrintWriter;

/**
 * A descriptor element that can also be written in the web application 2.4 form, which has no
 * mapped-name and no injection targets.
 */
public interface WebApp24Descriptor
{
  /**
   * Writes this element in the 2.4 form at the given indentation, leaving out mapped-name and
   * injection targets.
   */
  public void writeWebApp24XML(PrintWriter out, String indentation);
}
