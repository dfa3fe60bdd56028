package com.dorbevel.util;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * This class represents an event to be written as a logmessage.
 */
public class LogEvent
  implements Serializable
{
  public static final long serialVersionUID = -3523880675037507039L;
  public static final int TYPE_NORMAL = 1;
  public static final int TYPE_WARNING = 2;
  public static final int TYPE_ERROR = 3;
  public static final int TYPE_CRITICALERROR = 4;

  //-------------------------------------------- member variables
  private String message;
  private Throwable throwable;
  // only filled in serializable copies; otherwise computed from throwable
  private String throwableTrace;
  private int type;
  private long time;

  //-------------------------------------------- constructor
  public LogEvent(String message)
  {
    this(message,null);
  }

  public LogEvent(String message,Throwable throwable)
  {
    // With a throwable the type defaults to TYPE_ERROR, otherwise TYPE_NORMAL. The time is taken
    // when the event is built.
    this(message,throwable,(throwable==null?TYPE_NORMAL:TYPE_ERROR),(System.currentTimeMillis()));
  }

  public LogEvent(String message,Throwable throwable,int type,long time)
  {
    super();
    this.message=message;
    this.throwable=throwable;
    this.type=type;
    this.time=time;
  }

  //-------------------------------------------- methods
  public String getMessage()
  {
    return this.message;
  }

  public Throwable getThrowable()
  {
    return this.throwable;
  }

  /**
   * @return the severity of the message, should be one of TYPE_NORMAL,TYPE_WARNING,TYPE_ERROR,TYPE_CRITICALERROR
   */
  public int getType()
  {
    // A stored type below TYPE_NORMAL, such as 0, is replaced by one derived from whether a
    // throwable is present. Values above TYPE_CRITICALERROR are returned unchanged.
    if(type<TYPE_NORMAL)
      return throwable==null?TYPE_NORMAL:TYPE_ERROR;
    else
      return type;
  }

  /**
   * @return the time of the logentry
   */
  public long getTime()
  {
    return this.time;
  }

  /**
   * @return the stackTrace or null if not a throwable-event
   */
  public String getThrowableTrace()
  {
    // Serializable copies carry only this text and no throwable, so the stored text takes
    // precedence.
    if(throwableTrace!=null)
      return throwableTrace;

    if(throwable==null)
      return null;

    CharArrayWriter cw=new CharArrayWriter();
    PrintWriter pw=new PrintWriter(cw);
    throwable.printStackTrace(pw);
    pw.flush();
    pw.close();
    return new String(cw.toCharArray());
  }

  /**
   * @return a copy of this object, with the throwable replaced by its stack trace text
   */
  public LogEvent getSerializableVersion()
  {
    // The copy never holds the throwable, so getThrowable() on it returns null. Only the trace
    // text survives.
    LogEvent clone=new LogEvent(this.message);
    clone.type=this.getType();
    clone.time=this.time;
    clone.throwableTrace=this.getThrowableTrace();
    return clone;
  }


}
