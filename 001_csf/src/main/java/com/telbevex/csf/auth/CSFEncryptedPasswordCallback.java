package com.telbevex.csf.auth;

import javax.security.auth.callback.Callback;

/**
 * A callback to provide an encrypted password. The encrypted password may be
 * set by the caller or retrieved from this object.
 */
public class CSFEncryptedPasswordCallback
  implements Callback
{
  // The encrypted password.
  private String msEncryptedPassword = null;
    
  /**
   * Sets an encrypted password.
   * 
   * @param fsEncryptedPassword The encrypted password to set.
   */
  public void setEncryptedPassword(String fsEncryptedPassword)
  {    
    msEncryptedPassword = fsEncryptedPassword;
  }
  
  /**
   * Returns the encrypted password.
   * 
   * @return The encrypted password.
   */
  public String getEncryptedPassword()
  {
    return msEncryptedPassword;
  }
}
