/*
 * Starts one in-process StandInServer per test class, with a single user and a JMS service that
 * exposes one queue and one topic, and opens an InitialContext against it that every test uses to
 * look up factories and destinations. Each test opens its own connections with the same login and
 * closes them in a finally block. The tests that send to the shared queue "jms/testQueue" also
 * consume everything they send, checked with receiveNoWait, so leftovers cannot reach a test that
 * runs later.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageEOFException;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;
import standin.jms.JMSService;

/**
 * The JMS client over TCP against the stand-in server (naming and JMS side) run in-process on free
 * loopback ports: factories and destinations by JNDI lookup, queues, topics, every message type,
 * selectors, listeners and the login.
 */
public class JMSClientTest
{
  private static StandInServer s_server;
  private static Context s_jndi;

  @BeforeClass
  public static void startServer() throws Exception
  {
    s_server = new StandInServer();
    // This is the only login the server accepts, so wrongCredentials fails only because "wrong" is
    // not this password.
    s_server.addUser("admin", "welcome");
    s_server.addService(new JMSService(0, Arrays.asList("jms/testQueue"), Arrays.asList("jms/testTopic")));
    // start(0) returns the port actually bound, and the provider URL below is built from it, so
    // the context can only be created after the server has started.
    int port = s_server.start(0);
    // A raw Hashtable is used because InitialContext takes a Hashtable; the context authenticates
    // as the same user the connections use.
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
    env.put(Context.PROVIDER_URL, "ormi://127.0.0.1:" + port + "/app");
    env.put(Context.SECURITY_PRINCIPAL, "admin");
    env.put(Context.SECURITY_CREDENTIALS, "welcome");
    s_jndi = new InitialContext(env);
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    s_jndi.close();
    s_server.stop();
  }

  @Test
  public void everyMessageTypeComesBackWhole() throws Exception
  {
    QueueConnectionFactory qcf = (QueueConnectionFactory) s_jndi.lookup("jms/QueueConnectionFactory");
    Queue queue = (Queue) s_jndi.lookup("jms/testQueue");
    QueueConnection conn = qcf.createQueueConnection("admin", "welcome");
    try
    {
      QueueSession sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      TextMessage text = sess.createTextMessage("hello");
      text.setJMSCorrelationID("corr-1");
      text.setJMSType("greeting");
      BytesMessage bytes = sess.createBytesMessage();
      bytes.writeInt(42);
      bytes.writeUTF("bytes");
      bytes.writeBytes(new byte[] {1, 2, 3});
      MapMessage map = sess.createMapMessage();
      map.setString("k", "v");
      map.setDouble("d", 2.5);
      StreamMessage stream = sess.createStreamMessage();
      stream.writeString("s1");
      stream.writeInt(7);
      ObjectMessage object = sess.createObjectMessage(new ArrayList<String>(Arrays.asList("x", "y")));
      Message plain = sess.createMessage();
      // Messages of all six kinds go through one queue in one run, so the receive loop can pair
      // each received message with the sent one at the same index.
      Message[] sent = {text, bytes, map, stream, object, plain};
      for (int i = 0; i < sent.length; i++)
        sent[i].setIntProperty("index", i);
      for (Message m : sent)
        sess.createSender(queue).send(m, DeliveryMode.NON_PERSISTENT, 7, 0);

      // The receiver is created after the sends and the connection started after that, so all six
      // messages are waiting on the queue when receive is first called.
      QueueReceiver receiver = sess.createReceiver(queue);
      conn.start();
      Message[] got = new Message[sent.length];
      for (int i = 0; i < sent.length; i++)
      {
        // receive returns null after 5 seconds with nothing delivered, and the next line then
        // fails the test with a NullPointerException.
        got[i] = receiver.receive(5000);
        // send sets the message ID and timestamp on the sent object, so equality with the received
        // copy shows these headers crossed the wire unchanged.
        assertEquals(sent[i].getJMSMessageID(), got[i].getJMSMessageID());
        assertEquals(i, got[i].getIntProperty("index"));
        assertEquals(7, got[i].getJMSPriority());
        assertEquals(DeliveryMode.NON_PERSISTENT, got[i].getJMSDeliveryMode());
        assertEquals(queue, got[i].getJMSDestination());
        assertEquals(sent[i].getJMSTimestamp(), got[i].getJMSTimestamp());
      }
      assertEquals("hello", ((TextMessage) got[0]).getText());
      assertEquals("corr-1", got[0].getJMSCorrelationID());
      assertEquals("greeting", got[0].getJMSType());
      BytesMessage b = (BytesMessage) got[1];
      // writeInt takes 4 bytes, writeUTF takes a 2-byte length plus the 5 bytes of "bytes", which
      // makes 7, and writeBytes adds 3, so the body is 14 bytes.
      assertEquals(4 + 7 + 3, b.getBodyLength());
      assertEquals(42, b.readInt());
      assertEquals("bytes", b.readUTF());
      byte[] buf = new byte[8];
      // After the int and the string only 3 bytes are left, so an 8-byte buffer gets 3; the next
      // readBytes returns -1 at end of body, and readByte then must throw MessageEOFException.
      assertEquals(3, b.readBytes(buf));
      assertEquals(-1, b.readBytes(buf));
      try
      {
        b.readByte();
        fail("read past the body");
      }
      catch (MessageEOFException expected)
      {
      }
      assertEquals("v", ((MapMessage) got[2]).getString("k"));
      // A delta of 0 asks for exact equality, which holds because 2.5 is exact in binary floating
      // point.
      assertEquals(2.5, ((MapMessage) got[2]).getDouble("d"), 0);
      assertEquals("s1", ((StreamMessage) got[3]).readString());
      assertEquals(7, ((StreamMessage) got[3]).readInt());
      // The sent ArrayList and Arrays.asList compare by list contents, so the deserialized object
      // only needs the same elements in the same order.
      assertEquals(Arrays.asList("x", "y"), ((ObjectMessage) got[4]).getObject());
      // A message made by createMessage has no body and must not come back as any of the five body
      // subtypes.
      assertFalse(got[5] instanceof TextMessage || got[5] instanceof BytesMessage || got[5] instanceof MapMessage
        || got[5] instanceof StreamMessage || got[5] instanceof ObjectMessage);
      // All six messages were taken above, so the queue must now be empty.
      assertNull(receiver.receiveNoWait());
    }
    finally
    {
      conn.close();
    }
  }

  @Test
  public void topicMessageReachesEverySubscriber() throws Exception
  {
    Topic topic = (Topic) s_jndi.lookup("jms/testTopic");
    TopicConnection tconn = ((TopicConnectionFactory) s_jndi.lookup("jms/TopicConnectionFactory"))
      .createTopicConnection("admin", "welcome");
    // The generic ConnectionFactory is used beside the topic-specific one, so both APIs are
    // checked on the same topic.
    Connection conn = ((ConnectionFactory) s_jndi.lookup("jms/ConnectionFactory")).createConnection("admin", "welcome");
    try
    {
      TopicSession tsess = tconn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      // Subscribers are created before anything is published, because a non-durable topic
      // subscriber only gets messages published while it exists.
      TopicSubscriber sub1 = tsess.createSubscriber(topic);
      TopicSubscriber sub2 = tsess.createSubscriber(topic);
      Session sess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageConsumer cons1 = sess.createConsumer(topic);
      MessageConsumer cons2 = sess.createConsumer(topic);
      // Both connections are started before publishing so receive can deliver on each.
      tconn.start();
      conn.start();

      TopicPublisher publisher = tsess.createPublisher(topic);
      publisher.publish(tsess.createTextMessage("published"));
      MessageProducer producer = sess.createProducer(topic);
      producer.send(sess.createTextMessage("produced"));

      // A topic copies each message to every subscriber, so each of the four consumers across two
      // connections expects both messages, in publish order, and nothing more.
      for (MessageConsumer c : new MessageConsumer[] {sub1, sub2, cons1, cons2})
      {
        assertEquals("published", ((TextMessage) c.receive(5000)).getText());
        assertEquals("produced", ((TextMessage) c.receive(5000)).getText());
        assertNull(c.receiveNoWait());
      }
    }
    finally
    {
      tconn.close();
      conn.close();
    }
  }

  @Test
  public void selectorsAndListeners() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/testQueue");
    Connection conn = ((ConnectionFactory) s_jndi.lookup("jms/ConnectionFactory")).createConnection("admin", "welcome");
    try
    {
      Session sess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      try
      {
        // "= =" does not parse, so creating the consumer must throw InvalidSelectorException.
        sess.createConsumer(queue, "color = = 'red'");
        fail("invalid selector accepted");
      }
      catch (InvalidSelectorException expected)
      {
      }
      // Traced against the four messages below: red3 matches, blue5 fails on color, red1 fails
      // because 1 is not above 2, and red7 matches.
      MessageConsumer selecting = sess.createConsumer(queue, "color = 'red' AND weight > 2");
      MessageProducer producer = sess.createProducer(queue);
      String[][] sent = {{"red", "3"}, {"blue", "5"}, {"red", "1"}, {"red", "7"}};
      for (String[] s : sent)
      {
        TextMessage m = sess.createTextMessage(s[0] + s[1]);
        m.setStringProperty("color", s[0]);
        m.setIntProperty("weight", Integer.parseInt(s[1]));
        producer.send(m);
      }
      // The connection is started only after all four sends, so the selector sees every message
      // already on the queue.
      conn.start();
      assertEquals("red3", ((TextMessage) selecting.receive(5000)).getText());
      assertEquals("red7", ((TextMessage) selecting.receive(5000)).getText());
      // blue5 and red1 stay on the queue but do not match, so this consumer has nothing more to
      // take.
      assertNull(selecting.receiveNoWait());
      selecting.close();

      // the messages the selector left are still on the queue, for a listener
      final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
      // The count is 2, one for each message the selector left behind.
      final CountDownLatch latch = new CountDownLatch(2);
      // A separate session carries the listener, since JMS does not allow synchronous receive
      // calls on a session that also delivers to a listener, and sess is still used for them.
      Session listening = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      listening.createConsumer(queue).setMessageListener(new MessageListener()
      {
        public void onMessage(Message m)
        {
          try
          {
            heard.add(((TextMessage) m).getText());
          }
          catch (JMSException e)
          {
            // A failure is recorded as text in the list, so the final comparison shows it instead
            // of the exception being lost on the listener thread.
            heard.add(e.toString());
          }
          // The count goes down only after the add, so once await returns both entries are in the
          // list.
          latch.countDown();
        }
      });
      // await returns false, failing the test, if two messages do not arrive within 10 seconds.
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      // The leftovers are expected in the order they were sent.
      assertEquals(Arrays.asList("blue5", "red1"), heard);
    }
    finally
    {
      conn.close();
    }
  }

  /**
   * With the wrong password, createQueueConnection itself must throw JMSSecurityException, so
   * there is no connection to close.
   */
  @Test(expected = JMSSecurityException.class)
  public void wrongCredentials() throws Exception
  {
    ((QueueConnectionFactory) s_jndi.lookup("jms/QueueConnectionFactory")).createQueueConnection("admin", "wrong");
  }
}
