package oracle.oc4j.security;

/**
 * A way of deciding whether the current calling context may use the container's internal
 * operations.
 */
public interface OC4JSecurityStrategy
{
    /**
     * @return true if the current context may use internal operations
     */
    public boolean isSafeContext();

    /**
     * Throws a SecurityException if the current context may not use internal operations.
     */
    public void assertIsSafeContext();
}
