package oracle.oc4j.security;

/**
 * Judges the context safe when it holds the container's internal permission, checked through the
 * installed security manager or, when none is installed and so configured, the access controller.
 */
public class OC4JSecurityStrategyInternalPermissions implements OC4JSecurityStrategy
{
    private final boolean m_defaultToUseAccessController;

    public OC4JSecurityStrategyInternalPermissions(boolean defaultToUseAccessController)
    {
        m_defaultToUseAccessController = defaultToUseAccessController;
    }

    public boolean isSafeContext()
    {
        try
        {
            // The exception serves as the answer, so both methods apply the same check.
            assertIsSafeContext();
            return true;
        }
        catch (SecurityException e)
        {
            // Only a SecurityException means unsafe; any other exception propagates.
            return false;
        }
    }

    public void assertIsSafeContext()
    {
        // The flag decides the check only when no security manager is installed.
        OC4JSecurity.checkPermission(OC4JSecurity.getRuntimePermission("OC4JOnly"),
                                     m_defaultToUseAccessController);
    }
}
