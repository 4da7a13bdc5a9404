package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * The base exception class for the CSF Credential object.
 */
public class CSFCredentialException extends CSFException
{
  /**
   * Default constructor.
   */
  public CSFCredentialException()
  {
    super();
  }
  
  /**
   * Constructor - used by extended classes.
   * @param fsMessage The error message.
   * @param foCause The root cause.
   */
  public CSFCredentialException(String fsMessage, Throwable foCause)
  {
    super(fsMessage, foCause);
  }

  /**
   * Constructor - used by extended classes.
   * @param fsMessage The error message.
   */
  public CSFCredentialException(String fsMessage)
  {
    super(fsMessage);
  }
}
