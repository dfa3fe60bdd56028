/*
 * Hooks a collecting handler onto the JMS logger, logs the same port-in-use message once under the
 * US default locale and once under the French one, and checks that each record carries the bundle
 * and the formatted text of the locale in force when it was logged. The default locale and the
 * handler are restored in finally so the rest of the JVM is unaffected.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * JMS log messages come out of the JMSMessageBundle of the JVM's locale.
 */
public class JMSMessagesTest
{
  @Test
  public void logMessageComesOutInTheJvmLocale() throws Exception
  {
    final List<LogRecord> records = new ArrayList<LogRecord>();
    // java.util.logging calls publish on the logging thread, here the test thread, so a plain list
    // is enough.
    Handler handler = new Handler() {
      public void publish(LogRecord r) { records.add(r); }
      public void flush() { }
      public void close() { }
    };
    Logger logger = Logger.getLogger("oracle.j2ee.jms");
    Locale saved = Locale.getDefault();
    logger.addHandler(handler);
    try
    {
      Locale.setDefault(Locale.US);
      JMSMessages.severePortInUse(12345);
      Locale.setDefault(Locale.FRANCE);
      JMSMessages.severePortInUse(12345);
    }
    finally
    {
      Locale.setDefault(saved);
      logger.removeHandler(handler);
    }

    assertEquals(2, records.size());
    // The US record uses the root bundle, and 12345 comes out with the US grouping separator as
    // 12,345.
    assertEquals(Locale.ROOT, records.get(0).getResourceBundle().getLocale());
    assertEquals("jms.xml: port 12,345 already in use.", records.get(0).getMessage());
    assertEquals(JMSMessageBundle_fr.class, records.get(1).getResourceBundle().getClass());
    // The French text is built with MessageFormat rather than written out, since the French
    // grouping character comes from the JDK's locale data.
    assertEquals(new MessageFormat("jms.xml: port {0} already in use.", Locale.FRANCE)
                   .format(new Object[] {12345}), records.get(1).getMessage());
  }
}
