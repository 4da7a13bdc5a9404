package com.telbevex.csf.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * SSL hostname verifier for use by the {@link com.telbevex.csf.net.CSFDefaultNetManager}.
 * This implementation defers to the platform's default hostname verifier; the user is
 * expected to extend this class.
 * <p>
 * @see com.telbevex.csf.net.CSFDefaultNetManager
 */
public class CSFDefaultHostnameVerifier implements HostnameVerifier {
  


  
/*
 *******************************************************************************
 * Protected instance methods
 *******************************************************************************
 */  
  
  /**
   * Verify the hostname belonging to the passed in session
   * <p>
   * @param fsHostname      A <code>String</code>, the hostname
   * @param foSSLSession    A <code>SSLSession</code> instance
   * @return				boolean: true if this customVerifier succeeds
   */
  protected boolean customVerifier(String fsHostname,
                                   SSLSession foSSLSession) {
                                   	
  	return HttpsURLConnection.getDefaultHostnameVerifier().verify(fsHostname, foSSLSession);
    
  } // end customVerifier


  
/*
 *******************************************************************************
 * HostnameVerifier methods
 *******************************************************************************
 */  
  
  /**
   * Verify the hostname belonging to the passed in session
   * <p>
   * @param fsHostname      A <code>String</code>, the hostname
   * @param foSSLSession    A <code>SSLSession</code> instance
   * @return				boolean: true if this customVerifier succeeds
   */
  public boolean verify(String fsHostname,
                        SSLSession foSSLSession) {

    return customVerifier(fsHostname, foSSLSession);
    
  } // end verify


} // end class CSFDefaultHostnameVerifier
