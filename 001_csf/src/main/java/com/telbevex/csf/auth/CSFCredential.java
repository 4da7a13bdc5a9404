package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICredential;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

/**
 * Contains credential information for use with CSFAuthentication.
 */
public class CSFCredential implements CSFICredential, CSFConstants
{
  // 0: no credential set yet.
  private int miCredType = 0;

  private CSFISecureData moPassword;

  private CSFManager moCSFManager = null;
  
  /**
   * Constructor - marked as <code>private</code> so that only instances
   * created by this class can be used by it.
   */
  private CSFCredential()
  {
    super();
    
    try
    {
      moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
    }
    catch (CSFException loException)
    {
      throw new CSFRunTimeException(
        CSFUtil.formatMessage("ERR_CANNOT_REF_CSF_MANAGER", loException));      
    }
  }
    
  /**
   * Returns a reference to this engine. This call will return a reference
   * to this interface but avoids the user from directly creating an instance
   * of this interface's implementation class.
   * 
   * @return A reference to this object.
   */ 
  public static CSFCredential getInstance()
  {
    return new CSFCredential();
  }
  
  /**
   * Initializes this credential object with the appropriate credential type and token.
   * 
   * @param fiCredType Credential type. Currently, only the password credential
   * type (1) is supported.
   * 
   * @param foCredentialToken The credential token. This can be either a clear text
   * password or a CSFPassword object. 
   */
  public void init(
      int fiCredType, 
      Object foCredentialToken)
    throws CSFCredentialException
  {
    switch(fiCredType)
    {
      case 1:
      {
        if (foCredentialToken instanceof CSFPassword)
        {
          try
          {
            setPassword(((CSFPassword)foCredentialToken).getPassword());
          }
          catch (CSFPasswordException loException)
          {
            throw new CSFCredentialException(
              CSFUtil.formatMessage("ERR_CRED_CANNOT_BE_INIT"), loException);
          }
        }
        else
        {
          setPassword((String)foCredentialToken);
        }
        
        break;
      }
      default:
      {
        throw new CSFCredentialException(
          CSFUtil.formatMessage("ERR_CRED_TYPE_NOT_SUPPORTED",
            new Integer(fiCredType)));
      }
    }
  }

  /**
   * Returns the clear text password.
   * 
   * @return The password as a string.
   */
  public String getPassword()
  {
    return new String(moPassword.getData());
  }
  
//-----------------------------------------------------------------------------
    
  /**
   * This gives extending classes a chance to use a different implementation
   * of the CSF Manager.
   */
  protected String getCSFManagerImplClass()
  {
    return "com.telbevex.csf.common.CSFDefaultManager";
  }  

//-----------------------------------------------------------------------------
    
  private void setPassword(String fsPassword)
    throws CSFCredentialException
  {
    // 1: password credential.
    miCredType = 1;

    try
    {
      moPassword = moCSFManager.getSecureData();
      moPassword.init();
      moPassword.doFinal(fsPassword);
    }
    catch (CSFException loException)
    {
      throw new CSFCredentialException(
        CSFUtil.formatMessage("ERR_CRED_CANNOT_SAVE_PASSWORD"), loException);
    }
  }
}
