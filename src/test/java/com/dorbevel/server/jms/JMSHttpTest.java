/*
 * Uses the same in-process server setup as the TCP tests, but keeps the JMSService in a field so
 * that the HTTP side can be restarted. The tests look up the Http factories, which carry traffic
 * over HTTP, while destinations come from the same JNDI names as over TCP; one test has an HTTP
 * subscriber receive what a TCP publisher sends. The restart test runs the nested AfterRestart
 * class in a child JVM twice, once with reconnects and once without, and compares the one line
 * that child prints.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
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
 * The JMS client over HTTP (HTTPJMSRemoteServer) against the stand-in server's HTTP side, run
 * in-process on free loopback ports: the factories bound for HTTP by JNDI lookup, a queue, a topic
 * fed over TCP, and a restart of the HTTP side (in a JVM of its own, since the reconnect settings
 * are read once per JVM).
 */
public class JMSHttpTest
{
  private static StandInServer s_server;
  /**
   * Kept so AfterRestart can reach the service's HTTP endpoint and restart it.
   */
  private static JMSService s_jms;
  private static Context s_jndi;

  /**
   * Public and static so AfterRestart.main can call it in a child JVM where JUnit does not run it.
   */
  @BeforeClass
  public static void startServer() throws Exception
  {
    s_server = new StandInServer();
    s_server.addUser("admin", "welcome");
    s_jms = new JMSService(0, Arrays.asList("jms/testQueue"), Arrays.asList("jms/testTopic"));
    s_server.addService(s_jms);
    int port = s_server.start(0);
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
  public void queueOverHttp() throws Exception
  {
    QueueConnectionFactory qcf = (QueueConnectionFactory) s_jndi.lookup("jms/HttpQueueConnectionFactory");
    Queue queue = (Queue) s_jndi.lookup("jms/testQueue");
    QueueConnection conn = qcf.createQueueConnection("admin", "welcome");
    try
    {
      QueueSession sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      // The message is sent before the receiver exists and before start, so it has to wait on the
      // queue for the receiver.
      sess.createSender(queue).send(sess.createTextMessage("over http"));
      QueueReceiver receiver = sess.createReceiver(queue);
      conn.start();
      assertEquals("over http", ((TextMessage) receiver.receive(5000)).getText());
      assertNull(receiver.receiveNoWait());
    }
    finally
    {
      conn.close();
    }
  }

  @Test
  public void topicSubscriberOverHttpGetsWhatTcpPublishes() throws Exception
  {
    Topic topic = (Topic) s_jndi.lookup("jms/testTopic");
    TopicConnection http = ((TopicConnectionFactory) s_jndi.lookup("jms/HttpTopicConnectionFactory"))
      .createTopicConnection("admin", "welcome");
    TopicConnection tcp = ((TopicConnectionFactory) s_jndi.lookup("jms/TopicConnectionFactory"))
      .createTopicConnection("admin", "welcome");
    try
    {
      // The subscriber exists and its connection is started before the TCP publish, because a
      // non-durable subscriber only sees messages published after it subscribed.
      TopicSubscriber subscriber = http.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic);
      http.start();
      TopicSession pub = tcp.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      pub.createPublisher(topic).publish(pub.createTextMessage("from tcp"));
      assertEquals("from tcp", ((TextMessage) subscriber.receive(5000)).getText());
    }
    finally
    {
      http.close();
      tcp.close();
    }
  }

  /** A connection that never registered, used or refused at login, has nothing to close on the server. */
  @Test(timeout = 10000)
  public void closingAnUnregisteredHttpConnectionReturns() throws Exception
  {
    QueueConnectionFactory qcf = (QueueConnectionFactory) s_jndi.lookup("jms/HttpQueueConnectionFactory");
    // This login is accepted, and the connection is closed at once without any session.
    qcf.createQueueConnection("admin", "welcome").close();
    // Creating a connection with a wrong password does not fail here; the refusal is expected when
    // the first session is created.
    QueueConnection refused = qcf.createQueueConnection("admin", "wrong");
    try
    {
      refused.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      fail("login with a wrong password accepted");
    }
    catch (JMSException expected)
    {
    }
    // close must return even for a refused connection, and the test's 10-second timeout turns a
    // hang into a failure.
    refused.close();
  }

  /**
   * With reconnects the client registers again, recreates its consumer and goes on; without
   * them (the default) it reports the server's restart.
   */
  @Test
  public void restartOfTheHttpSide() throws Exception
  {
    // With one reconnect attempt the child receives the message sent after the restart; with 0 it
    // prints the JMSException together with its linked exception's message.
    assertEquals("received after restart: after restart", runAfterRestart(1));
    assertEquals("javax.jms.JMSException: Connection failure"
                 + " (JMS Server restarted, connection lost)", runAfterRestart(0));
  }

  private static String runAfterRestart(int reconnectAttempts) throws Exception
  {
    // The child runs the java binary from the same java.home with the same class path, with the
    // settings passed as system properties of that JVM, and stderr is discarded so only the
    // printed line is compared.
    Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      "-cp", System.getProperty("java.class.path"),
      "-Doc4j.jms.reconnectAttempts=" + reconnectAttempts, "-Doc4j.jms.httpInitialResendInterval=50",
      AfterRestart.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // All of the child's output is read before waitFor, so the child cannot block on a full pipe
    // while the parent waits for it.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    // The child's output is the assertion message, so a non-zero exit code shows what the child
    // printed.
    assertEquals(out, 0, p.waitFor());
    return out;
  }

  /** Receives over HTTP, restarts the HTTP side, sends and receives again; prints what came. */
  public static final class AfterRestart
  {
    public static void main(String[] args) throws Exception
    {
      // No JUnit runs in this JVM, so main calls the setup itself and stopServer in finally.
      startServer();
      try
      {
        QueueConnection conn = ((QueueConnectionFactory) s_jndi.lookup("jms/HttpQueueConnectionFactory"))
          .createQueueConnection("admin", "welcome");
        Queue queue = (Queue) s_jndi.lookup("jms/testQueue");
        QueueSession sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueReceiver receiver = sess.createReceiver(queue);
        conn.start();
        sess.createSender(queue).send(sess.createTextMessage("before restart"));
        // This first exchange only shows the HTTP connection works before the restart; its result
        // is not checked.
        receiver.receive(5000);
        // The restart falls between two exchanges on the same connection and session.
        s_jms.getHttpEndpoint().restart();
        try
        {
          sess.createSender(queue).send(sess.createTextMessage("after restart"));
          // This line is the success output that runAfterRestart(1) expects.
          System.out.println("received after restart: " + ((TextMessage) receiver.receive(5000)).getText());
          conn.close();
        }
        catch (JMSException e)
        {
          // For runAfterRestart(0) the expected line is the exception's toString followed by the
          // linked exception's message in parentheses.
          System.out.println(e + " (" + e.getLinkedException().getMessage() + ")");
        }
      }
      finally
      {
        stopServer();
      }
    }
  }
}
