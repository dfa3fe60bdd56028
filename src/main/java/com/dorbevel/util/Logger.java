package com.dorbevel.util;

import java.util.Properties;

/**
 * A logger is an obect which handles logmessages from the
 * application.
 * Each logmessage is represented by a LogEvent-object.
 */
public interface Logger
{
  /**
   * Sets the LoggingContext.
   */
  public void setContext(LoggerContext context);

  /** Initilize the Logger. */
  public void init(Properties properties);

  /** Logs an event. */
  public void log(LogEvent event);

  /** Log the timestamp. */
  public void setLogTimestamp(boolean stamp);

  /** Close all files and stuff that need to be closed. */
  public void close();

}
