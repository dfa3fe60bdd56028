/*
 * Turns a JNDI environment table into an RMI naming context. get reads the load-balance setting
 * and the provider URL to choose how RMIClient builds the context, and gives that context its own
 * copy of the environment. It then binds credentials to the current thread and registers SSL
 * settings when the provider URL is secure or cannot be parsed. Last, it opens the remote
 * connections. The static helpers read environment flags leniently, and two of them also decide
 * caching and immediate authentication.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.util.RMIProperties;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.j2ee.naming.SecurityContextHelper;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.SSLUtils;

public class RMIInitialContext
{
  public static final String  LOAD_BALANCE  = "oracle.j2ee.rmi.loadBalance";
  public static final String  IMMEDIATE_AUTH  = "oracle.j2ee.rmi.immediateAuth";
  public static final String  CACHING       = "oracle.j2ee.naming.caching";

  /**
   * This tag used to retrieve values from property file by SSLUtils routine.
   */
  static final String         SSL_RMI_TAG  = "rmi";

  /**
   * Held as supplied; get hands the context a HashMap copy, while the SSL and credential helpers
   * read this table directly.
   */
  private Hashtable            environment;
  private final SecurityContextHelper m_securityContextHelper;

  public RMIInitialContext(Hashtable environment)
  {
    this(environment, SecurityContextHelper.getInstance());
  }

  /**
   * Package-private so another SecurityContextHelper can be supplied instead of the shared
   * instance.
   */
  RMIInitialContext(Hashtable environment, SecurityContextHelper securityContextHelper)
  {
    super();
    this.environment  = environment;
    m_securityContextHelper = securityContextHelper;
  }

  public Context get () throws NamingException
  {
      RMIClient client = RMIClient.getInstance();
      RMIClientContext      context
        = isRandomizePerContext(this.environment)
        ? client.createDedicatedContext(this.environment)
        : isRandomizeOnLookup(this.environment)
          ? client.createRandomizeOnLookupContext(this.environment)
          : isLocalClientRequest(this.environment)
            ? client.createLocalClientContext(this.environment)
	    : client.getContext(this.environment);
      context.environment = new HashMap(this.environment);


      // If we have user name & password in the environment, then assume a
      // login has been performed, and associate with current thread.

      if (context.getUserName() != null && context.getPassword() != null)
      {
          // Credentials are checked on the context, but the values bound to the thread come from
          // this object's environment table.
          m_securityContextHelper.associateUserToThread(getUserName(), getPassword());
      }

      if (isSecureProtocol())
      {
        establishSSLConfig();
      }


      // Establish connections with remote server so we can pass along any
      // security credentials before the user attempts a lookup.
      context.establishRemoteConnections();
      return context;
  }

  /**
   * This method is called to determine if a secure protocol is being used.
   *
   * @return true if a secure protocol is being used.
   */
  boolean isSecureProtocol()
  {
    String provider_url = getProviderURL();

    if( null == provider_url )
      return false;

    try
    {
      RMILocation location = RMILocation.createRMILocation(provider_url);
      return location.isSecureProtocol();
    }
    catch(NamingException e)
    {
      // A provider URL that cannot be parsed is treated as secure, so get still registers SSL
      // settings rather than skipping them.
      return true;
    }
  }

  void establishSSLConfig() throws NamingException
  {

    // First try to get the default values
    SSLUtils.Values sslutil_values = null;
    // A failure to read defaults leaves sslutil_values null, and the environment values are then
    // merged without defaults.
    try
    {
      sslutil_values = SSLUtils.getDefaultValues(SSL_RMI_TAG, false);
    }
    catch( java.io.IOException e )
    {
      //Continue, if not able to read values
    }

    // Second get any values from user environment
    try
    {
      SSLUtils.Values user_values = SSLUtils.getValues( null, environment, null, SSL_RMI_TAG, sslutil_values );
      if( user_values.isSpecified() )
        OC4JSSLSocketFactory.registerSSLUtilValues( SSL_RMI_TAG, user_values );
      else
      {
        // Only when the environment specified nothing are the defaults re-read with the flag set
        // to true and merged again; nothing is registered if that still yields no specified
        // values.
        sslutil_values = SSLUtils.getDefaultValues(SSL_RMI_TAG, true);
        user_values = SSLUtils.getValues( null, environment, null, SSL_RMI_TAG, sslutil_values );

        //Update only if these values are specified.
        if( user_values.isSpecified() )
        {
          OC4JSSLSocketFactory.registerSSLUtilValues( SSL_RMI_TAG, user_values );
        }
      }
    }
    catch( java.io.IOException e )
    {
      // Only the message is kept; the IOException itself is not attached as the cause.
      throw new NamingException(e.getMessage());
    }
  } 

  private String  getPassword()
  {
    return (String) environment.get (Context.SECURITY_CREDENTIALS);
  }

  private String getUserName() 
  {
    return (String)environment.get(Context.SECURITY_PRINCIPAL);
  }

  private String getProviderURL()
  {
    return (String) environment.get (Context.PROVIDER_URL);
  }


  public static boolean isJ2EEContextCachingEnabled(Hashtable environment) {
    if (environment == null)
      return true;

    // With no caching key the default is the opposite of randomize-on-lookup: loadBalance=lookup
    // and no caching entry gives false, while caching=" ON " gives true after trimming.
    return isEnabled(getEnvironmentProperty(environment, CACHING),
                     !isRandomizeOnLookup(environment));
  }

  private static boolean isEnabled(String propertyString, boolean defaultValue) {
    if (propertyString == null)
      return defaultValue;

    // Any other non-null text, such as "yes" or "1", counts as disabled rather than falling back
    // to the default.
    return "true".equalsIgnoreCase(propertyString)
        || "on".equalsIgnoreCase(propertyString)
        || "enabled".equalsIgnoreCase(propertyString);
  }

  private static boolean isRandomizePerContext(Hashtable environment)
  {
    if (environment == null)
      return false;

    return "context"
            .equalsIgnoreCase(getEnvironmentProperty(environment, LOAD_BALANCE));
  }

  private static boolean isRandomizeOnLookup(Hashtable environment)
  {
    if (environment == null)
      return false;
    String setting = getEnvironmentProperty(environment, LOAD_BALANCE);
    // An empty value or another value such as "context" yields false; only an absent key consults
    // RMIProperties.
    return setting == null
          ? RMIProperties.getLoadBalanceOnLookup()
          : "lookup".equalsIgnoreCase(setting);
  }

  private static boolean isLocalClientRequest(Hashtable environment)
  {
    if (environment == null)
      return false;

    String provider_url = (String)environment.get( Context.PROVIDER_URL );
    return provider_url == null? false : provider_url.startsWith("local://");
  }


  static boolean isImmediateAuth(Hashtable environment) {
    if (environment == null)
      return false;

    // Immediate authentication stays off unless the property is explicitly enabled.
    return isEnabled(getEnvironmentProperty(environment, IMMEDIATE_AUTH),
                     false);
  }

  private static String getEnvironmentProperty(Hashtable environment, String propertyName)
  {
    Object propertyObject = environment.get(propertyName);
    // Non-string values are converted with toString, and surrounding spaces are trimmed before any
    // comparison.
    return propertyObject==null?null:propertyObject.toString().trim();
  }

}
