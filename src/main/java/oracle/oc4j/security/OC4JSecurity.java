package oracle.oc4j.security;

import com.dorbevel.util.SecurityProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Logger;

/**
 * Class-wide settings are fixed during class initialization: the security level from properties,
 * and whether an enforcing security manager is installed.
 */
public final class OC4JSecurity implements OC4JSecurityStrategy
{
    /**
     * Security level is low.
     */
    public final static int SECURITY_LEVEL_LOW = 0;

    /**
     * Security level is medium.
     */
    public final static int SECURITY_LEVEL_MEDIUM = 1;

    /**
     * Security level is high
     */
    public final static int SECURITY_LEVEL_HIGH = 2;

    public final static String TAG_SECURITY_LEVEL_LOW = "low";

    public final static String TAG_SECURITY_LEVEL_MEDIUM = "medium";

    public final static String TAG_SECURITY_LEVEL_HIGH = "high";

    static final Logger s_logger = Logger.getLogger(OC4JSecurity.class.toString());

    private final static Permission INTERNAL_PERMISSION =
            getRuntimePermission("OC4JOnly");

    private final static DelegatingSecurityManager s_dsm =
            new DelegatingSecurityManager(null);

    private final static OC4JSecurityStrategy s_strategyInternalCaller =
            new OC4JSecurityStrategyInternalCaller(s_dsm, OC4JSecurity.class);

    private final static OC4JSecurityStrategy s_strategyInternalPermissions =
            new OC4JSecurityStrategyInternalPermissions(
                    s_shouldDefaultToUseAccessController());

    private final static int s_securityLevel = getSystemSecurityLevel();

    /**
     * Static fields initialize in textual order, so s_dsm, both strategies and s_securityLevel
     * must stay above this line. Any of them moved below would reach the constructor as null or
     * zero.
     */
    private final static OC4JSecurity s_singleton =
            new OC4JSecurity(s_strategyInternalCaller,
                             s_strategyInternalPermissions,
                             s_securityLevel);

    /**
     * These initializers are always replaced by the constructor arguments.
     */
    private OC4JSecurityStrategy m_strategyInternalCaller = s_strategyInternalCaller;

    private OC4JSecurityStrategy m_strategyInternalPermissions =
            s_strategyInternalPermissions;

    private int m_securityLevel = SECURITY_LEVEL_LOW;

    /**
     * Evaluated once, when the instance is built. A security manager installed later is not seen
     * by isSecurityOn or doPrivileged.
     */
    private final boolean m_isSecurityOn = determineIsSecurityOn(); // security
    // manager
    // state
    // is
    // static

    public OC4JSecurity(OC4JSecurityStrategy strategyInternalCaller,
            OC4JSecurityStrategy strategyInternalPermissions, int securityLevel)
    {
        m_strategyInternalCaller = strategyInternalCaller;
        m_strategyInternalPermissions = strategyInternalPermissions;
        m_securityLevel = securityLevel;
    }

    public static OC4JSecurity getInstance()
    {
        return s_singleton;
    }

    static SecurityManager getSecurityManager()
    {
        return System.getSecurityManager();
    }

    /**
     * Get the user's security level from the system and return it, return low by
     * default
     */
    static int getSystemSecurityLevel()
    {

        // The match ignores case. Null or any unrecognized value, for example "HIGHEST", gives
        // SECURITY_LEVEL_LOW.
        String systemPropVal = SecurityProperties.getOracleOc4jSecurityLevel();
        if (null != systemPropVal)
        {
            if (systemPropVal.equalsIgnoreCase(TAG_SECURITY_LEVEL_HIGH))
                return SECURITY_LEVEL_HIGH;
            else if (systemPropVal.equalsIgnoreCase(TAG_SECURITY_LEVEL_MEDIUM))
                return SECURITY_LEVEL_MEDIUM;
        }

        return SECURITY_LEVEL_LOW;
    }

    /**
     * Return the security level of the current instance
     */
    public int getSecurityLevel()
    {
        return m_securityLevel;
    }

    static boolean s_shouldDefaultToUseAccessController()
    {
        // HIGH survives only when the privileged read throws, so a failed read turns
        // AccessController checking on.
        int secLevel = SECURITY_LEVEL_HIGH;

        // with a security manager installed, read the level in a privileged block
        if (determineIsSecurityOn())
        {
            try
            {
                // Calls internalDoPrivileged directly rather than doPrivileged, because this runs
                // while the static fields are being initialized. At that point s_singleton is
                // still null, so doPrivileged's isSecurityOn would dereference a null instance.
                Object obj = internalDoPrivileged(new OC4JPrivilegedAction()
                {
                    public Object oc4jRun()
                    {
                        return Integer.valueOf(getSystemSecurityLevel());
                    }
                });
                secLevel = ((Integer) obj).intValue();
            } catch (Exception e)
            {
                s_logger.throwing(OC4JSecurity.class.getName(),
                        "s_shouldDefaultToUseAccessController()", e);
            }
        } else
            secLevel = getSystemSecurityLevel();

        // use AccessController for medium and high security
        return (secLevel >= SECURITY_LEVEL_MEDIUM);
    }

    boolean shouldCheckCallStackContext()
    {
        return (getSecurityLevel() >= SECURITY_LEVEL_MEDIUM);
    }

    /**
     * Unwraps a DelegatingSecurityManager so checks go to the manager it wraps, not to the
     * wrapper.
     */
    static SecurityManager getEnforcingSecurityManager()
    {
        SecurityManager sm = getSecurityManager();

        if (null == sm)
            return null; // no enforcing security by Java2

        // unwrap and get the underlying security manager to ask
        if (sm instanceof DelegatingSecurityManager)
            return ((DelegatingSecurityManager) sm).getUnderlying();

        return sm;
    }

    /**
     * Creates the OC4J runtime permission named "oracle.oc4j." followed by the
     * given name.
     */
    public static OC4JRuntimePermission getRuntimePermission(String name)
    {
        return new OC4JRuntimePermission("oracle.oc4j." + name);
    }

    /** check the permission reserved for OC4J internal callers */
    public static void checkInternalPermissions()
    {
        checkPermission(INTERNAL_PERMISSION);
    }

    public static void checkPermission(Permission permission)
    {
        // The public overload never falls back to AccessController. With no enforcing manager, the
        // check does nothing.
        checkPermission(permission, false);
    }

    /** check the security permission for our package */
    static void checkPermission(Permission permission,
            boolean defaultToUseAccessController)
    {
        // first extract the enforcing security manager (if any)
        SecurityManager sm = getEnforcingSecurityManager();

        // An enforcing manager decides on its own, whatever defaultToUseAccessController says.
        if (null != sm)
            checkSecurityManagerPermission(sm, permission);
        else
        {
            if (defaultToUseAccessController)
                checkAccessControllerPermission(permission);
        }
    }

    /**
     * indirection method for security manager use
     */
    static void checkSecurityManagerPermission(SecurityManager sm,
            Permission permission)
    {
        sm.checkPermission(permission);
    }

    /** do permission checking using the access controller */
    static void checkAccessControllerPermission(Permission permission)
    {
        AccessController.checkPermission(permission);
    }

    public static boolean isSecurityOn()
    {
        return getInstance().getIsSecurityOn();
    }

    private boolean getIsSecurityOn()
    {
        return m_isSecurityOn;
    }

    /**
     * @return true if an enforcing security manager is installed
     */
    public static boolean determineIsSecurityOn()
    {
        return (null != getEnforcingSecurityManager());
    }

    /**
     * Check if security checks are applicable. The result determines if further
     * checks should be made to verify the caller's call stack. Checks apply
     * when a security manager is enforcing, or when the security level asks
     * for call stack checking.
     */
    boolean isSecurityChecksApplicable()
    {
        // 1 - a security manager is enforcing
        if (getIsSecurityOn())
            return true;

        // 2 - otherwise depends on the security level
        return shouldCheckCallStackContext();
    }

    /**
     * @return true if the current context is not safe
     */
    public static boolean isUnsafe()
    {
        // meant to return the opposite of safe
        boolean safe = getInstance().isSafeContext();
        return (!safe);
    }

    /**
     * @see OC4JSecurityStrategy#assertIsSafeContext()
     */
    public static void assertIsSafe()
    {
        getInstance().assertIsSafeContext();
    }

    private static Object internalDoPrivileged(OC4JPrivilegedAction action)
            throws Exception
    {
        return AccessController.doPrivileged(action);
    }

    public static Object doPrivileged(OC4JPrivilegedAction action)
            throws Exception
    {
        // With no enforcing manager, the action runs directly and the caller's context is not
        // asserted. Otherwise the context is asserted before privileges are granted.
        if (!isSecurityOn())
            return action.oc4jRun();

        assertIsSafe();

        return internalDoPrivileged(action);
    }

    /**
     * Catches every Throwable, including Errors and checked exceptions, logs it and returns null.
     * A null result can therefore mean a failure or an action that returned null.
     */
    public static Object doPrivileged(OC4JPrivilegedAction.NoException action)
    {
        try
        {
            return doPrivileged((OC4JPrivilegedAction) action);
        } catch (Throwable t)
        { // Throwable, so throw-less
            // exceptions also
            // handled
            s_logger.throwing(OC4JSecurity.class.toString(), "doPrivileged()", t);
            return null;
        }
    }

    /**
     * IOExceptions are swallowed here as well. doPrivilegedFile is the path that lets a file
     * exception reach the caller.
     */
    public static Object doPrivileged(OC4JPrivilegedAction.WithIOException action)
    {
        try
        {
            return doPrivileged((OC4JPrivilegedAction) action);
        } catch (Throwable t)
        { // Throwable, so throw-less
            // exceptions also
            // handled
            s_logger.throwing(OC4JSecurity.class.toString(), "doPrivileged()", t);
            return null;
        }
    }

    /**
     * Runs the action directly, without a privileged block, wrapping any
     * exception it throws in a PrivilegedActionException.
     */
    public static Object doUnprivileged(PrivilegedExceptionAction action)
            throws PrivilegedActionException
    {
        try
        {
            // Unlike AccessController.doPrivileged, runtime exceptions are wrapped too, because
            // the catch takes every Exception.
            return action.run();
        } catch (Exception ex)
        {
            throw new PrivilegedActionException(ex);
        }
    }

    public static FileOutputStream newFileOutputStream(File file)
            throws IOException
    {
        return newFileOutputStream(file, false);
    }

    public static FileOutputStream newFileOutputStream(final File file,
            final boolean append) throws FileNotFoundException
    {
        if (!isSecurityOn())
            return new FileOutputStream(file, append);

        assertIsSafe();
        return (FileOutputStream) doPrivilegedFile(
                new OC4JPrivilegedAction.WithIOException()
                {
                    public Object oc4jRun() throws IOException
                    {
                        return new FileOutputStream(file, append);
                    }
                });
    }

    public static FileInputStream newFileInputStream(final File file)
            throws IOException
    {
        if (!isSecurityOn())
            return new FileInputStream(file);

        assertIsSafe();
        return (FileInputStream) doPrivilegedFile(
                new OC4JPrivilegedAction.WithIOException()
                {
                    public Object oc4jRun() throws IOException
                    {
                        return new FileInputStream(file);
                    }
                });
    }

    private static Object doPrivilegedFile(
            OC4JPrivilegedAction.WithIOException action)
            throws FileNotFoundException
    {
        try
        {
            return doPrivileged((OC4JPrivilegedAction) action);
        } catch (Exception e)
        {
            // Unwraps PrivilegedActionException so callers see the action's own exception.
            // FileNotFoundException and runtime exceptions pass through unchanged. Any other
            // cause, such as a plain IOException, is wrapped in a FileNotFoundException with the
            // cause attached, to fit the declared throws clause.
            Exception cause = (e instanceof PrivilegedActionException)
                    ? ((PrivilegedActionException) e).getException() : e;
            if (cause instanceof FileNotFoundException)
                throw (FileNotFoundException) cause;
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            FileNotFoundException fnf = new FileNotFoundException(String.valueOf(cause));
            fnf.initCause(cause);
            throw fnf;
        }
    }

    /**
     * file existence check
     */
    public static boolean exists(final File file) throws IOException
    {
        if (!isSecurityOn())
            return file.exists();

        assertIsSafe();

        return (Boolean) doPrivileged(new OC4JPrivilegedAction.NoException()
        {
            public Object oc4jRun()
            {
                return Boolean.valueOf(file.exists());
            }
        });
    }

    /**
     * Asserts that the current context is safe; when it is not, the internal
     * permissions strategy makes the assertion.
     */
    public void assertIsSafeContext()
    {
        // Only a negative answer from isSafeContext reaches m_strategyInternalPermissions. That
        // strategy makes the final assertion.
        boolean safe = isSafeContext();
        if (!safe)
            m_strategyInternalPermissions.assertIsSafeContext();
    }

    /**
     * Returns true without consulting any strategy when no manager is enforcing and the level is
     * LOW. Otherwise m_strategyInternalCaller decides.
     */
    public boolean isSafeContext()
    {

        // first check if security checks apply at all
        if (!isSecurityChecksApplicable())
            return true;

        // use internal strategy
        return m_strategyInternalCaller.isSafeContext();
    }
}
