package example;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * An example of a program using the client: it gets the server's naming context through
 * RMIInitialContextFactory, binds a value, looks it up, lists the tree and unbinds the value; it
 * calls the remote object example/Greeter that the server binds; then it sends one message to the
 * queue jms/demoQueue and receives it.
 *
 * Usage: java example.ExampleClient [provider-url [user [password]]]
 * (defaults: ormi://127.0.0.1:23791/default, admin, welcome).
 */
public class ExampleClient
{
    public static void main(String[] args) throws NamingException, JMSException, RemoteException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        // Each missing argument falls back to its default, in order.
        env.put(Context.PROVIDER_URL, args.length > 0 ? args[0] : "ormi://127.0.0.1:23791/default");
        env.put(Context.SECURITY_PRINCIPAL, args.length > 1 ? args[1] : "admin");
        env.put(Context.SECURITY_CREDENTIALS, args.length > 2 ? args[2] : "welcome");

        Context context = new InitialContext(env);
        try
        {
            String name = "example/greeting";
            // Rebind rather than bind, so a value left bound by an earlier run is replaced instead
            // of failing.
            context.rebind(name, "Hello from the example client, " + new Date());
            System.out.println("bound " + name);
            System.out.println("looked up " + name + ": " + context.lookup(name));

            System.out.println("the tree:");
            // An empty name lists the root of the tree.
            list(context, "", "  ");

            // Unbinding leaves the tree as it was before the run.
            context.unbind(name);
            System.out.println("unbound " + name);

            // The cast holds because the object bound there implements Greeter.
            Greeter greeter = (Greeter) context.lookup("example/Greeter");
            System.out.println("remote call on example/Greeter: " + greeter.greet("example client"));

            // The JMS connection uses the same user and password as the naming context.
            sendAndReceive(context, (String) env.get(Context.SECURITY_PRINCIPAL), (String) env.get(Context.SECURITY_CREDENTIALS));
        }
        finally
        {
            // Closing in finally releases the context even when a call above fails.
            context.close();
        }
    }

    /** Sends one message to the queue jms/demoQueue and receives it, through the factory bound beside it. */
    private static void sendAndReceive(Context context, String user, String password) throws NamingException, JMSException
    {
        QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup("jms/QueueConnectionFactory");
        Queue queue = (Queue) context.lookup("jms/demoQueue");
        QueueConnection connection = factory.createQueueConnection(user, password);
        try
        {
            // Not transacted; with auto-acknowledge a message is acknowledged when receive returns
            // it.
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createSender(queue).send(session.createTextMessage("Hello over JMS"));
            System.out.println("sent to jms/demoQueue: Hello over JMS");
            // A stopped connection delivers nothing to receivers, so start comes before receive;
            // sending works either way.
            connection.start();
            // Waits at most 5000 ms; on timeout received is null and "null" is printed.
            TextMessage received = (TextMessage) session.createReceiver(queue).receive(5000);
            System.out.println("received from jms/demoQueue: " + (received == null ? null : received.getText()));
        }
        finally
        {
            // Closing the connection also closes its session, sender and receiver.
            connection.close();
        }
    }

    private static void list(Context context, String name, String indent) throws NamingException
    {
        NamingEnumeration entries = context.list(name);
        while (entries.hasMore())
        {
            NameClassPair entry = (NameClassPair) entries.next();
            System.out.println(indent + entry.getName() + " (" + entry.getClassName() + ")");
            // Only subcontexts are listed again, with names joined by "/": "example", then
            // "example/sub".
            if (Context.class.getName().equals(entry.getClassName()))
                list(context, name.length() == 0 ? entry.getName() : name + "/" + entry.getName(), indent + "  ");
        }
    }
}
