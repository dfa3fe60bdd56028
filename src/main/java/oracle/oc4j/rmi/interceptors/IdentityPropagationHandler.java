package oracle.oc4j.rmi.interceptors;

import com.dorbevel.security.User;
import com.dorbevel.security.UserManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.common.CommonThreadState;

/**
 * Single shared instance exposed through getInstance; the protected constructor still allows
 * subclasses.
 */
public class IdentityPropagationHandler
{
	static final IdentityPropagationHandler s_singleton = new IdentityPropagationHandler();
    static Logger s_logger = TraceLogger.getLogger(IdentityPropagationHandler.class);

	// do not allow creation
	protected IdentityPropagationHandler()
	{
	}

	/**
	 * return the singleton instance of this class
	 */
	public static IdentityPropagationHandler getInstance()
	{
		return s_singleton;
	}

	/**
	 * Gets the current user and returns it as a PropagatedIdentity.
	 * Returns null if the current user is the anonymous user or if there is no current user.
	 */
	public PropagatedIdentity getCurrentIdentity()
	{
		try
		{
			CommonThreadState cts = CommonThreadState.getCurrent();
			UserManager activeUM = cts.getContextUserManager();
			User activeUser = cts.getUser();
			User anonymousUser = (null == activeUM ? null : activeUM.getAnonymousUser());

			// The anonymous check applies only when both users are known; with no user manager,
			// any current user is propagated.
			if (null != anonymousUser
				&& null != activeUser
				&& anonymousUser.equals(activeUser))
			{
				// don't propagate anonymous user
				return null;
			}

			// identity of current user; null if there is no current user
			PropagatedIdentity iat = (null == activeUser ? null : new PropagatedIdentity(activeUser));

			return iat;
		}
		catch (NamingException e)
		{
			// NamingException from the thread-state lookups is rethrown unchecked, so callers need
			// no checked handling.
			throw new RuntimeException(e);
		}
	}

	/**
	 * For a given PropagatedIdentity for an RMI invocation, set the user identity into the current user session
	 */
	public void handleIdentityAssertion(PropagatedIdentity iat)
	{
		try
		{
			CommonThreadState cts = CommonThreadState.getCurrent();
			UserManager um = cts.getContextUserManager();
			// iat must not be null: getUserName is called before any check.
			String userName = iat.getUserName();
			// get User instance from CTS-local UserManager by name
			// if not found, log and do nothing
			User user = (null == um ? null : um.getUser(userName));
			// set user into env with CTS
			if (null != user)
			{
				// An unknown name leaves the thread's active user unchanged and is only logged at
				// FINE.
				CommonThreadState.getCurrent().setActiveUser(user);
			}
			else
			{
				s_logger.log(Level.FINE, "failed to assert identity {0} - user not found in user manager {1}", new Object[]{userName,um});
			}
		}
		catch (NamingException e)
		{
			throw new RuntimeException(e);
		}
	}

}
