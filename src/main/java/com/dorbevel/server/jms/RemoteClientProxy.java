/*
 * Server-proxy variant that reports it is outside a container and supplies no server connection,
 * monitoring or transaction support. Server lookups return null, verifyJMSServer accepts anything,
 * the statistics getters return null, and the add, remove and MBean setters do nothing.
 * createStats hands back the shared DummyStats instance. Secure operations run directly on the
 * calling thread. The only state is a per-instance map that setState fills and getState reads.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.transaction.Transaction;

class RemoteClientProxy
  extends JMSServerProxy
{
  @Override
  public boolean inContainer()
  {
    return false;
  }

  @Override
  public boolean getDebug()
  {
    return false;
  }

  @Override
  public JMSCommands getJMSServer(final String user,
                                  final String password)
    throws JMSException
  {
    return null;
  }

  @Override
  public JMSCommands getJMSServer(final InetAddress addr,
                                  final int port,
                                  final String user,
                                  final String password)
    throws JMSException
  {
    return null;
  }

  @Override
  public void verifyJMSServer(final JMSCommands server)
    throws JMSException
  {
  }

  /**
   * Overwrites the same three fixed keys on each call, storing doClone as a Boolean. Example:
   * after setState("c1", "k9", true), getState with the doClone key returns Boolean.TRUE, and any
   * key not set here returns null.
   */
  @Override
  public void setState(final String clientID,
                       final String connID,
                       final boolean doClone)
  {
    m_stateMap.put("Oc4jJMS.clientID", clientID);
    m_stateMap.put("Oc4jJMS.connectionID", connID);
    m_stateMap.put("Oc4jJMS.doClone", new Boolean(doClone));
  }

  @Override
  public Object getState(final String key)
  {
    return m_stateMap.get(key);
  }

  /**
   * Configuration comes from DummyConfigPropertiesController's dummy controller, not from a
   * server.
   */
  @Override
  public ConfigPropertiesController getPropertiesController()
  {
    return DummyConfigPropertiesController.getDummyController();
  }

  /**
   * Calls op.execute() directly and lets its exception propagate. A SecureOperation that does not
   * override execute gives null.
   */
  @Override
  public Object doSecureOp(final SecureOperation op)
    throws Exception
  {
    return op.execute();
  }

  /**
   * The same direct call, made through executeNoException.
   */
  @Override
  public Object doSecureOpNoException(final SecureOperation op)
  {
    return op.executeNoException();
  }

  @Override
  public JMSConnectionStats getJMSConnectionStats(final String metricPath)
  {
    return null;
  }

  @Override
  public JMSSessionStats getJMSSessionStats(final String metricPath)
  {
    return null;
  }

  @Override
  public JMSConsumerStats getJMSConsumerStats(final String origin,
                                              final String metricPath)
  {
    return null;
  }

  @Override
  public JMSProducerStats getJMSProducerStats(final String dest,
                                              final String metricPath)
  {
    return null;
  }

  @Override
  public void addConnection(final JMSConnectionStats conn)
  {
  }

  @Override
  public void removeConnection(final JMSConnectionStats conn)
  {
  }

  @Override
  public void addSession(final JMSConnectionStats conn,
                         final JMSSessionStats sess,
                         final boolean transacted)
  {
  }

  @Override
  public void removeSession(final JMSConnectionStats conn,
                            final JMSSessionStats sess)
  {
  }

  @Override
  public void addEndpoint(final JMSSessionStats sess,
                          final JMSEndpointStats endpoint)
  {
  }

  @Override
  public void removeEndpoint(final JMSSessionStats sess,
                             final JMSEndpointStats endpoint)
  {
  }

  @Override
  public DummyStats createStats(final String parent,
                                final String self,
                                final String type)
  {
    return DummyStats.getInstance();
  }

  @Override
  public void setJMSConnectionMBean(final DummyStats stats,
                                    final DorbevelConnection conn,
                                    final long startTime,
                                    final boolean isLocal,
                                    final InetAddress addr,
                                    final int port)
  {
  }

  @Override
  public void setJMSConnectionConsumerMBean(final DummyStats stats,
                                            final DorbevelConnectionConsumer cons,
                                            final DorbevelConnection conn,
                                            final String dest,
                                            final String name,
                                            final String selector,
                                            final int maxMsgs)
  {
  }

  /**
   * No enlisting transaction is reported here, and doEnlist returns false without using either
   * transaction.
   */
  @Override
  public Transaction getEnlistingTrans()
  {
    return null;
  }

  @Override
  public boolean doEnlist(final Transaction appTrans, final Transaction tx)
  {
    return false;
  }

  /**
   * Holds only what setState has stored.
   */
  private final Map m_stateMap = new HashMap();
}
