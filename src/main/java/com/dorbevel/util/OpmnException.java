package com.dorbevel.util;

/**
 * This class represents an exception in the OpmnHelper hierarchy
 *
 */
public class OpmnException extends Exception
{

  public OpmnException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Keeps the underlying failure as the cause for callers.
   */
  public OpmnException(String pMessage, Exception pRootCause)
  {
    super(pMessage, pRootCause);
  }

}
