package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * The base exception class for the Identity Asserter.
 */
public class CSFIdentityAsserterException extends CSFException
{
  /**
   * Default constructor.
   */
  public CSFIdentityAsserterException()
  {
    super();
  }
  
  /**
   * Constructor - used by extended classes.
   * @param fsMessage The error message.
   * @param foCause The root cause.
   */
  public CSFIdentityAsserterException(String fsMessage, Throwable foCause)
  {
    super(fsMessage, foCause);
  }

  /**
   * Constructor - used by extended classes.
   * @param fsMessage The error message.
   */
  public CSFIdentityAsserterException(String fsMessage)
  {
    super(fsMessage);
  }
}
