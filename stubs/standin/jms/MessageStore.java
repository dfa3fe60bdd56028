package standin.jms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import com.dorbevel.server.jms.DorbevelMessage;
import com.dorbevel.server.jms.MessageSelector;
import com.dorbevel.server.jms.SessionID;

/**
 * Stands for the JMS server's destinations: the queues and topics named in the stand-in's
 * settings, held in memory, and the consumers registered on them. A queue message goes to one
 * consumer, the first whose selector and noLocal let it take the message; a topic message is
 * copied, when published, to every subscriber whose selector selects it (noLocal leaves out the
 * subscribers of the publishing connection). Expired messages are dropped, never delivered.
 * Selectors are the project's own engine (MessageSelector).
 *
 * It also keeps what outlives a single call: durable subscriptions by client id and name (their
 * messages gather while no subscriber is open), the temporary destinations of each connection
 * (removed when it closes), and the work done under a SessionID with keepState: messages sent are
 * held until commit, messages received are given back, marked redelivered, on rollback; an XA
 * branch once prepared survives its connection and is listed by recover until committed or rolled
 * back. Thread safe: every method holds the store's lock.
 */
public class MessageStore
{
    /** The queue the client side sends undeliverable messages to; the server always provides it. */
    public static final String EXCEPTION_QUEUE = "jms/Oc4jJmsExceptionQueue";

    private final Map<String, LinkedList<Entry>> m_queues = new LinkedHashMap<String, LinkedList<Entry>>();
    private final List<String> m_topics = new ArrayList<String>();
    private final Map<Integer, Consumer> m_consumers = new LinkedHashMap<Integer, Consumer>();
    private int m_nextConsumerID = 1;
    /** Temporary destinations by name, with the id of the connection that made each. */
    private final Map<String, String> m_temporaries = new LinkedHashMap<String, String>();
    /** Durable subscriptions by (client id, subscription name). */
    private final Map<List<String>, Durable> m_durables = new LinkedHashMap<List<String>, Durable>();
    /** Work held until commit or rollback, by the session id or XA branch it was done under. */
    private final Map<SessionID, Work> m_work = new LinkedHashMap<SessionID, Work>();

    public MessageStore(List<String> queues, List<String> topics)
    {
        for (String q : queues)
            m_queues.put(q, new LinkedList<Entry>());
        m_queues.put(EXCEPTION_QUEUE, new LinkedList<Entry>());
        m_topics.addAll(topics);
    }

    /** The queues of the settings and the exception queue; temporary queues are not named here. */
    public synchronized List<String> getQueueNames()
    {
        List<String> names = new ArrayList<String>(m_queues.keySet());
        names.removeAll(m_temporaries.keySet());
        return names;
    }

    public synchronized List<String> getTopicNames()
    {
        List<String> names = new ArrayList<String>(m_topics);
        names.removeAll(m_temporaries.keySet());
        return names;
    }

    /** The durable subscriptions, an entry each: "<client id>/<subscription name> on <topic>". */
    public synchronized ArrayList<String> getDurables()
    {
        ArrayList<String> list = new ArrayList<String>();
        for (Map.Entry<List<String>, Durable> d : m_durables.entrySet())
            list.add(d.getKey().get(0) + "/" + d.getKey().get(1) + " on " + d.getValue().topic);
        return list;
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
        m_consumers.put(id, new Consumer(id, connID, dest, isQueue, sel, noLocal, null));
        return id;
    }

    /**
     * Opens the durable subscription name of the client clientID on the topic named topic (made
     * now if it does not exist, or made anew if its topic, selector or noLocal changed) and
     * returns the id of its subscriber, who gets what was published while none was open.
     */
    public synchronized int createDurableSubscriber(String connID, String clientID, String topic, String name,
        String selector, boolean noLocal) throws JMSException
    {
        if (clientID == null || clientID.length() == 0)
            throw new JMSException("Durable subscription " + name + " needs a client id (set on the connection or its factory)");
        if (!m_topics.contains(topic) || m_temporaries.containsKey(topic))
            throw new InvalidDestinationException("No topic named " + topic + " for a durable subscription");
        List<String> key = Arrays.asList(clientID, name);
        Durable d = m_durables.get(key);
        if (d != null && d.active != null)
            throw new JMSException("Durable subscription " + name + " of client " + clientID + " already has a subscriber");
        MessageSelector sel = MessageSelector.getSelector(selector);
        if (d == null || !d.topic.equals(topic) || !d.selector.equals(selector) || d.noLocal != noLocal)
        {
            d = new Durable(topic, selector, sel, noLocal);
            m_durables.put(key, d);
        }
        d.connID = connID;
        int id = m_nextConsumerID++;
        m_consumers.put(id, new Consumer(id, connID, topic, false, sel, noLocal, d));
        d.active = id;
        return id;
    }

    /** Removes the durable subscription name of the client clientID; it must have no subscriber open. */
    public synchronized void unsubscribe(String clientID, String name) throws JMSException
    {
        List<String> key = Arrays.asList(clientID, name);
        Durable d = m_durables.get(key);
        if (d == null)
            throw new InvalidDestinationException("No durable subscription " + name + " of client " + clientID);
        if (d.active != null)
            throw new JMSException("Durable subscription " + name + " of client " + clientID + " has a subscriber open");
        m_durables.remove(key);
    }

    public synchronized void closeConsumer(int id)
    {
        Consumer c = m_consumers.remove(id);
        if (c != null && c.durable != null)
            c.durable.active = null;
    }

    /** Makes the temporary queue or topic name, owned by the connection connID. */
    public synchronized void createTemporary(String connID, String name, boolean isQueue) throws JMSException
    {
        if (m_queues.containsKey(name) || m_topics.contains(name))
            throw new JMSException("Destination " + name + " exists already");
        if (isQueue)
            m_queues.put(name, new LinkedList<Entry>());
        else
            m_topics.add(name);
        m_temporaries.put(name, connID);
    }

    /** Removes the temporary destination name with the messages it holds. */
    public synchronized void deleteTemporary(String name) throws JMSException
    {
        if (m_temporaries.remove(name) == null)
            throw new InvalidDestinationException("No temporary destination named " + name);
        m_queues.remove(name);
        m_topics.remove(name);
        for (Iterator<Consumer> it = m_consumers.values().iterator(); it.hasNext();)
            if (it.next().dest.equals(name))
                it.remove();
    }

    /**
     * The connection connID closed: drops its consumers (its durable subscriptions stay, with no
     * subscriber), rolls back its work not prepared, and removes its temporary destinations.
     */
    public synchronized void closeConnection(String connID)
    {
        for (Iterator<Consumer> it = m_consumers.values().iterator(); it.hasNext();)
        {
            Consumer c = it.next();
            if (c.connID.equals(connID))
            {
                if (c.durable != null)
                    c.durable.active = null;
                it.remove();
            }
        }
        for (Iterator<Work> it = m_work.values().iterator(); it.hasNext();)
        {
            Work work = it.next();
            if (work.connID.equals(connID) && !work.prepared)
            {
                it.remove();
                work.rollback();
            }
        }
        for (String name : new ArrayList<String>(m_temporaries.keySet()))
            if (m_temporaries.get(name).equals(connID))
            {
                try
                {
                    deleteTemporary(name);
                }
                catch (JMSException e)
                {
                    // it was just found
                }
            }
    }

    /**
     * Puts a message sent by the connection connID on the destination named dest: the end of a
     * queue, or the pending list of each topic subscriber that takes it.
     */
    public synchronized void enqueue(String connID, String dest, DorbevelMessage msg) throws JMSException
    {
        put(dest, new Entry(msg, connID));
    }

    /**
     * Sends as enqueue does, but when sessionID is not null the message is held under it until
     * commit (a transacted, client-acknowledged or XA session's work).
     */
    public synchronized void enqueue(String connID, String dest, DorbevelMessage msg, SessionID sessionID)
        throws JMSException
    {
        if (sessionID == null)
        {
            enqueue(connID, dest, msg);
            return;
        }
        if (!m_queues.containsKey(dest) && !m_topics.contains(dest))
            throw new InvalidDestinationException("No queue or topic named " + dest);
        work(connID, sessionID).sent.add(new Sent(dest, new Entry(msg, connID)));
    }

    /**
     * Takes the next message for the consumer id, or null when there is none now (the client
     * polls). Expired messages met on the way are dropped.
     */
    public synchronized DorbevelMessage dequeue(int id) throws JMSException
    {
        return dequeue(id, null, null);
    }

    /**
     * Takes as dequeue does, but when sessionID is not null the message is kept under it, the
     * connection connID's work, to be given back on rollback.
     */
    public synchronized DorbevelMessage dequeue(int id, String connID, SessionID sessionID) throws JMSException
    {
        Consumer c = m_consumers.get(id);
        if (c == null)
            throw new JMSException("No consumer " + id);
        LinkedList<Entry> list = c.isQueue ? m_queues.get(c.dest) : c.pending;
        if (list == null)
            throw new InvalidDestinationException("No queue named " + c.dest);
        for (Iterator<Entry> it = list.iterator(); it.hasNext();)
        {
            Entry entry = it.next();
            if (entry.isExpired())
                it.remove();
            else if (!c.isQueue || c.takes(entry))
            {
                it.remove();
                if (sessionID != null)
                    work(connID, sessionID).taken.add(new Taken(list, entry));
                return entry.msg;
            }
        }
        return null;
    }

    /** Delivers the messages held under sessionID and forgets those taken under it. */
    public synchronized void commit(SessionID sessionID) throws JMSException
    {
        Work work = m_work.remove(sessionID);
        if (work != null)
            for (Sent s : work.sent)
                if (m_queues.containsKey(s.dest) || m_topics.contains(s.dest))
                    put(s.dest, s.entry);
    }

    /** Drops the messages held under sessionID and gives back, marked redelivered, those taken. */
    public synchronized void rollback(SessionID sessionID) throws JMSException
    {
        Work work = m_work.remove(sessionID);
        if (work != null)
            work.rollback();
    }

    /** Marks the XA branch sessionID prepared: it outlives its connection and recover lists it. */
    public synchronized void prepare(String connID, SessionID sessionID)
    {
        work(connID, sessionID).prepared = true;
    }

    /** The XA branches prepared and not yet committed or rolled back. */
    public synchronized SessionID[] recover()
    {
        List<SessionID> ids = new ArrayList<SessionID>();
        for (Map.Entry<SessionID, Work> w : m_work.entrySet())
            if (w.getValue().prepared && w.getKey().isXA())
                ids.add(w.getKey());
        return ids.toArray(new SessionID[ids.size()]);
    }

    /**
     * The ids of the messages waiting on the queue dest, or, with a subscription name, in the
     * durable subscription name of clientID, that the selector (empty: all) selects; none is taken.
     */
    public synchronized ArrayList<String> list(String clientID, String dest, String name, String selector)
        throws JMSException
    {
        MessageSelector sel = MessageSelector.getSelector(selector);
        ArrayList<String> ids = new ArrayList<String>();
        for (Entry entry : waiting(clientID, dest, name))
            if (!entry.isExpired() && sel.isSelected(entry.msg))
                ids.add(entry.msg.getJMSMessageID());
        return ids;
    }

    /** The message of that id waiting where list looks, left in place; null when it is gone. */
    public synchronized DorbevelMessage peek(String clientID, String dest, String name, String msgID)
        throws JMSException
    {
        for (Entry entry : waiting(clientID, dest, name))
            if (msgID.equals(entry.msg.getJMSMessageID()) && !entry.isExpired())
                return entry.msg;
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
        for (Map.Entry<List<String>, Durable> d : m_durables.entrySet())
            sb.append("durable subscription ").append(d.getKey()).append(" on ").append(d.getValue().topic)
                .append(": ").append(d.getValue().pending.size()).append(" messages\n");
        for (Map.Entry<SessionID, Work> w : m_work.entrySet())
            sb.append(w.getValue().prepared ? "prepared " : "held ").append(w.getKey()).append(": ")
                .append(w.getValue().sent.size()).append(" sent, ").append(w.getValue().taken.size())
                .append(" received\n");
        return sb.toString();
    }

    private void put(String dest, Entry entry) throws JMSException
    {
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
            if (!c.isQueue && c.durable == null && c.dest.equals(dest) && c.takes(entry))
                c.pending.add(entry);
        for (Durable d : m_durables.values())
            if (d.topic.equals(dest) && d.takes(entry))
                d.pending.add(entry);
    }

    private LinkedList<Entry> waiting(String clientID, String dest, String name) throws JMSException
    {
        if (name.length() == 0)
        {
            LinkedList<Entry> queue = m_queues.get(dest);
            if (queue == null)
                throw new InvalidDestinationException("No queue named " + dest);
            return queue;
        }
        Durable d = m_durables.get(Arrays.asList(clientID, name));
        if (d == null || !d.topic.equals(dest))
            throw new InvalidDestinationException("No durable subscription " + name + " of client " + clientID + " on " + dest);
        return d.pending;
    }

    private Work work(String connID, SessionID sessionID)
    {
        Work work = m_work.get(sessionID);
        if (work == null)
        {
            work = new Work(connID);
            m_work.put(sessionID, work);
        }
        return work;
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

        /** A copy marked redelivered (a topic message is shared by its subscribers). */
        Entry redelivered() throws JMSException
        {
            DorbevelMessage copy = msg.cloneMessage();
            copy.setJMSRedelivered(true);
            return new Entry(copy, connID);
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
        /** The durable subscription this subscriber reads, or null. */
        final Durable durable;
        /** A topic subscriber's messages not yet taken (a durable subscription's own list). */
        final LinkedList<Entry> pending;

        Consumer(int id, String connID, String dest, boolean isQueue, MessageSelector selector, boolean noLocal,
            Durable durable)
        {
            this.id = id;
            this.connID = connID;
            this.dest = dest;
            this.isQueue = isQueue;
            this.selector = selector;
            this.noLocal = noLocal;
            this.durable = durable;
            this.pending = durable == null ? new LinkedList<Entry>() : durable.pending;
        }

        boolean takes(Entry entry)
        {
            return !(noLocal && connID.equals(entry.connID)) && selector.isSelected(entry.msg);
        }
    }

    /** A durable subscription: its messages gather whether a subscriber is open or not. */
    private static final class Durable
    {
        final String topic;
        final String selector;
        final MessageSelector sel;
        final boolean noLocal;
        final LinkedList<Entry> pending = new LinkedList<Entry>();
        /** The connection of the last subscriber (for noLocal). */
        String connID;
        /** The id of the subscriber open on it, or null. */
        Integer active;

        Durable(String topic, String selector, MessageSelector sel, boolean noLocal)
        {
            this.topic = topic;
            this.selector = selector;
            this.sel = sel;
            this.noLocal = noLocal;
        }

        boolean takes(Entry entry)
        {
            return !(noLocal && connID.equals(entry.connID)) && sel.isSelected(entry.msg);
        }
    }

    /** A message sent under a session id, not yet delivered. */
    private static final class Sent
    {
        final String dest;
        final Entry entry;

        Sent(String dest, Entry entry)
        {
            this.dest = dest;
            this.entry = entry;
        }
    }

    /** A message taken under a session id, with the list it goes back to on rollback. */
    private static final class Taken
    {
        final LinkedList<Entry> from;
        final Entry entry;

        Taken(LinkedList<Entry> from, Entry entry)
        {
            this.from = from;
            this.entry = entry;
        }
    }

    /** The work of one session id or XA branch. */
    private static final class Work
    {
        final String connID;
        final List<Sent> sent = new ArrayList<Sent>();
        final List<Taken> taken = new ArrayList<Taken>();
        boolean prepared;

        Work(String connID)
        {
            this.connID = connID;
        }

        /** Gives the messages taken back to the front of their lists, in the order they were taken. */
        void rollback()
        {
            for (ListIterator<Taken> it = taken.listIterator(taken.size()); it.hasPrevious();)
            {
                Taken t = it.previous();
                try
                {
                    t.from.addFirst(t.entry.redelivered());
                }
                catch (JMSException e)
                {
                    t.from.addFirst(t.entry);
                }
            }
        }
    }
}
