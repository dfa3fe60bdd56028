package oracle.oc4j.security;

import java.security.Permission;

/**
 * A security manager that hands every permission check to an underlying security manager (none
 * means every check passes). It also gives the security strategies the classes on the current call
 * stack.
 */
public class DelegatingSecurityManager extends SecurityManager
{
    private final SecurityManager m_underlying;

    public DelegatingSecurityManager(SecurityManager underlying)
    {
        m_underlying = underlying;
    }

    public SecurityManager getUnderlying()
    {
        return m_underlying;
    }

    /**
     * SecurityManager's other check methods route through this one, so they are delegated too.
     */
    public void checkPermission(Permission permission)
    {
        if (null != m_underlying)
            m_underlying.checkPermission(permission);
    }

    public void checkPermission(Permission permission, Object context)
    {
        if (null != m_underlying)
            m_underlying.checkPermission(permission, context);
    }

    /**
     * @return the classes on the current call stack, innermost first
     */
    Class[] getCallerClasses()
    {
        // getClassContext is protected; this exposes it to the package only.
        return getClassContext();
    }
}
