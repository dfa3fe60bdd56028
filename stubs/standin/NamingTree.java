package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * Stands for the application server's JNDI namespace: a tree of contexts held in memory. Names
 * are '/'-separated paths from the root ("" is the root). A sub-context is a node of its own;
 * lookup and list report it as CONTEXT_MARKER, the string the client protocol uses for one, and
 * binding that string makes a sub-context. Binding a path makes the missing contexts on the way,
 * as the server does for names the client sends. All methods are thread safe; other parts of the
 * stand-in (the JMS side, remote objects) bind their objects here through bind/rebind.
 */
public class NamingTree
{
    /** What the ORMI protocol sends and binds for a sub-context. */
    public static final String CONTEXT_MARKER = "<context>";

    /** Stored in place of a bound null, so that it can be told apart from a missing name. */
    private static final Object NULL_VALUE = new Object();

    private final Node m_root = new Node();

    /**
     * Returns the value bound to name, CONTEXT_MARKER for a sub-context (and for the root), null
     * for a bound null.
     */
    public synchronized Object lookup(String name) throws NamingException
    {
        Object entry = find(name);
        if (entry == null)
            throw new NameNotFoundException(name + " not found");
        return external(entry);
    }

    /** Binds value to name; fails when the name is bound already. */
    public synchronized void bind(String name, Object value) throws NamingException
    {
        put(name, value, false);
    }

    /** Binds value to name, replacing what was bound there. */
    public synchronized void rebind(String name, Object value) throws NamingException
    {
        put(name, value, true);
    }

    /** Makes a sub-context at name (and the contexts on the way). */
    public synchronized void createSubcontext(String name) throws NamingException
    {
        put(name, CONTEXT_MARKER, false);
    }

    /**
     * Removes the binding (or sub-context, with all it holds) at name. A missing last component is
     * no error, as in JNDI; a missing context on the way is.
     */
    public synchronized void unbind(String name) throws NamingException
    {
        String[] path = split(name);
        if (path.length == 0)
            throw new NamingException("The root context cannot be unbound");
        Node parent = context(path, path.length - 1, false);
        parent.entries.remove(path[path.length - 1]);
    }

    /**
     * Returns the entries of the context at name: each child's name mapped to its value, or to
     * CONTEXT_MARKER for a sub-context. The map is a copy.
     */
    public synchronized Map<String, Object> list(String name) throws NamingException
    {
        Object entry = find(name);
        if (entry == null)
            throw new NameNotFoundException(name + " not found");
        if (!(entry instanceof Node))
            throw new NotContextException(name + " is not a context");
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : ((Node) entry).entries.entrySet())
            result.put(e.getKey(), external(e.getValue()));
        return result;
    }

    private void put(String name, Object value, boolean replace) throws NamingException
    {
        String[] path = split(name);
        if (path.length == 0)
            throw new NamingException("Cannot bind to the root context");
        Node parent = context(path, path.length - 1, true);
        String last = path[path.length - 1];
        Object old = parent.entries.get(last);
        boolean makesContext = CONTEXT_MARKER.equals(value);
        if (old != null && !replace)
            throw new NameAlreadyBoundException(name + " is already bound");
        if (makesContext && old instanceof Node)
            return; // an existing context keeps what it holds
        parent.entries.put(last, makesContext ? new Node() : (value == null ? NULL_VALUE : value));
    }

    /** Walks the first count components of path, which must all be contexts. */
    private Node context(String[] path, int count, boolean create) throws NamingException
    {
        Node node = m_root;
        for (int i = 0; i < count; i++)
        {
            Object next = node.entries.get(path[i]);
            if (next == null)
            {
                if (!create)
                    throw new NameNotFoundException(join(path, i + 1) + " not found");
                next = new Node();
                node.entries.put(path[i], next);
            }
            if (!(next instanceof Node))
                throw new NotContextException(join(path, i + 1) + " is not a context");
            node = (Node) next;
        }
        return node;
    }

    private Object find(String name)
    {
        Object entry = m_root;
        for (String component : split(name))
        {
            if (!(entry instanceof Node))
                return null;
            entry = ((Node) entry).entries.get(component);
            if (entry == null)
                return null;
        }
        return entry;
    }

    private static Object external(Object entry)
    {
        if (entry instanceof Node)
            return CONTEXT_MARKER;
        return entry == NULL_VALUE ? null : entry;
    }

    private static String[] split(String name)
    {
        StringTokenizer st = new StringTokenizer(name == null ? "" : name, "/");
        String[] path = new String[st.countTokens()];
        for (int i = 0; i < path.length; i++)
            path[i] = st.nextToken();
        return path;
    }

    private static String join(String[] path, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(i == 0 ? "" : "/").append(path[i]);
        return sb.toString();
    }

    /** A context: its entries in binding order, values being Nodes or bound objects. */
    private static class Node
    {
        final Map<String, Object> entries = new LinkedHashMap<String, Object>();
    }
}
