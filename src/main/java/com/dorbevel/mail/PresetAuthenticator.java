package com.dorbevel.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * This class may be used together with Session.getInstance to create a
 * new dedicated session for a user mailbox.
 */

public class PresetAuthenticator extends Authenticator
{
  /**
   * Returned unchanged for every request, so one session always authenticates as this single user
   * whatever host or prompt asks.
   */
  protected PasswordAuthentication authentication;
  
  public PresetAuthenticator( PasswordAuthentication pw )
  {
    authentication = pw;
  }
  
  public PasswordAuthentication getPasswordAuthentication()
  {
    return authentication;
  }
}
