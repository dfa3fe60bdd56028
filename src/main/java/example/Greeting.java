package example;

import java.io.Serializable;
import java.util.Date;

/**
 * A greeting as Greeter.compose makes it: a serializable value that travels by copy.
 */
public class Greeting implements Serializable
{
    /**
     * A fixed id keeps client and server copies compatible across rebuilds while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private final String m_text;
    private final Date m_when;

    public Greeting(String text, Date when)
    {
        m_text = text;
        m_when = when;
    }

    public String getText()
    {
        return m_text;
    }

    public Date getWhen()
    {
        return m_when;
    }

    public String toString()
    {
        // A null date prints as "null".
        return m_text + " (" + m_when + ")";
    }
}
