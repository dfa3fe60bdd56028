package com.dorbevel.util;

import java.util.Properties;

/**
 * The MemoryLogger logs events into memory (max. 20 events)
 *
 * @hidden
 */
public class MemoryLogger implements Logger
{
  //------------------------------------    variables

  private transient LoggerContext context;
  /**
   * Fixed capacity; the events array is sized from it when the logger is created.
   */
  private int logMaxLength = 20;
  private LogEvent[] events = new LogEvent[logMaxLength];
  private boolean isFull = false;
  private int logPointer = 0;

  //------------------------------------    methods

  /**
   * Logs an event.
   */
  public synchronized void log(LogEvent event)
  {
    // Ring buffer: once every slot is used, writing wraps to 0 and overwrites the oldest event.
    // isFull then stays true.
    if (logPointer == events.length)
    {
      isFull = true;
      logPointer = 0;
    }

    events[logPointer] = event;

    logPointer++;
  }

  /**
   * Sets the LoggingContext.
   */
  public void setContext(LoggerContext context)
  {
    this.context = context;
  }

  //-------------------------------------------- public methods
  /**
   * @return Returns the events.
   */
  public synchronized LogEvent[] getEvents()
  {
    LogEvent[] clone = null;

    if (isFull)
    {
      // Once full, output starts at logPointer, which holds the oldest event, and wraps, so events
      // come oldest first. logPointer may equal the length, hence the modulo.
      clone = new LogEvent[events.length];

      // the oldest event sits at the next write position
      int logIndex = logPointer % events.length;

      for (int i = 0; i < clone.length; i++)
      {
        // Callers get serializable copies, never the stored events. A null passed to log throws
        // NullPointerException here.
        clone[i] = events[logIndex].getSerializableVersion();

        logIndex = (logIndex + 1 ) % events.length;
      }
    }
    else
    {
      // Before the first wrap, only the first logPointer slots hold events.
      clone = new LogEvent[logPointer];

      for (int i = 0; i < clone.length; i++)
      {
        clone[i] = events[i].getSerializableVersion();
      }
    }

    return clone;
  }

  /* (non-Javadoc)
   * @see com.dorbevel.util.Logger#init(java.util.Properties)
   */
  public void init(Properties properties)
  { /* no need to implement */ }

  /* (non-Javadoc)
   * @see com.dorbevel.util.Logger#setLogTimestamp(boolean)
   */
  public void setLogTimestamp(boolean stamp)
  { /* no need to implement */ }

  /* (non-Javadoc)
   * @see com.dorbevel.util.Logger#close()
   */
  public void close()
  { /* no need to implement */ }
}
