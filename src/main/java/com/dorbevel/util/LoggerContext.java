package com.dorbevel.util;

import java.io.PrintWriter;

/**
 * This interface informs a logger about the application environment.
 */
public interface LoggerContext
{
  /**
   * If the logger logs an exception, it gets passed to this method.
   */
  public void printStackTrace(Throwable exception,PrintWriter out);
}
