/*
 * Tests the server-side state of JMS: durable subscriptions, temporary destinations, browsing,
 * transactions, client acknowledgement, XA branches, connection consumers and the exception
 * listener. They share one in-process server and JNDI context, but each test uses its own queue,
 * q1 to q6, or the only topic, so messages left by one test cannot reach another. The
 * queueConnection and text helpers shorten the lookups and casts. The exception-listener test
 * starts a separate JMSServer, so stopping that one leaves the shared server up for the other
 * tests.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XAQueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import oracle.as.j2ee.transaction.tpc.NormalXid;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;
import standin.jms.JMSServer;
import standin.jms.JMSService;

/**
 * The JMS jobs that keep state on the server, against the stand-in run in-process: durable
 * subscriptions, temporary destinations, browsing, transacted and client-acknowledged sessions, XA
 * branches, connection consumers and the exception listener.
 */
public class JMSSessionsTest
{
  private static StandInServer s_server;
  private static JMSService s_jms;
  private static Context s_jndi;

  @BeforeClass
  public static void startServer() throws Exception
  {
    s_server = new StandInServer();
    s_server.addUser("admin", "welcome");
    // Six queues, one for each queue test, and one topic for the durable subscription test.
    s_jms = new JMSService(0, Arrays.asList("jms/q1", "jms/q2", "jms/q3", "jms/q4", "jms/q5", "jms/q6"),
      Arrays.asList("jms/durableTopic"));
    s_server.addService(s_jms);
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
    // The port is only known once start has run, so start is called while the URL is built.
    env.put(Context.PROVIDER_URL, "ormi://127.0.0.1:" + s_server.start(0) + "/app");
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

  private static QueueConnection queueConnection() throws Exception
  {
    return ((QueueConnectionFactory) s_jndi.lookup("jms/QueueConnectionFactory")).createQueueConnection("admin", "welcome");
  }

  private static String text(Message m) throws JMSException
  {
    // A null from a timed-out receive becomes null here instead of a NullPointerException, so
    // assertNull and assertEquals can check it directly.
    return m == null ? null : ((TextMessage) m).getText();
  }

  @Test
  public void durableSubscriptionGetsWhatWasPublishedWhileAway() throws Exception
  {
    Topic topic = (Topic) s_jndi.lookup("jms/durableTopic");
    TopicConnectionFactory tcf = (TopicConnectionFactory) s_jndi.lookup("jms/TopicConnectionFactory");
    TopicConnection first = tcf.createTopicConnection("admin", "welcome");
    // A durable subscription is keyed by client ID and name, and JMS requires setClientID to come
    // before any other use of the connection.
    first.setClientID("client-A");
    TopicSession s1 = first.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    try
    {
      // An empty subscription name must be refused with a message naming the durable consumer
      // name.
      s1.createDurableSubscriber(topic, "");
      fail("empty subscription name accepted");
    }
    catch (JMSException expected)
    {
      assertTrue(expected.getMessage().contains("durable consumer name"));
    }
    // Closing the subscriber and its connection leaves the subscription "sub" on the server.
    s1.createDurableSubscriber(topic, "sub").close();
    first.close();

    TopicConnection publisher = tcf.createTopicConnection("admin", "welcome");
    TopicSession ps = publisher.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    // Published while no subscriber for "sub" is active; the durable subscription must keep the
    // message.
    ps.createPublisher(topic).publish(ps.createTextMessage("while away"));

    // the same client id, now set on the factory as a server's configuration sets it
    TopicConnection again = new DorbevelTopicConnectionFactory(InetAddress.getLoopbackAddress(),
      s_jms.getServer().getPort(), null, null, null, null, null, null, "admin", "welcome", "client-A", false)
      .createTopicConnection();
    TopicSession s2 = again.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    again.start();
    // The connection gets its client ID from the factory, not from setClientID, and must still
    // find "sub" and the message published while away.
    assertEquals("while away", text(s2.createDurableSubscriber(topic, "sub").receive(5000)));
    again.close();

    TopicConnection last = tcf.createTopicConnection("admin", "welcome");
    last.setClientID("client-A");
    TopicSession s3 = last.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    // Each durable subscription is listed as clientID/name on topic.
    assertEquals(Arrays.asList("client-A/sub on jms/durableTopic"), ((DorbevelConnection) last).listDurables());
    s3.unsubscribe("sub");
    assertEquals(Arrays.asList(), ((DorbevelConnection) last).listDurables());
    // Published after the unsubscribe, so the new "sub" created below is a fresh subscription, and
    // receive(500) is expected to return null.
    ps.createPublisher(topic).publish(ps.createTextMessage("after unsubscribe"));
    last.start();
    assertNull(s3.createDurableSubscriber(topic, "sub").receive(500));
    last.close();
    publisher.close();
  }

  @Test
  public void temporaryQueueCarriesTheReply() throws Exception
  {
    Queue requests = (Queue) s_jndi.lookup("jms/q1");
    QueueConnection requester = queueConnection();
    QueueConnection replier = queueConnection();
    QueueSession rs = requester.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession ps = replier.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    // The temporary queue belongs to the requester's connection.
    TemporaryQueue replies = rs.createTemporaryQueue();
    TextMessage request = rs.createTextMessage("ping");
    request.setJMSReplyTo(replies);
    rs.createSender(requests).send(request);
    requester.start();
    replier.start();

    Message got = ps.createReceiver(requests).receive(5000);
    // The replier answers on the reply-to as it arrived over the wire.
    ps.createSender((Queue) got.getJMSReplyTo()).send(ps.createTextMessage("pong"));
    // the reply-to as it came over the wire serves its own connection too
    rs.createSender(requests).send(request);
    // The requester reads the reply-to from the second request it just received and consumes from
    // that copy; this also takes the second request off q1.
    QueueReceiver receiver = rs.createReceiver((Queue) rs.createReceiver(requests).receive(5000).getJMSReplyTo());
    assertEquals("pong", text(receiver.receive(5000)));
    receiver.close();
    // The receiver is closed first, since JMS does not let a temporary destination be deleted
    // while a consumer still uses it.
    replies.delete();
    try
    {
      // After delete, a send to the same destination must throw InvalidDestinationException.
      ps.createSender((Queue) got.getJMSReplyTo()).send(ps.createTextMessage("late"));
      fail("sent to a deleted temporary queue");
    }
    catch (InvalidDestinationException expected)
    {
    }

    TopicConnection tc = ((TopicConnectionFactory) s_jndi.lookup("jms/TopicConnectionFactory"))
      .createTopicConnection("admin", "welcome");
    TemporaryTopic tt = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createTemporaryTopic();
    // A temporary topic lives only as long as its connection, so publishing to it from another
    // connection after this close must fail.
    tc.close();
    TopicConnection other = ((TopicConnectionFactory) s_jndi.lookup("jms/TopicConnectionFactory"))
      .createTopicConnection("admin", "welcome");
    try
    {
      TopicSession ts = other.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      ts.createPublisher(tt).publish(ts.createTextMessage("late"));
      fail("sent to the temporary topic of a closed connection");
    }
    catch (InvalidDestinationException expected)
    {
    }
    other.close();
    requester.close();
    replier.close();
  }

  @Test
  public void browserListsWithoutTaking() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/q2");
    QueueConnection conn = queueConnection();
    QueueSession sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    for (String color : new String[] {"red", "blue", "red"})
    {
      Message m = sess.createTextMessage(color);
      m.setStringProperty("color", color);
      sess.createSender(queue).send(m);
    }
    // Browsing takes nothing, so it lists all three in send order, then the two red ones with the
    // selector, and the receiver still gets all three afterwards.
    assertEquals(Arrays.asList("red", "blue", "red"), browse(sess, queue, null));
    assertEquals(Arrays.asList("red", "red"), browse(sess, queue, "color = 'red'"));
    QueueReceiver receiver = sess.createReceiver(queue);
    conn.start();
    assertEquals("red", text(receiver.receive(5000)));
    assertEquals("blue", text(receiver.receive(5000)));
    assertEquals("red", text(receiver.receive(5000)));
    conn.close();
  }

  private static List<String> browse(QueueSession sess, Queue queue, String selector) throws JMSException
  {
    List<String> texts = new ArrayList<String>();
    // A null selector means no filter.
    for (Enumeration e = sess.createBrowser(queue, selector).getEnumeration(); e.hasMoreElements();)
      texts.add(text((Message) e.nextElement()));
    return texts;
  }

  @Test
  public void transactedSessionHoldsWorkUntilCommit() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/q3");
    QueueConnection conn = queueConnection();
    // With true the session is transacted, and JMS then ignores the acknowledge mode.
    QueueSession tx = conn.createQueueSession(true, Session.SESSION_TRANSACTED);
    QueueSession auto = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    // The watcher's non-transacted session on the same connection sees only committed sends.
    QueueReceiver watcher = auto.createReceiver(queue);
    conn.start();
    QueueSender sender = tx.createSender(queue);
    sender.send(tx.createTextMessage("committed"));
    // 300 ms without a message shows an uncommitted send stays invisible.
    assertNull(watcher.receive(300));
    tx.commit();
    assertEquals("committed", text(watcher.receive(5000)));
    sender.send(tx.createTextMessage("rolled back"));
    // Rolling back discards the second send, so the watcher again gets nothing.
    tx.rollback();
    assertNull(watcher.receive(300));
    watcher.close();

    auto.createSender(queue).send(auto.createTextMessage("redelivered"));
    QueueReceiver receiver = tx.createReceiver(queue);
    Message first = receiver.receive(5000);
    assertFalse(first.getJMSRedelivered());
    // Rolling back a receive returns the message to the queue, so the same receiver gets it again,
    // now marked redelivered, and the commit then removes it for good.
    tx.rollback();
    Message second = receiver.receive(5000);
    assertEquals("redelivered", text(second));
    assertTrue(second.getJMSRedelivered());
    tx.commit();
    assertNull(receiver.receive(300));
    conn.close();
  }

  @Test
  public void clientAcknowledgeRecoverAndTheExceptionQueue() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/q4");
    QueueConnection conn = queueConnection();
    QueueSession auto = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession ack = conn.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
    QueueReceiver receiver = ack.createReceiver(queue);
    auto.createSender(queue).send(auto.createTextMessage("one"));
    auto.createSender(queue).send(auto.createTextMessage("two"));
    conn.start();
    receiver.receive(5000);
    receiver.receive(5000);
    // Neither message was acknowledged, so recover makes the session deliver both again, marked
    // redelivered.
    ack.recover();
    Message one = receiver.receive(5000);
    assertEquals("one", text(one));
    assertTrue(one.getJMSRedelivered());
    assertEquals("two", text(receiver.receive(5000)));
    // In client-acknowledge mode, acknowledge covers every message the session has consumed, so
    // "two" is acknowledged too and the next recover has nothing to deliver again.
    one.acknowledge();
    ack.recover();
    assertNull(receiver.receive(300));
    receiver.close();

    // The latch waits for as many deliveries as the session's listener attempt count allows before
    // it gives up on a message.
    final CountDownLatch tries = new CountDownLatch(DorbevelSession.s_listenerAttempts);
    auto.createReceiver(queue).setMessageListener(new MessageListener()
    {
      public void onMessage(Message m)
      {
        tries.countDown();
        // Every attempt throws, so the message cannot be delivered and is expected on the
        // exception queue below.
        throw new IllegalStateException("cannot take it");
      }
    });
    auto.createSender(queue).send(auto.createTextMessage("poison"));
    assertTrue(tries.await(10, TimeUnit.SECONDS));
    // A new session is needed because auto now has a listener and cannot serve synchronous
    // receives.
    QueueSession other = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    ObjectMessage undeliverable = (ObjectMessage) other.createReceiver(other.createQueue("jms/Oc4jJmsExceptionQueue"))
      .receive(5000);
    // The exception queue holds an ObjectMessage whose object is the failed message, with the
    // listener's exception text in a string property.
    assertEquals("poison", text((Message) undeliverable.getObject()));
    assertTrue(undeliverable.getStringProperty("JMS_OC4J_Exception_0").contains("cannot take it"));
    conn.close();
  }

  @Test
  public void xaBranchesPrepareRecoverCommitAndRollBack() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/q5");
    QueueConnection plain = queueConnection();
    // The watcher runs outside any XA branch, so it sees a message only after its branch commits.
    QueueReceiver watcher = plain.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(queue);
    plain.start();
    XAQueueConnection conn = ((XAQueueConnectionFactory) s_jndi.lookup("jms/XAQueueConnectionFactory"))
      .createXAQueueConnection("admin", "welcome");
    XAQueueSession sess = conn.createXAQueueSession();
    XAResource xa = sess.getXAResource();
    QueueSender sender = sess.getQueueSession().createSender(queue);
    try
    {
      sender.send(sess.createTextMessage("no branch"));
      fail("sent with no branch started");
    }
    catch (JMSException expected)
    {
      // An XA session's send outside a started branch must be refused with a message saying it is
      // not enlisted.
      assertTrue(expected.getMessage().contains("without being enlisted"));
    }

    Xid committed = xid("g1");
    xa.start(committed, XAResource.TMNOFLAGS);
    sender.send(sess.createTextMessage("committed"));
    xa.end(committed, XAResource.TMSUCCESS);
    assertEquals(XAResource.XA_OK, xa.prepare(committed));
    // A scan with both flags in one call lists the single prepared branch.
    assertEquals(1, xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
    // A prepared but uncommitted send stays invisible.
    assertNull(watcher.receive(300));
    conn.close();

    // the prepared branch outlives its connection; another one recovers and commits it
    conn = ((XAQueueConnectionFactory) s_jndi.lookup("jms/XAQueueConnectionFactory"))
      .createXAQueueConnection("admin", "welcome");
    sess = conn.createXAQueueSession();
    xa = sess.getXAResource();
    // TMSTARTRSCAN alone returns every prepared branch, so the following TMENDRSCAN call returns
    // none; the server's Xid is expected to equal a NormalXid copy of the caller's.
    Xid[] prepared = xa.recover(XAResource.TMSTARTRSCAN);
    assertEquals(Arrays.asList(new NormalXid(committed)), Arrays.asList(prepared));
    assertEquals(0, xa.recover(XAResource.TMENDRSCAN).length);
    // false means two-phase commit of the branch prepared earlier.
    xa.commit(prepared[0], false);
    assertEquals("committed", text(watcher.receive(5000)));

    // end may name the branch by an equal Xid of its own; the session is then free for another
    Xid rolledBack = new NormalXid(xid("g2"));
    xa.start(rolledBack, XAResource.TMNOFLAGS);
    sess.getQueueSession().createSender(queue).send(sess.createTextMessage("rolled back"));
    // end names the branch with a different but equal NormalXid instance, and it must match the
    // started branch.
    xa.end(new NormalXid(rolledBack), XAResource.TMSUCCESS);
    xa.prepare(rolledBack);
    xa.rollback(rolledBack);
    assertNull(watcher.receive(300));
    // The rolled-back branch no longer counts as prepared.
    assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
    // This start succeeds only if end freed the session from the branch before.
    xa.start(xid("g3"), XAResource.TMNOFLAGS);
    conn.close();
    plain.close();
  }

  /** A branch id of the caller's own class, as a transaction manager makes them. */
  private static Xid xid(final String global)
  {
    // Format 7, the name's bytes in the platform charset and a one-byte qualifier; the anonymous
    // class defines no equals, so the test compares through NormalXid.
    return new Xid()
    {
      public int getFormatId()
      {
        return 7;
      }

      public byte[] getGlobalTransactionId()
      {
        return global.getBytes();
      }

      public byte[] getBranchQualifier()
      {
        return new byte[] {1};
      }
    };
  }

  @Test
  public void connectionConsumerDeliversThroughTheSessionsRun() throws Exception
  {
    Queue queue = (Queue) s_jndi.lookup("jms/q6");
    QueueConnection conn = queueConnection();
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    final CountDownLatch latch = new CountDownLatch(2);
    // the caller's part: a pool of one server session, started on a thread of its own
    final QueueSession pooled = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    // The listener is set on the session itself, so messages the connection consumer gives the
    // session are delivered through its run method.
    pooled.setMessageListener(new MessageListener()
    {
      public void onMessage(Message m)
      {
        try
        {
          heard.add(text(m));
        }
        catch (JMSException e)
        {
          heard.add(e.toString());
        }
        latch.countDown();
      }
    });
    final ServerSession serverSession = new ServerSession()
    {
      public Session getSession()
      {
        return pooled;
      }

      public void start()
      {
        // Session is a Runnable, and running it on a new thread is what delivers the loaded
        // messages to the session's listener.
        new Thread(pooled).start();
      }
    };
    // With selector "n > 0", m0 (n = 0) is skipped and m1 and m2 go to the pool; 5 is the most
    // messages given to one server session at a time.
    ConnectionConsumer cc = conn.createConnectionConsumer(queue, "n > 0", new ServerSessionPool()
    {
      public ServerSession getServerSession()
      {
        return serverSession;
      }
    }, 5);
    QueueSession sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    for (int n = 0; n < 3; n++)
    {
      Message m = sess.createTextMessage("m" + n);
      m.setIntProperty("n", n);
      sess.createSender(queue).send(m);
    }
    conn.start();
    assertTrue(latch.await(10, TimeUnit.SECONDS));
    assertEquals(Arrays.asList("m1", "m2"), heard);
    cc.close();
    // After the connection consumer is closed, m0 is still on the queue for a plain receiver.
    assertEquals("m0", text(sess.createReceiver(queue).receive(5000)));
    conn.close();
  }

  @Test
  public void exceptionListenerHearsOfAServerGone() throws Exception
  {
    // A separate server with one queue, no topics and a check that accepts any user and password,
    // so stopping it leaves the shared server running.
    JMSServer server = new JMSServer(Arrays.asList("jms/q"), Arrays.<String>asList(), (u, p) -> true);
    server.start(0);
    // The factory comes straight from the server's bindings, without JNDI, which is why any login
    // works.
    Connection conn = ((ConnectionFactory) server.getBindings().get("jms/ConnectionFactory")).createConnection("u", "p");
    final CountDownLatch latch = new CountDownLatch(1);
    conn.setExceptionListener(new ExceptionListener()
    {
      public void onException(JMSException e)
      {
        latch.countDown();
      }
    });
    conn.start();
    // Stopping the server under a started connection must reach the exception listener within 20
    // seconds.
    server.stop();
    assertTrue(latch.await(20, TimeUnit.SECONDS));
    conn.close();
  }
}
