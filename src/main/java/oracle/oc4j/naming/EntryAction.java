package oracle.oc4j.naming;

import javax.naming.NamingException;

/**
 * Work done on each entry (name and binding) of a naming context.
 */
public interface EntryAction
{
    /**
     * A NamingException thrown here is logged with the text from getLogMessage.
     */
    public void processEntry(Object name, Object value) throws NamingException;

    /**
     * @return the text logged when processEntry failed with the given exception
     */
    public String getLogMessage(NamingException e);
}
