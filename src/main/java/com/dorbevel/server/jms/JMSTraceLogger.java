package com.dorbevel.server.jms;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * This class is a wrapper around a logger obtained from TraceLogger.
 */
public class JMSTraceLogger {
  /**
   * Wraps a java.util.logging Logger obtained from TraceLogger for the given class, and keeps the
   * class name for the entering, exiting and throwing calls.
   */
  public JMSTraceLogger(Class sourceClass) {
    // The logger is looked up once per wrapper, so a wrapper is meant to be created once per class
    // and kept.
    m_logger = TraceLogger.getLogger(sourceClass);
    // The fully qualified class name is stored because Logger.entering, exiting and throwing take
    // the source class as a string.
    m_sourceClass = sourceClass.getName();
  }

  /** 
   * Logs a message at FINE level. The message appears on log file when you set
   * the log level to Level.FINE.
   * 
   * @param message the text to be logged.
   */
  public void fine(String message) {
    // No level check is needed here since Logger.log drops the record itself when FINE is not
    // enabled, and the message text is already built.
    m_logger.log(Level.FINE, message);
  }

  /**
   * Logs a formatted message at FINE level where you supply a parameterized
   * message. The message appears on log file when you set the log level to
   * Level.FINE.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   */
  public void fine(String msg, Object params[]) {
    // The params are kept in the record and substituted by the handler's formatter, so nothing is
    // formatted when FINE is off.
    m_logger.log(Level.FINE, msg, params);
  }

  /**
   * Logs a message at FINE level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINE.
   * 
   * @param msg text to be logged.
   * @param thrown exception/error to be logged.
   */
  public void fine(String msg, Throwable thrown) {
    // The throwable goes into the record unchanged, so handlers can print its stack trace.
    m_logger.log(Level.FINE, msg, thrown);
  }

  /**
   * Logs a message at FINE level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINE.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   * @param thrown exception/error to be logged.
   */
  public void fine(String msg, Object params[], Throwable thrown) {
    // Logger has no log method taking both params and a throwable, so the message is formatted
    // here with MessageFormat; the level check skips that formatting when FINE is off. For
    // example, "sent {0} to {1}" with params {"m1", "q"} gives "sent m1 to q".
    if (m_logger.isLoggable(Level.FINE))
      m_logger.log(Level.FINE, MessageFormat.format(msg, params), thrown);
  }

  /**
   * Logs a message at FINER level. The message appears on log file when you set
   * the log level to Level.FINER.
   * 
   * @param message the text to be logged.
   */
  public void finer(String message) {
    // Same as fine(String) but at FINER, which is below FINE, so it needs a lower configured level
    // to appear.
    m_logger.log(Level.FINER, message);
  }

  /**
   * Logs a formatted message at FINER level where you supply a parameterized
   * message. The message appears on log file when you set the log level to
   * Level.FINER.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   */
  public void finer(String msg, Object params[]) {
    // Params are substituted later by the formatter, only if the record is published.
    m_logger.log(Level.FINER, msg, params);
  }

  /**
   * Logs a message at FINER level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINER.
   * 
   * @param msg text to be logged.
   * @param thrown exception/error to be logged.
   */
  public void finer(String msg, Throwable thrown) {
    // The throwable is attached to the record so its stack trace is printed by the handler.
    m_logger.log(Level.FINER, msg, thrown);
  }

  /**
   * Logs a message at FINER level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINER.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   * @param thrown exception/error to be logged.
   */
  public void finer(String msg, Object params[], Throwable thrown) {
    // The check keeps MessageFormat.format from running when FINER is disabled, because a
    // formatted string has to be built before log is called.
    if (m_logger.isLoggable(Level.FINER))
      m_logger.log(Level.FINER, MessageFormat.format(msg, params), thrown);
  }

  /**
   * Logs a message at FINEST level. The message appears on log file when you
   * set the log level to Level.FINEST.
   * 
   * @param message the text to be logged.
   */
  public void finest(String message) {
    // FINEST is the lowest trace level, so this output appears only with the most verbose setting.
    m_logger.log(Level.FINEST, message);
  }

  /**
   * Logs a formatted message at FINEST level where you supply a parameterized
   * message. The message appears on log file when you set the log level to
   * Level.FINEST.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   */
  public void finest(String msg, Object params[]) {
    // Params stay unformatted in the record until a handler publishes it.
    m_logger.log(Level.FINEST, msg, params);
  }

  /**
   * Logs a message at FINEST level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINEST.
   * 
   * @param msg text to be logged.
   * @param thrown exception/error to be logged.
   */
  public void finest(String msg, Throwable thrown) {
    // The throwable travels in the record for the handler to render.
    m_logger.log(Level.FINEST, msg, thrown);
  }

  /**
   * Logs a message at FINEST level. This method is intended to log a
   * exception/error thrown by application. The exception's message and stack
   * trace are also appended to the log message. The message appears on log file
   * when you set the log level to Level.FINEST.
   * 
   * @param msg the raw parameterized message to be logged.
   * @param params the parameters to the message.
   * @param thrown exception/error to be logged.
   */
  public void finest(String msg, Object params[], Throwable thrown) {
    // Formatting is done eagerly and so guarded by the level check, because params and a throwable
    // cannot both be passed to Logger.log.
    if (m_logger.isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, MessageFormat.format(msg, params), thrown);
  }

  /** 
   * Indicates entry of a method. The trace information appears on the log file
   * when you set the logging level to FINER. The trace information includes
   * "ENTRY" string and the class name and method name of the entering
   * method.
   *
   * @param souceMethod the method name.
   */
  public void entering(String souceMethod) {
    // Logger.entering logs at FINER with the stored class name, so these calls show only when
    // FINER is enabled.
    m_logger.entering(m_sourceClass, souceMethod);
  }

  /**
   * Indicates entry of a method with parameters. The trace information appears
   * on the log file when you set the logging level to FINER. The trace
   * information includes "ENTRY" string, the class name and method name of the
   * entering method, and the values of the parameters.
   * 
   * @param souceMethod the method name.
   * @param params the parameters of the entering method.
   */
  public void entering(String souceMethod, Object params[]) {
    // The params are appended to the ENTRY record as its parameters.
    m_logger.entering(m_sourceClass, souceMethod, params);
  }

  /** 
   * Indicates exit from a method. The trace information is output to the log
   * file when you set the logging level to FINER. The trace information
   * includes "RETURN" string and the class name and the method name of the
   * exiting method.
   * 
   * @param sourceMethod the method name.
   */
  public void exiting(String sourceMethod) {
    // Logger.exiting logs a RETURN record at FINER.
    m_logger.exiting(m_sourceClass, sourceMethod);
  }

  /***
   * Indicates exit from a method with an result value. The trace information
   * appears on the log file when you set the logging level to FINER. The trace
   * information includes "RETURN" string, the class name and method name of the
   * exiting method, and the result value.
   * 
   * @param sourceMethod the method name.
   * @param result the result value.
   */
  public void exiting(String sourceMethod, Object result) {
    // The result is passed as the record's parameter at FINER.
    m_logger.exiting(m_sourceClass, sourceMethod, result);
  }

  /**
   * Indicates error exit from a method with an exception. The trace information
   * appears on the log file when you set the logging level to FINER. The trace
   * information includes "THROW" string, the class name and method name of the
   * method, and the exception's message and stack trace.
   * 
   * @param sourceMethod the method name.
   * @param thrown the thrown exception.
   */
  public void throwing(String sourceMethod, Throwable thrown) {
    // Logger.throwing logs a THROW record at FINER with the throwable attached.
    m_logger.throwing(m_sourceClass, sourceMethod, thrown);
  }

  /**
   * Fixed at construction and used as the source class in every entry, exit and throw record.
   */
  private final String m_sourceClass;
  /**
   * Never reassigned; every method in this class delegates to it.
   */
  private final Logger m_logger;
}
