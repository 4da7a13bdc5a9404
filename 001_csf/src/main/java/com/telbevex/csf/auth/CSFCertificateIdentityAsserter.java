package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFIIdentityMapper;
import com.telbevex.csf.common.CSFUtil;

import java.lang.reflect.Array;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import javax.security.auth.callback.CallbackHandler;

/**
 * This implementation of the identity asserter is used to receive X.509 certificates as 
 * input and process trust. 
 */
public class CSFCertificateIdentityAsserter extends CSFAuthServices implements CSFIIdentityAsserter 
{
  /**
   * Default constructor - used by the CSF Auth Manager to get an instance of this implementation.
   * @param fsSecurityRealm The realm to be set for this engine.
   */
  public CSFCertificateIdentityAsserter(final String fsSecurityRealm)
  {
    super();
    setSecurityRealm(fsSecurityRealm);
    // State 1: constructed.
    setState(1);
  }
  
  public Object getEngine()
  {
    return this;
  }
  
  /**
   * Marks this identity asserter as initialized.
   */
  public void init() 
  {
    // State 2: initialized.
    setState(2);
  }
  
  /**
   * Asserts the identity carried by the given token and returns a callback handler
   * holding the resulting username.
   */
  public CallbackHandler assertIdentity(
      final String fsTokenType, 
      final Object foToken) 
    throws CSFIdentityAsserterException 
  {
    CSFCallbackHandler loCallbackHandler = new CSFCallbackHandler();
    
    loCallbackHandler.setUsername(assertUserID(fsTokenType, foToken));    
    return loCallbackHandler;
  }
  
  /**
   * Verifies the given X.509 certificate token and returns the encrypted mapped username.
   */
  public String assertUserID(
      final String fsTokenType,
      final Object foToken) 
    throws CSFIdentityAsserterException 
  {
    assertState(2, "identity asserter");
    if (!fsTokenType.equalsIgnoreCase("X.509"))
    {
      throw new CSFIdentityAsserterException(CSFUtil.formatMessage("ERR_PKI_INVALID_TOKEN"));
    }
    
    // Only look at the first cert in the certificate chain.
    Object loToken = null;
    
    if (foToken.getClass().isArray() && Array.getLength(foToken) > 0)
    {
      loToken = Array.get(foToken, 0);
    }
    else
    {
      loToken = foToken;
    }
    
    if (!(loToken instanceof X509Certificate))
    {
      throw new CSFIdentityAsserterException(CSFUtil.formatMessage(
          "ERR_PKI_INVALID_TOKEN_CLASS", 
          loToken.getClass().getName(), 
          X509Certificate.class.getName()));    
    }    
    
    // Import this certificate temporarily into the csf.
    CSFICertificate loCertificate = null;
    
    try
    {
      loCertificate = getAuthManager().getCSFManager().getCertificate(getSecurityRealm());
      loCertificate.init((Certificate)loToken);
    }
    catch (CSFException loException)
    {
      throw new CSFIdentityAsserterException(
        CSFUtil.formatMessage("ERR_PKI_CANNOT_IMPORT_TOKEN"), loException);  
    }
    
    // Verify certificate.
    ArrayList loErrors = new ArrayList();
    
    if (loCertificate.verify(loErrors))
    {
      try
      {
        // Create an identity mapper to map identity.
        CSFIIdentityMapper loIdentityMapper = getAuthManager().getCSFManager().getIdentityMapper(
            getSecurityRealm());
        
        // Now go thru the mapping process.
        loIdentityMapper.init();
        
        String lsMappedUsername = loIdentityMapper.map(loCertificate);
        String lsEncryptedUsername =
          "@@$!ENC!$@@" +
          getAuthManager().getCSFManager().encryptSessionData("X.509" + lsMappedUsername);
        
        return lsEncryptedUsername;
      }
      catch (CSFException loException)
      {
        throw new CSFIdentityAsserterException(
          CSFUtil.formatMessage("ERR_PKI_CANNOT_VERIFY_TOKEN"), loException);        	    	
      }
    }
    else
    {
      StringBuffer loBuffer = new StringBuffer();
    
      for (Iterator loIterator = loErrors.iterator(); loIterator.hasNext();)
      {
        loBuffer.append((String)loIterator.next());
      } 
      
      throw new CSFIdentityAsserterException(
          CSFUtil.formatMessage("ERR_PKI_INVALID_TOKEN", loBuffer.toString()));
    }
  } 
}
