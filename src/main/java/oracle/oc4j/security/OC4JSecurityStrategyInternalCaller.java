package oracle.oc4j.security;

/**
 * Judges the context safe when every class on the call stack that is not the JDK's own was
 * loaded by the same class loader as the reference class (the container's own code).
 */
public class OC4JSecurityStrategyInternalCaller implements OC4JSecurityStrategy
{
    private final DelegatingSecurityManager m_securityManager;
    private final Class m_referenceClass;

    public OC4JSecurityStrategyInternalCaller(DelegatingSecurityManager securityManager, Class referenceClass)
    {
        m_securityManager = securityManager;
        m_referenceClass = referenceClass;
    }

    public boolean isSafeContext()
    {
        ClassLoader internalLoader = m_referenceClass.getClassLoader();
        ClassLoader platformLoader = ClassLoader.getPlatformClassLoader();
        // Every frame counts, including this class and the security manager, so they too must come
        // from the internal, platform or bootstrap loaders.
        Class[] callers = m_securityManager.getCallerClasses();

        for (int i = 0; i < callers.length; i++)
        {
            ClassLoader loader = callers[i].getClassLoader();
            // A null loader is the bootstrap loader; bootstrap and platform classes always pass.
            if (loader != null && loader != platformLoader && loader != internalLoader)
                return false;
        }
        // An empty stack also gives true.
        return true;
    }

    public void assertIsSafeContext()
    {
        if (!isSafeContext())
            throw new SecurityException("Caller is not internal to " + m_referenceClass.getName());
    }
}
