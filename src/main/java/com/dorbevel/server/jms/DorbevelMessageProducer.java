/*
 * Implements a JMS message producer that keeps per-producer defaults for delivery mode, priority,
 * time to live and the message ID and timestamp flags, checking each setter's value and recording
 * it through state. The four public send overloads all funnel into one private send, which
 * enforces the bound-or-unbound destination rule, checks the send parameters and the message, and
 * hands everything, with the current ID and timestamp flags and the producer's stats, to the
 * session. A producer built with a destination must use the overloads without one; a producer
 * built with a null destination must name one on every send.
 */
package com.dorbevel.server.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageProducer;
import javax.management.j2ee.statistics.JMSProducerStats;

public class DorbevelMessageProducer
  extends JMSObject
  implements MessageProducer, JMSDomain
{
  // constructor
  DorbevelMessageProducer(DorbevelSession sess, Destination dest, int domain) throws JMSException {
    super("Producer", sess);
    m_sess   = sess;
    m_dest   = dest;
    m_domain = domain;
    
    DorbevelDestination.checkDestination(dest);
    
    // the exception queue cannot be produced to
    if ("jms/Oc4jJmsExceptionQueue".equals(JMSUtils.getName(dest))) {
      JMSUtils.toInvalidDestinationException(JMSMessages.getMessage("J2EE JMS-01800", dest));
    }
    
    m_sess.attach(this);
    
    state("domain", JMSUtils.pp(m_domain), true);
    state("destination", JMSUtils.getName(m_dest), true);
    state("deliveryMode", JMSUtils.ppDelMode(m_deliveryMode));
    state("priority", new Integer(m_priority));
    state("timeToLive", new Long(m_ttl));
    state("disableMessageID", new Boolean(m_noMsgID));
    state("disableMessageTimestamp", new Boolean(m_noTimestamp));

    initPhase("messageWaitTime");
    initEvent("expiredMessageCount");
    initEvent("messageCount");
    initEvent("pendingMessageCount");

    // Statistics are added to the session here and removed in localClose, which is all this
    // producer does on close.
    m_stats = getProxy().getJMSProducerStats(JMSUtils.getName(m_dest), 
      getJMSStats().getName());
    m_sess.add(m_stats);
      
    state("stats", m_stats, true);
  }
  
  // api
  public String toString() {
    // A producer without a destination prints no destination part, for example QueueSender[id] for
    // domain 0.
    String d = (m_dest==null)?"":","+m_dest;
    return ((m_domain == 0) ? "QueueSender" : 
              ((m_domain == 1) ? "TopicPublisher" : "MessageProducer")) + 
           "["+getID()+d+"]";
  }
  
  // internals
  protected final void localClose() {
    m_sess.remove(m_stats);
  }
  protected final void localNextTrans() {
    initEvent("pendingMessageCount");
  }
 
  public final synchronized int getDeliveryMode() throws JMSException {
    lock("getDeliveryMode");
    try {
      return m_deliveryMode;
    } finally {
      unlock();
    }
  }
  
  public final synchronized Destination getDestination() throws JMSException {
    lock("getDestination");
    try {
      return m_dest;
    } finally {
      unlock();
    }
  }
  
  public final synchronized boolean getDisableMessageID() throws JMSException {
    lock("getDisableMessageID");
    try {
      return m_noMsgID;
    } finally {
      unlock();
    }
  }
  
  public final synchronized boolean getDisableMessageTimestamp() throws JMSException {
    lock("getDisableMessageTimestamp");
    try {
      return m_noTimestamp;
    } finally {
      unlock();
    }
  }
  
  public final synchronized int getPriority() throws JMSException {
    lock("getPriority");
    try {
      return m_priority;
    } finally {
      unlock();
    }
  }
  
  public final synchronized long getTimeToLive() throws JMSException {
    lock("getTimeToLive");
    try {
      return m_ttl;
    } finally {
      unlock();
    }
  }
  
  public final synchronized void send(Message message) throws JMSException {
    // The overloads without a destination use the bound one and, in this form, the producer's
    // current defaults.
    send(false, m_dest, message, m_deliveryMode, m_priority, m_ttl);
  }
  
  public final synchronized void send(Message message, 
                           int deliveryMode, 
                           int priority, 
                           long timeToLive) throws JMSException {
    send(false, m_dest, message, deliveryMode, priority, timeToLive);
  }
  
  public final synchronized void send(Destination dest, Message message) throws JMSException {
    // Naming a destination is allowed only when the producer was built without one.
    send(true, dest, message, m_deliveryMode, m_priority, m_ttl);
  }
  
  public final synchronized void send(Destination dest,
        Message message,
        int deliveryMode,
        int priority, 
        long timeToLive) throws JMSException {
    send(true, dest, message, deliveryMode, priority, timeToLive);
  }
  
  public final synchronized void setDeliveryMode(int deliveryMode) throws JMSException {
    lock("setDeliveryMode");
    try {
      // The same check is applied per call in send.
      checkDeliveryMode(deliveryMode);
      m_deliveryMode = deliveryMode;
      state("deliveryMode", JMSUtils.ppDelMode(m_deliveryMode));
    } finally {
      unlock();
    }
  }
  
  public final synchronized void setDisableMessageID(boolean disableID) throws JMSException {
    lock("setDiableMessageID");
    try {
      m_noMsgID = disableID;
      state("disableMessageID", new Boolean(m_noMsgID));
    } finally {
      unlock();
    }
  }
  
  public final synchronized void setDisableMessageTimestamp(boolean disableTimestamp) throws JMSException {
    lock("setDisableMessageTimestamp");
    try {
      m_noTimestamp = disableTimestamp;
      state("disableMessageTimestamp", new Boolean(m_noTimestamp));
    } finally {
      unlock();
    }
  }
  
  public final synchronized void setPriority(int priority) throws JMSException {
    lock("setPriority");
    try {
      checkPriority(priority);
      m_priority = priority;
      state("priority", new Integer(m_priority));
    } finally {
      unlock();
    }
  }
  
  public final synchronized void setTimeToLive(long ttl) throws JMSException {
    lock("setTimeToLive");
    try {
      // A time to live of zero passes the check and is the default.
      checkTtl(ttl);
      m_ttl = ttl;
      state("timeToLive", new Long(m_ttl));
    } finally {
      unlock();
    }
  }
  
  // internal
  public final boolean isXA() {return m_sess.isXA();}
  public final int getDomain(){return m_domain;}
  
  // internals
  private void checkDeliveryMode(int deliveryMode) throws JMSException {
    // 2 = persistent, 1 = non-persistent
    if (deliveryMode != 2 &&
        deliveryMode != 1)
    {
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01801", this, new Integer(deliveryMode)));
    }
  }
  
  /**
   * Accepts 0 through 9 inclusive; 10 or -1 is reported.
   */
  private void checkPriority(int priority) throws JMSException {
    if (priority < MIN_PRIORITY ||
        priority > MAX_PRIORITY)
    {
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01802", this, new Integer(priority)));
    }
  }
  
  private void checkTtl(long ttl) throws JMSException {
    if (ttl < 0)
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01803", this, new Long(ttl)));
  }
  
  private void send(boolean explicitDest,
                    Destination dest, 
                    Message message, 
                    int deliveryMode,
                    int priority, 
                    long timeToLive) throws JMSException {
    lock("send");
    try { 
      // An explicit destination on a bound producer raises UnsupportedOperationException, a null
      // explicit destination is reported as invalid, and a send without destination on an unbound
      // producer raises UnsupportedOperationException.
      if (explicitDest) {
        if (m_dest != null)
          throw new UnsupportedOperationException(JMSMessages.getMessage("J2EE JMS-01804", this, dest));
          
        if (dest == null) {
          JMSUtils.toInvalidDestinationException(JMSMessages.getMessage("J2EE JMS-01805", this));
        }
        
        DorbevelDestination.checkDestination(dest);
      } else {
        if (m_dest == null) 
          throw new UnsupportedOperationException(JMSMessages.getMessage("J2EE JMS-01805", this));
      }
  
      
      // Parameters are checked in the order mode, priority, time to live, and only then is a null
      // message rejected with MessageFormatException.
      checkDeliveryMode(deliveryMode);
      checkPriority(priority);
      checkTtl(timeToLive);
      
      if (message == null) {
        throw new MessageFormatException(JMSMessages.getMessage("J2EE JMS-01806", this));
      }
      
      // The ID and timestamp flags come from the producer's fields, not from the send arguments.
      m_sess.send(this, dest, message, deliveryMode, priority, timeToLive, m_noMsgID, m_noTimestamp, getJMSStats());
    } finally {
      unlock();
    }
  }
  
  // data
  private final JMSProducerStats m_stats;
  /**
   * Defaults are persistent delivery (2), priority 4 within 0..9, and a time to live of 0.
   */
  private       int     m_deliveryMode  = 2;
  private       int     m_priority      = 4;
  private       long    m_ttl           = 0L;
  private       boolean m_noMsgID       = false;
  private       boolean m_noTimestamp   = false;
  private final Destination     m_dest;
  private final DorbevelSession m_sess;
  private final int             m_domain;
  
  // constants
  public static final int MIN_PRIORITY = 0;
  public static final int MAX_PRIORITY = 9;
  
  /**
   * Equals MAX_PRIORITY - MIN_PRIORITY + 1, that is 9 - 0 + 1 = 10 levels.
   */
  public static final int NUM_PRIORITY = 10;
}
