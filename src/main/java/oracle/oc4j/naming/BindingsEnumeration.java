package oracle.oc4j.naming;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Lists one level of a flat map whose keys are whole slash-separated names ("jdbc/ds"): the
 * children of a name are the keys below "name/", cut at their next slash, so "jdbc" is listed once
 * as a sub-context however many keys lie below it. Listing bindings resolves each child through the
 * owning context, so sub-contexts and references come back as that context's lookup gives them.
 */
public class BindingsEnumeration implements NamingEnumeration
{
    /** Class name given to a child that only exists as the prefix of deeper keys. */
    private static final String CONTEXT_CLASS = Context.class.getName();

    private final Iterator m_children;
    private final Context m_context;
    private final String m_prefix;

    private BindingsEnumeration( Map children, Context context, String prefix )
    {
        // Entries copied at construction, so the order is fixed when the enumeration is made.
        m_children = new ArrayList( children.entrySet() ).iterator();
        m_context = context;
        m_prefix = prefix;
    }

    /**
     * Enumerate the name/class pairs directly below name ("" for the top level).
     */
    public static NamingEnumeration list( String name, Map bindings )
    {
        return new BindingsEnumeration( children( name, bindings ), null, prefix( name ) );
    }

    /**
     * Enumerate the bindings directly below name ("" for the top level); each bound object is
     * looked up through context when it is asked for.
     */
    public static NamingEnumeration listBindings( Context context, String name, Map bindings )
    {
        return new BindingsEnumeration( children( name, bindings ), context, prefix( name ) );
    }

    private static String prefix( String name )
    {
        // Example: "jdbc" becomes "jdbc/", while "jdbc/" and "" stay as they are, and "" matches
        // every key.
        return name.length() == 0 || name.endsWith( "/" ) ? name : name + '/';
    }

    /**
     * Maps each child name to the class name of its value, in the map's order.
     */
    private static Map children( String name, Map bindings )
    {
        String prefix = prefix( name );
        Map children = new LinkedHashMap();
        List keys;
        // A snapshot taken under the map's own lock. Writers must also lock on the map for the
        // copy to be consistent.
        synchronized ( bindings )
        {
            keys = new ArrayList( bindings.entrySet() );
        }
        for ( Iterator i = keys.iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)i.next();
            String key = entry.getKey().toString();
            // Skips keys outside the prefix and the key equal to the prefix itself, such as
            // "jdbc/" under prefix "jdbc/".
            if ( !key.startsWith( prefix ) || key.length() == prefix.length() )
                continue;

            String child = key.substring( prefix.length() );
            int slash = child.indexOf( '/' );
            if ( slash >= 0 )
            {
                // a deeper key only makes its first component a sub-context
                child = child.substring( 0, slash );
                // Example: "jdbc/a/x" and "jdbc/a/y" under "jdbc/" list "a" once. A sub-context
                // marker never replaces a direct binding named "a".
                if ( !children.containsKey( child ) )
                    children.put( child, CONTEXT_CLASS );
            }
            else
            {
                Object value = entry.getValue();
                // A direct binding overwrites any sub-context marker of the same name, whichever
                // key came first.
                children.put( child, value == null ? null : value.getClass().getName() );
            }
        }
        return children;
    }

    public boolean hasMore()
    {
        return m_children.hasNext();
    }

    public boolean hasMoreElements()
    {
        return m_children.hasNext();
    }

    public Object next()
        throws NamingException
    {
        if ( !m_children.hasNext() )
            throw new NoSuchElementException();

        Map.Entry child = (Map.Entry)m_children.next();
        String name = (String)child.getKey();
        String className = (String)child.getValue();
        if ( m_context == null )
            return new NameClassPair( name, className );

        // The lookup happens when next is called, so the value may differ from the snapshot. The
        // snapshot's class name is used only when the lookup gives null.
        Object value = m_context.lookup( m_prefix + name );
        return new Binding( name, value == null ? className : value.getClass().getName(), value );
    }

    public Object nextElement()
    {
        try
        {
            return next();
        }
        catch ( NamingException e )
        {
            // nextElement cannot throw NamingException, so a failed lookup becomes a
            // NoSuchElementException that carries its text.
            throw new NoSuchElementException( e.toString() );
        }
    }

    /**
     * Nothing to release, because the children are an in-memory snapshot.
     */
    public void close()
    {
    }
}
