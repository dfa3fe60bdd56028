/*
 * Holds a JMS message selector string, compiles it through EventRules into a Filter, and tests
 * messages against it. Both getSelector and readObject trim the text with munge, treat blank text
 * as no selector, and then call parse; after deserialization this rebuilds the transient compiled
 * fields. With no selector there is no filter, and every message is selected. Equality compares
 * the trimmed text first and then the compiled filters, so two differently written selectors are
 * equal when their filters compare equal.
 */
package com.dorbevel.server.jms;

import com.dorbevel.server.jms.filter.EventRules;
import com.dorbevel.server.jms.filter.Filter;
import com.dorbevel.server.jms.filter.MercuryMessage;
import com.dorbevel.server.jms.filter.MessageFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.jms.InvalidSelectorException;

public final class MessageSelector
  implements Serializable
{
  /**
   * Private; callers go through getSelector. Throws InvalidSelectorException when the text does
   * not compile.
   */
  private MessageSelector(final String selector)
    throws InvalidSelectorException
  {
    m_selector = munge(selector);
    parse();
  }

  /**
   * m_expr and m_filter are transient, so once the default fields are read the selector is trimmed
   * and compiled again. A compile failure is passed to JMSUtils.toIOException with message J2EE
   * JMS-02700.
   */
  private void readObject(final ObjectInputStream inp)
    throws IOException, ClassNotFoundException
  {
    inp.defaultReadObject();
    try
    {
      m_selector = munge(m_selector);
      parse();
    }
    catch (final Throwable ex)
    {
      JMSUtils.toIOException(
        JMSMessages.getMessage("J2EE JMS-02700", m_selector, ex), ex);
    }
  }

  /**
   * Only like-selectors are equal.
   *
   * @see #getCanonicalString()
   */
  public boolean equals(final Object obj)
  {
    if (obj == null)
      return (m_selector == null) ? true : false;

    MessageSelector that = null;

    // A String argument is compiled first, so raw selector text can be compared; text that fails
    // to compile is not equal.
    if (obj instanceof String)
    {
      try
      {
        that = new MessageSelector((String) obj);
      }
      catch (final Throwable ex)
      {
        return false;
      }
    }
    else if (obj instanceof MessageSelector)
    {
      that = (MessageSelector) obj;
    }
    else
      return false;

    if ((m_selector == that.m_selector) ||
         ((m_selector != null) && (m_selector.equals(that.m_selector))))
      return true;

    // Errors while comparing filters are logged at FINE and count as unequal.
    try
    {
      return m_filter.equals(that.m_filter);
    }
    catch (final Throwable ex)
    {
      s_traceLogger.fine("equals", ex);
      return false;
    }
  }

  public String toString()
  {
    return getSelectorString();
  }

  /**
   * @return As originally supplied.
   */
  synchronized String getSelectorString()
  {
    return JMSUtils.fold(m_selector);
  }

  /**
   * @return As interpreted.
   */
  public synchronized String getCanonicalString()
  {
    final String ret = (m_filter == null) ? "( TRUE )" : m_filter.toString();

    return JMSUtils.fold(ret);
  }

  public synchronized boolean selects(final DorbevelMessage msg)
  {
    return isSelected(msg);
  }

  /**
   * Any result collected by evalEvent means a match. An evaluation error gives false instead of
   * propagating.
   */
  public synchronized boolean isSelected(final DorbevelMessage msg)
  {
    if (m_selector == null)
      return true;

    final Vector results = new Vector();

    try
    {
      m_expr.evalEvent(msg, results);
    }
    catch (final Throwable ex)
    {
      return false;
    }

    return !results.isEmpty();
  }

  public boolean isIdempotent()
  {
    return (m_expr == null) ? true : m_expr.isIdempotent();
  }

  public static synchronized MessageSelector getSelector(final String selector)
    throws InvalidSelectorException
  {
    return new MessageSelector(munge(selector));
  }

  /**
   * Example: "  color = 'red'  " becomes "color = 'red'", while null, "" and "   " all become
   * null.
   */
  private static String munge(final String selector)
  {
    return ((selector == null) || selector.trim().equals("")) ?
                                                     null : selector.trim();
  }

  /**
   * Any exception is wrapped in InvalidSelectorException, with the quoted selector text prefixed
   * and the cause linked.
   */
  private void parse()
    throws InvalidSelectorException
  {
    if (m_selector == null) return;
    m_expr = null;

    try
    {
      final MessageFormat fmt = new MercuryMessage("jms");

      m_expr = new EventRules("rule", fmt);
      m_filter = m_expr.addQuery(m_selector, fmt);
    }
    catch (final Exception ex)
    {
      final InvalidSelectorException nex =
                  new InvalidSelectorException("\""+m_selector+"\": "+ex);
      nex.setLinkedException(ex);

      throw nex;
    }
  }

  private String m_selector = null;
  private transient EventRules m_expr = null;
  private transient Filter m_filter = null;

  /**
   * The class is looked up once through classForName and cached in messageSelectorClass.
   */
  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger((MessageSelector.messageSelectorClass == null)
      ? (messageSelectorClass =
        classForName("com.dorbevel.server.jms.MessageSelector"))
      : MessageSelector.messageSelectorClass);

  static final long serialVersionUID = 7556956619533397335L;

  static Class messageSelectorClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError ncdfe = new NoClassDefFoundError();
      ncdfe.initCause(e);
      throw ncdfe;
    }
  }
}
