package oracle.oc4j.naming;

import java.util.Collections;
import java.util.Properties;

import javax.naming.CompoundName;

/**
 * A name in a flat namespace: the whole string, slashes included, is its one component (the empty
 * string gives the empty name). Used where a JNDI API wants a Name for a binding's full name.
 */
public class SimpleName extends CompoundName
{
    /** Flat syntax: no separator, so a name never splits into components. */
    private static final Properties FLAT_SYNTAX = new Properties();

    static
    {
        // With a flat direction no separator applies, so slashes stay inside the single component.
        FLAT_SYNTAX.put( "jndi.syntax.direction", "flat" );
    }

    /**
     * name must not be null, since its length is read.
     */
    public SimpleName( String name )
    {
        // The empty string gives zero components rather than one empty component, so a name holds
        // at most one.
        super( Collections.enumeration( name.length() == 0
                                            ? Collections.EMPTY_LIST
                                            : Collections.singletonList( name ) ),
               FLAT_SYNTAX );
    }
}
