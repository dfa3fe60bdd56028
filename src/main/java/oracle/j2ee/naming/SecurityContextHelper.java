package oracle.j2ee.naming;

import com.dorbevel.util.ServerProperties;

import oracle.oc4j.naming.ContextCredentialProvider;

/**
 * Decides which user name and password a naming context uses on the server. By default they are
 * the context's own. With the AssociateUserToThread setting on, creating a context associates its
 * user and password with the creating thread, and contexts used on that thread act as that user
 * until the association is removed.
 */
public class SecurityContextHelper
{
    /**
     * The setting is read once when the class loads, and every caller shares this one instance.
     */
    private static final SecurityContextHelper s_instance =
            new SecurityContextHelper(ServerProperties.getAssociateUserToThread());

    private final boolean m_associateUserToThread;
    /**
     * Each thread holds its own {user, password} pair until disassociateUserFromThread runs on
     * that same thread.
     */
    private final ThreadLocal m_threadUser = new ThreadLocal();

    SecurityContextHelper(boolean associateUserToThread)
    {
        m_associateUserToThread = associateUserToThread;
    }

    public static SecurityContextHelper getInstance()
    {
        return s_instance;
    }

    public boolean isAssociateUserToThreadEnabled()
    {
        return m_associateUserToThread;
    }

    public void associateUserToThread(String userName, String password)
    {
        // With the setting off nothing is stored, and the context's own user stays in force.
        if (m_associateUserToThread)
            m_threadUser.set(new String[] {userName, password});
    }

    public void disassociateUserFromThread()
    {
        // Runs even when the setting is off, and then has no effect.
        m_threadUser.remove();
    }

    public String getCurrentPrincipal(ContextCredentialProvider provider)
    {
        // A thread association, when present, takes priority over the provider's user.
        String[] user = (String[]) m_threadUser.get();
        return (null != user) ? user[0] : provider.getUserName();
    }

    public String getCurrentCredential(ContextCredentialProvider provider)
    {
        String[] user = (String[]) m_threadUser.get();
        return (null != user) ? user[1] : provider.getPassword();
    }
}
