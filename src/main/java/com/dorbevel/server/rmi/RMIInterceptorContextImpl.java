package com.dorbevel.server.rmi;

import com.dorbevel.net.AddressContainer;
import com.dorbevel.security.User;

/*
 * This class is an implementation of RMIInterceptorContext
 * by default. It needs to carry the values that the interceptor
 * wants to get access to. This includes the following
 *  -- User object,
 *  -- AddressContainer (meant to represent source of client)
 */

public class RMIInterceptorContextImpl
    implements RMIInterceptorContext
{

  /**
   * The default option identifiers.
   */
  public static final String OPERATION_SUBJECT_PROPAGATION = "subject.propagation";
  public static final String OPERATION_IDENTITY_PROPAGATION = "subject.propagation";

  //Private/Protected members
  protected AddressContainer m_addressContainer_Sender;
  protected User m_user;

  protected Boolean m_trustedSenderDefault;

  /**
   * Trust for every option is fixed by this argument.
   */
  public RMIInterceptorContextImpl(boolean trustedSender)
  {
    m_trustedSenderDefault = trustedSender;
  }

  /**
   * The sender is trusted exactly when an address is given. The user is stored but not consulted.
   */
  public RMIInterceptorContextImpl(AddressContainer sender, User user)
  {
    m_addressContainer_Sender = sender;
    m_user = user;

    // assume: not null implies any reasonable checks have
    //         been made to extract the sender
    m_trustedSenderDefault = (null != m_addressContainer_Sender);
  }


  /**
   * Given an operation, this method returns if sender
   * is trusted. Currently the default trust setting is returned.
   */
  protected boolean computeIsTrustedSender( final String operation )
  throws java.io.IOException
  {
    return (m_trustedSenderDefault).booleanValue();
  }

  /**
   * Given a operation, check security credentials of the possible
   * sender
   *
   */
  public boolean isTrustedSender(final String operation)
    throws java.io.IOException
  {
    // A null operation is passed on as "", so overrides of computeIsTrustedSender never see null.
    return computeIsTrustedSender(
      (null == operation ? "" : operation) );
  }

  /**
   * Option and value are ignored, and computeIsTrustedSender is not used here. A null default
   * counts as untrusted.
   */
  public boolean isTrustedSender(final String operation,  final String value)
    throws java.io.IOException
  {
    return (null == m_trustedSenderDefault ? false : m_trustedSenderDefault.booleanValue() );
  }

}
