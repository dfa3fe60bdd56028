/*
 * Formats log and exception messages from a resource bundle and writes them to a shared logger,
 * echoing severe ones to standard error. Each specific call, such as severeConnectionMismatch,
 * passes a fixed message key and its arguments to one of the log overloads. Those overloads look
 * up the key's pattern through getMessage, fill in the arguments with MessageFormat, log the text
 * and then call printStdErr. The overloads that take an exception class also build an exception
 * carrying the same text and return it, so the caller can throw it or return it.
 */
package com.dorbevel.server.jms;

import com.dorbevel.server.jms.config.XMLConfigException;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.naming.Context;

import oracle.j2ee.util.CustomerLogger;

/**
 * JMS message bundle class. Provides messaging support for the JMS
 * implementation.
 */

public class JMSMessages
{
  /**
   * The logger's resource bundle is named after the bundle class, which loadClass loads on first
   * use and caches in jmsMessageBundleClass; that field has no initializer of its own, so the
   * value stored here during class initialization is not reset afterwards.
   */
  private static final Logger s_logger =
    CustomerLogger.getLogger(
      "oracle.j2ee.jms", 
      (JMSMessages.jmsMessageBundleClass == null ?
        (JMSMessages.jmsMessageBundleClass = loadClass("com.dorbevel.server.jms.JMSMessageBundle")):
        JMSMessages.jmsMessageBundleClass).getName());
  /**
   * Compared by Level.intValue, so with SEVERE (1000) as the threshold, WARNING (900) and INFO
   * (800) messages are not echoed.
   */
  private static Level STDERR_THRESHOLD = Level.SEVERE;

  public static String getMessage(String id)
  {
    return getMessage(id, new Object [] {});
  }

  public static String getMessage(String id, Object arg1)
  {
    return getMessage(id, new Object [] {arg1});
  }

  public static String getMessage(String id, Object arg1, Object arg2)
  {
    return getMessage(id, new Object [] {arg1, arg2});
  }

  public static String getMessage(
    String id, Object arg1, Object arg2, Object arg3)
  {
    return getMessage(id, new Object [] {arg1, arg2, arg3});
  }

  public static String getMessage(
    String id, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    return getMessage(id, new Object [] {arg1, arg2, arg3, arg4});
  }

  public static String getMessage(String id, Object [] args)
  {
    // ResourceBundle.getString throws MissingResourceException when the key is absent, so every
    // key used below must exist in the bundle.
    String s = s_logger.getResourceBundle().getString(id);

    // Positional placeholders pick args by index; with a pattern "{0} failed on {1}" and args
    // {"a", "b"} the result is "a failed on b", and an empty array leaves the placeholders as they
    // are.
    return MessageFormat.format(s, args);
  }

  protected static void log(Level level, String id)
  {
    log(level, id, new Object [] {});
  }

  protected static void log(Level level, String id, Object [] args)
  {
    // Checking isLoggable first skips the bundle lookup and formatting entirely when the level is
    // filtered out, and stderr is then skipped as well.
    if (s_logger.isLoggable(level))
    {
      String msg = getMessage(id, args);

      s_logger.log(level, msg);
      printStdErr(level, msg);
    }
  }

  protected static void log(Level level, String id, Throwable t)
  {
    log(level, id, new Object [] {}, t);
  }

  protected static void log(
    Level level, String id, Object [] args, Throwable t)
  {
    if (s_logger.isLoggable(level))
    {
      String msg = getMessage(id, args);

      s_logger.log(level, msg, t);
      printStdErr(level, msg);
    }
  }

  protected static Exception log(
    Level level, String id, Class exClass)
  {
    return log(level, id, new Object [] {}, exClass);
  }

  protected static Exception log(
    Level level, String id, Object [] args, Class exClass)
  {
    return log(level, id, args, null, exClass);
  }

  protected static Exception log(
    Level level, String id, Throwable t, Class exClass)
  {
    return log(level, id, new Object [] {}, t, exClass);
  }

  /**
   * Unlike the other overloads, this one always formats and echoes because the message is also
   * needed for the returned exception, so a SEVERE message reaches stderr even when the logger
   * filters it.
   */
  protected static Exception log(
    Level level, String id, Object [] args, Throwable t,
    Class exClass)
  {
    String msg = getMessage(id, args);

    if (t != null)
      s_logger.log(level, msg, t);
    else
      s_logger.log(level, msg);

    printStdErr(level, msg);

    // JMSUtils.make receives the exception class and the formatted text, and its result is cast to
    // Exception for the caller to cast further and throw or return.
    return (Exception)JMSUtils.make(exClass, msg);
  }

  private static void printStdErr(Level level, String msg)
  {
    // messages at or above the threshold are also echoed to stderr

    if ((level.intValue() >= STDERR_THRESHOLD.intValue()))
      System.err.println("*** (" + level.toString() + ")" +
        " " + msg);
  }

  // ========== specific logging calls ==========

  public static void severeAlienSessionType(ConnectionConsumer cons, 
    Object sess)
  {
    log(Level.SEVERE, "J2EE JMS-01300", 
      new Object [] {cons, sess.getClass()});
  }

  public static void severeConnectionMismatch(ConnectionConsumer cons, 
    Connection consConn, Session sess, Connection sessConn)
  {
    log(Level.SEVERE, "J2EE JMS-01301", 
      new Object [] {cons, consConn, sess, sessConn});
  }

  public static void severeUnableToBind(Context ctx, Map env, Throwable t)
    throws InstantiationException
  {
    // Arguments are passed as {env, ctx}, so the pattern sees the environment as {0} and the
    // context as {1}; the built exception is thrown here rather than returned.
    throw (InstantiationException)log(Level.SEVERE, "J2EE JMS-02520",
      new Object [] {env, ctx}, t, instantiationExceptionClass == null ?
        (instantiationExceptionClass = loadClass(
        "java.lang.InstantiationException")) : instantiationExceptionClass);
  }

  public static void severePortInUse(int port)
    throws InstantiationException
  {
    log(Level.SEVERE, "J2EE JMS-02512",
      new Object [] {new Integer(port)});
  }

  public static void severeListenerError(
    Session sess, MessageListener listener, Message msg,
    int redelivery)
  {
    log(Level.SEVERE, "J2EE JMS-01914", 
      new Object [] {sess, listener, msg, new Integer(redelivery)});
  }

  public static void severeSessionRunError(Session sess, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-01919", new Object [] {sess}, t);
  }

  public static void severeConnectionConsumerRunError(
    ConnectionConsumer cons, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-01306", new Object [] {cons}, t);
  }

  public static void severeCannotCreateConsumer(
    Destination dest, String sel, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-01305", new Object [] {dest, sel}, t);
  }

  public static void severeCannotGetSession(ServerSession serverSess, 
    Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-01304", new Object [] {serverSess}, t);
  }

  public static void severeCannotLoadMessage(MessageConsumer cons, 
    Session sess, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-01303", new Object [] {cons, sess}, t);
  }

  public static void severeCannotSetState(String clientID, 
    String connID, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-02612", new Object [] {clientID, connID}, t);
  }

  public static void severeCannotGetState(String key, Throwable t)
  {
    log(Level.SEVERE, "J2EE JMS-02611", new Object [] {key}, t);
  }

  public static void warningBadForeign(String where, Message message,
    Throwable t)
  {
    log(Level.WARNING, "J2EE JMS-02601", new Object [] {where, message}, t);
  }

  public static void warningKnobUpdateError(String name, 
    Object newValue, Throwable t)
  {
    log(Level.WARNING, "J2EE JMS-02631", new Object [] {name, newValue}, t);
  }

  public static XMLConfigException warningDuplicateListener(
    String listener, String rootTag)
  {
    // The exception is returned, not thrown, so the caller decides whether a duplicate listener
    // aborts configuration.
    return (XMLConfigException)log(Level.WARNING, "J2EE JMS-03181",
      new Object [] {listener, rootTag},
      xmlConfigExceptionClass == null ? (xmlConfigExceptionClass =
        loadClass("com.dorbevel.server.jms.config.XMLConfigException")) :
          xmlConfigExceptionClass);
  }

  public static XMLConfigException warningListenerNotRegistered(
    String listener, String rootTag)
  {
    return (XMLConfigException)log(Level.WARNING, "J2EE JMS-03182",
      new Object [] {listener, rootTag},
      xmlConfigExceptionClass == null ? (xmlConfigExceptionClass =
        loadClass("com.dorbevel.server.jms.config.XMLConfigException")) :
          xmlConfigExceptionClass);
  }

  public static void infoUpdatingSchemaVersion()
  {
    log(Level.INFO, "J2EE JMS-03206");
  }

  public static void infoDirectEnlistment()
  {
    log(Level.INFO, "J2EE JMS-03280");
  }

  public static void infoHttpTunnelErrorCode(String errCode, Throwable t)
  {
    log(Level.INFO, "J2EE JMS-03315", new Object [] {errCode}, t);
  }

  static Class jmsMessageBundleClass;
  static Class instantiationExceptionClass;
  static Class xmlConfigExceptionClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
   * original as its cause, so the method can be used inside static field initializers.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      NoClassDefFoundError err = new NoClassDefFoundError();

      err.initCause(e);

      throw err;
    }
  }
}
