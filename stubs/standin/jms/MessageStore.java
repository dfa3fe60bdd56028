package standin.jms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import com.dorbevel.server.jms.DorbevelMessage;
import com.dorbevel.server.jms.MessageSelector;

/**
 * Stands for the JMS server's destinations: the queues and topics named in the stand-in's
 * settings, held in memory, and the consumers registered on them. A queue message goes to one
 * consumer, the first whose selector and noLocal let it take the message; a topic message is
 * copied, when published, to every subscriber whose selector selects it (noLocal leaves out the
 * subscribers of the publishing connection). Expired messages are dropped, never delivered.
 * Selectors are the project's own engine (MessageSelector). Thread safe: every method holds the
 * store's lock.
 */
public class MessageStore
{
    /** The queue the client side sends undeliverable messages to; the server always provides it. */
    public static final String EXCEPTION_QUEUE = "jms/Oc4jJmsExceptionQueue";

    private final Map<String, LinkedList<Entry>> m_queues = new LinkedHashMap<String, LinkedList<Entry>>();
    private final List<String> m_topics = new ArrayList<String>();
    private final Map<Integer, Consumer> m_consumers = new LinkedHashMap<Integer, Consumer>();
    private int m_nextConsumerID = 1;

    public MessageStore(List<String> queues, List<String> topics)
    {
        for (String q : queues)
            m_queues.put(q, new LinkedList<Entry>());
        m_queues.put(EXCEPTION_QUEUE, new LinkedList<Entry>());
        m_topics.addAll(topics);
    }

    public synchronized List<String> getQueueNames()
    {
        return new ArrayList<String>(m_queues.keySet());
    }

    public synchronized List<String> getTopicNames()
    {
        return new ArrayList<String>(m_topics);
    }

    /**
     * Registers a consumer of the connection connID on the destination named dest and returns its
     * id. An empty selector selects everything.
     */
    public synchronized int createConsumer(String connID, String dest, String selector, boolean noLocal)
        throws JMSException
    {
        boolean isQueue = m_queues.containsKey(dest);
        if (!isQueue && !m_topics.contains(dest))
            throw new InvalidDestinationException("No queue or topic named " + dest);
        MessageSelector sel = MessageSelector.getSelector(selector);
        int id = m_nextConsumerID++;
        m_consumers.put(id, new Consumer(id, connID, dest, isQueue, sel, noLocal));
        return id;
    }

    public synchronized void closeConsumer(int id)
    {
        m_consumers.remove(id);
    }

    /** Drops every consumer of the connection connID (the connection closed). */
    public synchronized void closeConnection(String connID)
    {
        for (Iterator<Consumer> it = m_consumers.values().iterator(); it.hasNext();)
            if (it.next().connID.equals(connID))
                it.remove();
    }

    /**
     * Puts a message sent by the connection connID on the destination named dest: the end of a
     * queue, or the pending list of each topic subscriber that takes it.
     */
    public synchronized void enqueue(String connID, String dest, DorbevelMessage msg) throws JMSException
    {
        Entry entry = new Entry(msg, connID);
        LinkedList<Entry> queue = m_queues.get(dest);
        if (queue != null)
        {
            queue.add(entry);
            return;
        }
        if (!m_topics.contains(dest))
            throw new InvalidDestinationException("No queue or topic named " + dest);
        if (entry.isExpired())
            return;
        for (Consumer c : m_consumers.values())
            if (!c.isQueue && c.dest.equals(dest) && c.takes(entry))
                c.pending.add(entry);
    }

    /**
     * Takes the next message for the consumer id, or null when there is none now (the client
     * polls). Expired messages met on the way are dropped.
     */
    public synchronized DorbevelMessage dequeue(int id) throws JMSException
    {
        Consumer c = m_consumers.get(id);
        if (c == null)
            throw new JMSException("No consumer " + id);
        LinkedList<Entry> list = c.isQueue ? m_queues.get(c.dest) : c.pending;
        for (Iterator<Entry> it = list.iterator(); it.hasNext();)
        {
            Entry entry = it.next();
            if (entry.isExpired())
                it.remove();
            else if (!c.isQueue || c.takes(entry))
            {
                it.remove();
                return entry.msg;
            }
        }
        return null;
    }

    /** One line a destination with the number of messages it holds, and the consumers. */
    public synchronized String describe()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, LinkedList<Entry>> q : m_queues.entrySet())
            sb.append("queue ").append(q.getKey()).append(": ").append(q.getValue().size()).append(" messages\n");
        for (String t : m_topics)
            sb.append("topic ").append(t).append("\n");
        for (Consumer c : m_consumers.values())
            sb.append("consumer ").append(c.id).append(" on ").append(c.dest).append(" of ").append(c.connID)
                .append(c.isQueue ? "" : ": " + c.pending.size() + " messages").append("\n");
        return sb.toString();
    }

    /** A message with the connection that sent it (for noLocal). */
    private static final class Entry
    {
        final DorbevelMessage msg;
        final String connID;

        Entry(DorbevelMessage msg, String connID)
        {
            this.msg = msg;
            this.connID = connID;
        }

        boolean isExpired()
        {
            try
            {
                long expiration = msg.getJMSExpiration();
                return expiration != 0 && expiration <= System.currentTimeMillis();
            }
            catch (JMSException e)
            {
                return false;
            }
        }
    }

    private static final class Consumer
    {
        final int id;
        final String connID;
        final String dest;
        final boolean isQueue;
        final MessageSelector selector;
        final boolean noLocal;
        /** A topic subscriber's messages not yet taken. */
        final LinkedList<Entry> pending = new LinkedList<Entry>();

        Consumer(int id, String connID, String dest, boolean isQueue, MessageSelector selector, boolean noLocal)
        {
            this.id = id;
            this.connID = connID;
            this.dest = dest;
            this.isQueue = isQueue;
            this.selector = selector;
            this.noLocal = noLocal;
        }

        boolean takes(Entry entry)
        {
            return !(noLocal && connID.equals(entry.connID)) && selector.isSelected(entry.msg);
        }
    }
}
