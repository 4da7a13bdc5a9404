package com.telbevex.csf.net;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFINetManager;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFISocketProvider;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

import javax.net.ssl.HostnameVerifier;

/**
 * A simple net manager implementation that can be extended by users of this framework.
 * Here's what users can do with this net manager:
 * <ul>
 * <li>
 * Use the default socket provider {@link com.telbevex.csf.net.CSFSocketProvider}
 * </li>
 * <li>
 * Use the default SSL hostname verifier {@link com.telbevex.csf.net.CSFDefaultHostnameVerifier}
 * </li>
 * </ul>
 * A {@link com.telbevex.csf.common.CSFIPreferences} implementation must be registered
 * with this net manager before use.
 * <p>
 * @see com.telbevex.csf.common.CSFManager
 * @see com.telbevex.csf.common.CSFINetManager
 * @see com.telbevex.csf.net.CSFNetServices
 */
public class CSFDefaultNetManager implements CSFINetManager, CSFConstants {

  
  
  private CSFManager moCSFManager                   = null;
  private CSFIPreferences moPreferences             = null;
  
/*
 *******************************************************************************
 * CSFINetManager methods
 *******************************************************************************
 */  

  /**
   * Retrieve the instance of the CSF manager that this object has been
   * registered with.
   * <p>
   * @return  A {@link com.telbevex.csf.common.CSFManager} instance
   * @see com.telbevex.csf.common.CSFManager
   * @see com.telbevex.csf.common.CSFINetManager
   */
  public CSFManager getCSFManager() {
    
    return moCSFManager;
    
  } // end getCSFManager
  
  
  
  /**
   * Set the instance of the CSF manager that this object will be
   * registered with.
   * <p>
   * @param foCSFManager        A {@link com.telbevex.csf.common.CSFManager} instance
   * @return                    none
   * @exception CSFException
   * @see com.telbevex.csf.common.CSFManager
   * @see com.telbevex.csf.common.CSFINetManager
   */
  public void setCSFManager(CSFManager foCSFManager) 
    throws CSFException {
    
    moCSFManager = foCSFManager;

  } // end setCSFManager

  
  
  /**
   * Return a reference to the preferences implementation that this object
   * is registered with.
   * <p>
   * @return  A {@link com.telbevex.csf.common.CSFIPreferences} instance
   * @see com.telbevex.csf.common.CSFINetManager
   */
  public CSFIPreferences getPreferences(){
  	
    return moPreferences;
    
  } // end getPreferences


  
  /**
   * Register a specific preferences implementation to use with this object.
   * <p>
   * @param foCSFPreferences    A {@link com.telbevex.csf.common.CSFIPreferences} instance
   * @return                    none
   * @see com.telbevex.csf.common.CSFINetManager
   */
  public void setPreferences(CSFIPreferences foCSFPreferences){
  	
    moPreferences = foCSFPreferences;
    
  } // end setPreferences


  
  /**
   * Acquire a specialized socket provider instance for use with a particular
   * security realm.  A manufactured object will be returned that implements
   * {@link com.telbevex.csf.common.CSFISocketProvider} and that can be used to generate
   * specific socket types for use with the specified security
   * realm.
   * <p>
   * @param fsSecurityRealm   A <code>java.lang.String</code>, the security realm
   * @return                  A {@link com.telbevex.csf.common.CSFISocketProvider} instance
   * @exception CSFNetManagerException
   * @see com.telbevex.csf.common.CSFINetManager
   * @see com.telbevex.csf.common.CSFISocketProvider
   */
  public CSFISocketProvider getSocketProvider(String fsSecurityRealm) 
    throws CSFNetManagerException {
  	
  	CSFISocketProvider loSocketProvider = null;
    
  	try{
      loSocketProvider                    = (CSFISocketProvider) 
  	    CSFUtil.manufactureObject(moPreferences.getSocketProviderClassImpl(),
  	                              null,
  	                              moCSFManager.getProperties(),
                          "com.telbevex.csf.net.CSFSocketProvider",
                          "socket provider",
                          new Class[]{ String.class },
                          new Object[]{ fsSecurityRealm });
  	}catch(CSFException loException){
      throw new CSFNetManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                                       loException);
  	}
  	
  	// Register this object with the socket provider
  	loSocketProvider.setNetManager(this);
  	
    return loSocketProvider;
    
  } // end getSocketProvider

  
  
  /**
   * Acquire an instance of {@link javax.net.ssl.HostnameVerifier}.  This method
   * will manufacture an instance of the class named by the preferences
   * (see {@link com.telbevex.csf.common.CSFIPreferences#getSSLHostnameVerifierClassImpl()}).
   * If none is given, then the provided
   * {@link com.telbevex.csf.net.CSFDefaultHostnameVerifier} is used as the default.
   * <p>
   * @return                A {@link javax.net.ssl.HostnameVerifier} instance
   * @exception CSFNetManagerException
   * @see com.telbevex.csf.common.CSFINetManager
   * @see com.telbevex.csf.net.CSFDefaultHostnameVerifier
   */
  public HostnameVerifier getSSLHostnameVerifier() 
    throws CSFNetManagerException {
    
    HostnameVerifier loSSLHostnameVerifier = null;
  	
    try{
    	loSSLHostnameVerifier = (HostnameVerifier)
    	  CSFUtil.manufactureObject(moPreferences.getSSLHostnameVerifierClassImpl(),
    	                            null,
        	                        moCSFManager.getProperties(),
                                "com.telbevex.csf.net.CSFDefaultHostnameVerifier",
                                "ssl hostname verifier",
                                null,
                                null);
    }catch(CSFException loException){
    	throw new CSFNetManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
    	                                 loException);
    }
  	
    return loSSLHostnameVerifier;
    
  } // end getSSLHostnameVerifier


} // end class CSFDefaultNetManager
