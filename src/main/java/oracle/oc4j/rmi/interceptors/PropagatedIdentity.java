package oracle.oc4j.rmi.interceptors;

import com.dorbevel.security.User;

import java.io.Serializable;

/**
 * The identity of the calling user as it travels with an RMI request: the user's name, which the
 * receiving side looks up in its own user manager.
 */
public class PropagatedIdentity implements Serializable
{
    /**
     * Kept fixed so that sender and receiver agree while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String m_userName;

    public PropagatedIdentity(User user)
    {
        // Only the name travels; user must not be null.
        m_userName = user.getName();
    }

    public String getUserName()
    {
        return m_userName;
    }
}
