package oracle.oc4j.security;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

/**
 * A privileged action whose work is done in oc4jRun(); the subtypes narrow what oc4jRun may throw.
 */
public abstract class OC4JPrivilegedAction implements PrivilegedExceptionAction
{
    /**
     * final: the work lives in oc4jRun, whose narrowed throws clause callers can rely on.
     */
    public final Object run() throws Exception
    {
        return oc4jRun();
    }

    public abstract Object oc4jRun() throws Exception;

    /**
     * An action that throws no checked exception.
     */
    public abstract static class NoException extends OC4JPrivilegedAction
    {
        /**
         * No throws clause, so callers catch nothing checked.
         */
        public abstract Object oc4jRun();
    }

    /**
     * An action that may throw only an IOException.
     */
    public abstract static class WithIOException extends OC4JPrivilegedAction
    {
        public abstract Object oc4jRun() throws IOException;
    }
}
