package example.appclient;

import java.net.URL;
import java.util.Hashtable;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.mail.PasswordAuthentication;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.ws.WebServiceRef;

import example.Counter;
import example.CounterHome;
import example.Greeter;
import example.Hello;

/**
 * The main class of the example application client. It is started through
 * oracle.j2ee.naming.ApplicationClientInitialContextFactory, which builds java:comp/env from the
 * client's META-INF/application-client.xml and orion-application-client.xml, fills the static
 * members marked @Resource, @EJB and @WebServiceRef from it and then calls main. main prints what
 * it was given and what it looks up in java:comp/env, calls the example application's beans and
 * greeter on the server (the greeter also as a web service), and sends the words of its arguments
 * through the JMS queue it is mapped to, as the user it logged in as, and reads them back.
 */
public class GreeterClient
{
    /**
     * Set from the env entry maxGreetings before main runs; without injection it keeps the int
     * default 0.
     */
    @Resource(name = "maxGreetings")
    private static int maxGreetings;

    @Resource(name = "mail/Session")
    private static javax.mail.Session mailSession;

    @EJB(name = "ejb/Hello")
    private static Hello hello;

    @WebServiceRef(name = "service/Greeter", wsdlLocation = "META-INF/Greeter.wsdl")
    private static Service greeterService;

    private static URL homePage;

    /**
     * Injection goes through this static setter, and main reads only the field it sets.
     */
    @Resource(name = "url/Home")
    private static void setHomePage(URL url)
    {
        homePage = url;
    }

    public static void main(String[] args) throws Exception
    {
        Context context = new InitialContext();

        System.out.println("greeting: " + context.lookup("java:comp/env/greeting"));
        System.out.println("farewell: " + context.lookup("java:comp/env/farewell"));
        System.out.println("maxGreetings (injected): " + maxGreetings);
        // Asks the session's authenticator for an SMTP user, giving no host, port or prompt.
        PasswordAuthentication mailUser = mailSession.requestPasswordAuthentication(null, 0, "smtp", null, null);
        System.out.println("mail session (injected): smtp host " + mailSession.getProperty("mail.smtp.host")
                + ", from " + mailSession.getProperty("mail.from") + ", user " + mailUser.getUserName());
        System.out.println("home page (injected through its setter): " + homePage);
        System.out.println("hello bean (injected): " + hello.sayHello("application client"));
        System.out.println("web service (injected): "
                + greeterService.createCall(new QName("urn:example", "Greeter"), "greet").invoke(new Object[] {"application client"}));

        Greeter greeter = (Greeter) context.lookup("java:comp/env/greeter");
        System.out.println("greeter (resource-ref): " + greeter.greet("application client"));
        // The first increment's result is discarded, and only the second is printed.
        Counter counter = ((CounterHome) context.lookup("java:comp/env/ejb/Counter")).create(40);
        counter.increment();
        System.out.println("counter bean (ejb-ref): " + counter.increment());

        QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("java:comp/env/jms/QueueConnectionFactory");
        Queue queue = (Queue) context.lookup("java:comp/env/jms/Requests");
        // The JMS server takes the user the client logged in as.
        Hashtable environment = context.getEnvironment();
        // Either value is null when the context environment lacks that key.
        QueueConnection connection = factory.createQueueConnection((String) environment.get(Context.SECURITY_PRINCIPAL),
                (String) environment.get(Context.SECURITY_CREDENTIALS));
        try
        {
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            StringBuffer words = new StringBuffer();
            for (int i = 0; i < args.length; i++)
                words.append(i == 0 ? "" : " ").append(args[i]);
            session.createSender(queue).send(session.createTextMessage(words.toString()));
            // The receiver is made after the send on the same queue, so the message just sent
            // waits there for it.
            QueueReceiver receiver = session.createReceiver(queue);
            // Sending works on a stopped connection, but nothing is delivered to the receiver
            // until start.
            connection.start();
            // Waits at most 10000 ms (10 s); null means nothing arrived in that time.
            TextMessage received = (TextMessage) receiver.receive(10000);
            System.out.println("through " + queue.getQueueName() + ": "
                    + (received == null ? "nothing received" : received.getText()));
        }
        finally
        {
            // Closing the connection also closes its session, sender and receiver.
            connection.close();
        }
    }
}
