package com.dorbevel.server.jms;

/**
 * This is a nice and simple way to classify operations based on them being
 * implemented on QueueSession or TopicSession.
 */

public interface JMSDomain
{
  /**
   * Constant to indicate a domain is a QUEUE.
   */
  public static final int QUEUE = 0;

  /**
   * Constant to indicate a domain is a TOPIC.
   */
  public static final int TOPIC = 1;

  /**
   * Constant to indicate a domain is a UNIFIED topic/queue.
   */
  public static final int UNIFIED = 2;

  /**
   * Constant to indicate a transacted session.
   */
  public static final int SESSION_TRANSACTED = 0;

  /**
   * Returns TRUE if this MBean is an XA capable type.  Otherwise, this method
   * returns FALSE.
   */
  public boolean isXA();

  /**
   * Returns QUEUE, TOPIC or UNIFIED.
   */
  public int getDomain();
}
