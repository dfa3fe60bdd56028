package com.dorbevel.server.jms;

import java.util.List;

import javax.jms.JMSException;

/**
 * JMSCommands lists the commands and constants that comprise the
 * Oracle Application Server JMS wire protocol. <P>
 *
 * Conventions:<UL>
 *
 * <LI> A complete conversation consists of:<UL>
 *       <LI> Peer one sends a Protocol and a Login.
 *       <LI> Peer two replies with a Protocol and a Login.
 *       <LI> Peer one may send zero or more messages. </UL>
 *
 * <LI> Each request receives a reply.
 * </UL>
 *
 */
public interface JMSCommands
{

  /* JMS API major version assumed supported */
  public final static int JMS_MAJOR_VERSION         = 1;

  /* JMS API minor version assumed supported */
  public final static int JMS_MINOR_VERSION         = 0;

  /* Oracle Application Server JMS Protocol revision number */
  public final static int JMS_REV                   = 3;

  /** Dorbevel JMS base constant */
  public final static int JMS_BASE               = 0xdeadbeef; // -559038737

  /* HTTP Dorbevel JMS protocol cookie */
  public final static int JMS_HTTP_PROTOCOL      = 0xdeadbf56; // -559038634

  /* Dorbevel JMS protocol cookie */
  public final static int JMS_PROTOCOL           = 0xdeadbef2; // -559038734

  /* Another revision check */
  public final static int JMS_REV_1012           = 2;

  /* Protocol cookie for the 1012 revision */
  public final static int JMS_PROTOCOL_1012      = 0xdeadbef1; // -559038735

  /* Login packet */
  public final static int JMS_LOGIN              = 0xbabecafe; // -1161901314

  /** Generic error code or auth failure */
  public final static int JMS_LOGIN_FAILED       = -1;

  /** Successful completion of operation */
  public final static int JMS_OK                 = 1234;

  /** JMSException returned from server */
  public final static int JMS_EXCEPTION          = 4321;

  /** Session sequence number is too large (server has probably restarted) */
  public final static int SEQUENCE_NUMBER_TOO_LARGE = -1234;

  /* *** Oracle Application Server JMS runtime */
  /** JMS::registerConnection - create server state for a session */
  public final static int JMS_REGISTERCONN       = 1000;
  /** JMS::ping - test server, get exception */
  public final static int JMS_PING               = 1001;
  /** JMS::closeConnection - tell server to destroy session state */
  public final static int JMS_CLOSECONN          = 1002;
  /** JMS::getKnobs - get map of internal session configuration parms */
  public final static int JMS_GETKNOBS           = 1003;
  /** JMS::getStats - get map of internal session statistics */
  public final static int JMS_GETSTATS           = 1004;

  /* *** Destination */
  /** Destination::getDestinations - get all QUEUEs, TOPICs and/or UNIFIEDs */
  public final static int JMS_GETDEST            = 2000;
  /** Destination::getDurables - get all Durable/Unified Destinations */
  public final static int JMS_GETDUR             = 2001;
  /** Destination::createDorbevelTemporary - Create TEMP Destination */
  public final static int JMS_CREATETEMP         = 2002;
  /** Destination::deleteDorbevelTemporary - Delete TEMP Destination */
  public final static int JMS_DELETETEMP         = 2003;

  /* Transaction */
  /** Transaction::commit - end and commit named session */
  public final static int JMS_COMMIT             = 3000;
  /** Transaction::rollback - end and rollback named session */
  public final static int JMS_ROLLBACK           = 3001;
  /** Transaction::prepare - prepare for commit */
  public final static int JMS_PREPAREX           = 3002;
  /** Transaction::recover - find prepared sessions */
  public final static int JMS_RECOVERX           = 3003;

  /* *** Consumer */
  /** Consumer::create - register Consumer interest */
  public final static int JMS_CREATECONS         = 4000;
  /** Consumer::close - un-register Consumer interest */
  public final static int JMS_CLOSECONS          = 4001;
  /** Consumer::close - un-register DorbevelDurable Consumer */
  public final static int JMS_UNSUBSCRIBE        = 4002;

  /* *** Message */
  /** Message[]::list - get messages from destination in session */
  public final static int JMS_LISTMSGS           = 5000;
  /** Message[]::peek - get one message, do not consume */
  public final static int JMS_PEEKMSG            = 5001;

  /* User messages - Producer::send */
  /** Message::save - send message to Consumer or Listener (Topic) */
  public final static int JMS_ENQMSG             = 6000;
  /** Message::load - read next Message (Queue) or active send (Topic) */
  public final static int JMS_DEQMSG             = 6001;

  /* Types of bodies */
  /** Generic Message subtype serialized to byte[] */
  public final static int JMS_SERIALIZED         = 0;
  /** Message::Bytes */
  public final static int JMS_BYTESMESSAGE       = 1;
  /** Message::Map */
  public final static int JMS_MAPMESSAGE         = 2;
  /** Basic Message */
  public final static int JMS_MESSAGE            = 3;
  /** Message::Object */
  public final static int JMS_OBJECTMESSAGE      = 4;
  /** Message::Stream */
  public final static int JMS_STREAMMESSAGE      = 5;
  /** Message::Text */
  public final static int JMS_TEXTMESSAGE        = 6;
  /** Message::Consumer (used only on server side internally) */
  public final static int JMS_CONSUMER           = 7;
  /** internal session id */
  public final static int JMS_SESSIONID          = 8;

  /** Return which provider this is, the vendor/version of JMS server. */
  public String getJMSProviderName();

  /**
   * Trivial - login
   */
  public void registerConnection(String clientID, String connID, String user)
    throws JMSException;

  /**
   * Everything is done with Java exceptions - no return code.
   */
  public JMSException ping();

  /**
   * QueueConnection/Connection::close - destroy RemoteClient data structures.
   */
  public void closeConnection();

  /**
   * QueueConnectionFactory::getKnobs() - get tuning parameters.
   * @return String.
   */
  public String getKnobs()
    throws JMSException;

  /**
   * QueueConnectionFactory::getStats() - get statistics data hierarchy.
   * @return String.
   */
  public String getStats()
    throws JMSException;

  /**
   * Session::getDestinations - get entire current destination set.
   * @return List of Strings.
   */
  public List getDestinations(boolean unified)
    throws JMSException;

  /**
   * Session::getDurables - get all durable and unified subscriptions.
   * @return List of Strings.
   */
  public List getDurables()
    throws JMSException;

  /** 
   * Session::createDorbevelTemporary - create a Topic or Queue.
   */
  public void createTemporary(String hungry, boolean safe, int topic)
    throws JMSException;

  /** 
   * Session::deleteDorbevelTemporary - delete a Topic or Queue.
   */
  public void deleteTemporary(String hungry)
    throws JMSException;

  /**
   * Transaction::commit - Complete work and release resources.
   */
  public void commit(SessionID xid)
    throws JMSException;

  /**
   * Transaction::rollback - Undo work and release resources.
   */
  public void rollback(SessionID xid)
    throws JMSException;

  /**
   * Transaction::prepare - Vote on session readiness to commit.
   */
  public void prepareX(SessionID xid)
    throws JMSException;

  /**
   * Transaction::recover - Get XAResource::INCOMPLETE sessions.
   */
  public SessionID[] recoverX()
    throws JMSException;

  /**
   * Session/Subscriber::receive() or
   * Session/QueueReceiver::receive(secs) or
   * Session::setMessageListener - put client session in stable state.
   * For use by MessageConsumer/Subscriber/QueueReceiver.
   */
  public int createConsumer(String dest, String name, String select, boolean noLoco) 
    throws JMSException;
    
  /** 
   * Unregister a subscription; remove session ref.
   */
  public void closeConsumer(int consumerID) 
    throws JMSException;

  /** 
   * TopicSession::unsubscribe - unregister a durable or unified subscription.
   */
  public void unsubscribe(String durable) 
    throws JMSException;

  /** 
   * QueueBrowser::getEnumeration - and Destination::getPendingReceiver
   */
  public List listMessages(String hungry, String select, 
    SessionID xid, String recvID)
    throws JMSException;

  /** 
   * Session::createBrowser(dest) - add a client session to destination
   */
  public DorbevelMessage peekMessage(String dest, String select, String recvID)
    throws JMSException;

  /** 
   * DeliveryMessage - send basic message with all the header info
   */
  public void enqMessage(String dest, SessionID xid, 
    boolean persist, DorbevelMessage message, boolean noLoco)
    throws JMSException;

  /** 
   * DeliveryMessage - get message, block if asked or none.
   */
  public DorbevelMessage deqMessage(int id, SessionID xid, 
    String recvID, boolean noBlock, boolean noXID)
    throws JMSException;
  
} // end of public interface JMSCommands
