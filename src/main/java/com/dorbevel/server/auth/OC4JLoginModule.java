package com.dorbevel.server.auth;

import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.server.rmi.RMIInitialContext;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.j2ee.rmi.RMIInitialContextFactory;

/**
 * Logs an application client in to the server: the callback handler is asked for a user name and
 * a password, which replace the principal and credentials of the JNDI environment given as the
 * options, and an RMI context is opened and authenticated on the server with them. getRMIContext
 * hands that context back.
 */
public class OC4JLoginModule
  implements LoginModule
{
  private CallbackHandler m_callbackHandler;

  private Hashtable m_environment;

  private RMIContext m_context;

  /**
   * Subject and shared state are not used. The options are copied so the puts in login do not
   * change the caller's map. A null key or value in them makes the copy throw
   * NullPointerException.
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
  {
    m_callbackHandler = callbackHandler;
    m_environment = new Hashtable(options);
  }

  public boolean login() throws LoginException
  {
    // Without a handler the environment's own principal and credentials are used.
    if (m_callbackHandler != null)
    {
      NameCallback name = new NameCallback("User name: ");
      PasswordCallback password = new PasswordCallback("Password: ", false);
      try
      {
        m_callbackHandler.handle(new Callback[] {name, password});
      }
      catch (IOException e)
      {
        throw (LoginException)new LoginException("Callback handler failed: " + e.getMessage()).initCause(e);
      }
      catch (UnsupportedCallbackException e)
      {
        throw (LoginException)new LoginException("Callback handler does not support "
                                                 + e.getCallback().getClass().getName()).initCause(e);
      }

      // A null answer keeps the principal or credentials the options already gave.
      if (name.getName() != null)
        m_environment.put(Context.SECURITY_PRINCIPAL, name.getName());
      if (password.getPassword() != null)
      {
        // The password goes into the environment as a String. clearPassword blanks only the
        // callback's char array.
        m_environment.put(Context.SECURITY_CREDENTIALS, new String(password.getPassword()));
        password.clearPassword();
      }
    }

    // Logging in means the server has checked the user, so the context authenticates when it is
    // made unless the environment says otherwise.
    if (m_environment.get(RMIInitialContext.IMMEDIATE_AUTH) == null)
      m_environment.put(RMIInitialContext.IMMEDIATE_AUTH, "true");

    try
    {
      // The factory's context must be an RMIContext, or the cast throws ClassCastException.
      m_context = (RMIContext)new RMIInitialContextFactory().getInitialContext(m_environment);
    }
    catch (AuthenticationException e)
    {
      // AuthenticationException must be caught before NamingException, its superclass, so that a
      // rejected user or password becomes FailedLoginException.
      throw (LoginException)new FailedLoginException(e.getMessage()).initCause(e);
    }
    catch (NamingException e)
    {
      throw (LoginException)new LoginException(e.getMessage()).initCause(e);
    }

    // login either returns true or throws; it never answers false.
    return true;
  }

  public boolean commit() throws LoginException
  {
    // True only when login opened a context. No principal or credential is added to the subject.
    return m_context != null;
  }

  public boolean abort() throws LoginException
  {
    // Abort closes the context just as logout does.
    return logout();
  }

  public boolean logout() throws LoginException
  {
    // False when login never opened a context, so this module is ignored.
    if (m_context == null)
      return false;

    try
    {
      m_context.close();
    }
    catch (NamingException e)
    {
      throw (LoginException)new LoginException(e.getMessage()).initCause(e);
    }
    // Cleared only after close succeeds. A failed close leaves the context set, so logout can be
    // called again.
    m_context = null;
    return true;
  }

  /**
   * The context opened by login, or null before it.
   */
  public RMIContext getRMIContext()
  {
    // Also null after logout or abort.
    return m_context;
  }
}
