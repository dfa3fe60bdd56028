package com.dorbevel.server.rmi;

/**
 * This interface defines methods that server-side interceptors
 * may use to obtain information about the subjects/identities  
 * associated with the request under interception. 
 *
 */

public interface RMIInterceptorContext
{
  /** 
   * Use this method to find out whether the sender(client) of the request
   * can be trusted for the given option.
   *
   * @param option
   *          the option to check, for example subject.propagation
   */
  public boolean isTrustedSender( String option )
    throws java.io.IOException;

  /** 
   * Use this method to find out whether the sender(client) of the request
   * can be trusted for the given option and value.
   *
   */
  public boolean isTrustedSender(String option, String value)
    throws java.io.IOException;

}
