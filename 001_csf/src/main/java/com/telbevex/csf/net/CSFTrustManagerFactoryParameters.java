package com.telbevex.csf.net;

import com.telbevex.csf.global.CSFITrustManagerFactoryParameters;

import java.security.KeyStore;

/**
 * This class models an object containing parameters that can be used to initialize a
 * {@link javax.net.ssl.TrustManagerFactory}.  In this implementation, a keystore
 * {@link java.security.KeyStore}, a keystore password, a path to a keystore, and whether
 * to add new trust relationships are the inputs, accessed via the methods of
 * {@link com.telbevex.csf.global.CSFITrustManagerFactoryParameters}, as exposed by the methods
 * below.
 * <p>
 * @see com.telbevex.csf.global.CSFITrustManagerFactoryParameters
 * @see java.security.KeyStore
 */
public class CSFTrustManagerFactoryParameters implements CSFITrustManagerFactoryParameters {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  

  private KeyStore moKeyStore              = null;
  private char[] moKeyStorePassword        = null;
  private String msKeyStorePath            = null;
  private boolean mboolAutoAddTrustRelationships = false;

  
  
/*
 *******************************************************************************
 * CSFITrustManagerFactoryParameters methods
 *******************************************************************************
 */  
  
  /**
   * Set the keystore
   * <p> 
   * @param foKeyStore      {@link java.security.KeyStore}
   * @return                none
   * @see com.telbevex.csf.global.CSFITrustManagerFactoryParameters
   */
  public void setKeyStore(KeyStore foKeyStore) {
  
    moKeyStore = foKeyStore;
  
  } // end setKeyStore
  
  
  
  /**
   * Retrieve the keystore
   * <p> 
   * @return                {@link java.security.KeyStore}
   * @see com.telbevex.csf.global.CSFITrustManagerFactoryParameters
   */
  public KeyStore getKeyStore() {
  
    return moKeyStore;
    
  } // end getKeyStore
  
  
  
  /**
   * Set the keystore password
   * <p> 
   * @param foKeyStorePassword   char[]: the keystore password
   * @return                     none
   */
  public void setKeyStorePassword(char[] foKeyStorePassword) {

    moKeyStorePassword = foKeyStorePassword;
    
  } // end setKeyStorePassword
  
  
  
  /**
   * Retrieve the keystore password
   * <p> 
   * @return                  char[]: the keystore password
   */
  public char[] getKeyStorePassword() {

    return moKeyStorePassword;
    
  } // end getKeyStorePassword
  
  
  
  /**
   * Set the keystore path
   * <p> 
   * @param fsKeyStorePath       String: the keystore path
   * @return                     none
   */
  public void setKeyStorePath(String fsKeyStorePath) {

    msKeyStorePath = fsKeyStorePath;
    
  } // end setKeyStorePath
  
  
  
  /**
   * Retrieve the keystore path
   * <p> 
   * @return                  String: the keystore path
   */
  public String getKeyStorePath() {

    return msKeyStorePath;
    
  } // end getKeyStorePath
  
  
  
  /**
   * Set whether new trust relationships should be automatically added.
   * <p> 
   * @param fboolAutoAddTrustRelationships    boolean: true means new trust relationships
   *                                             will be automatically added, false means
   *                                             they won't be added
   * @return                none
   */
  public void setAutoAddTrustRelationships(boolean fboolAutoAddTrustRelationships) {
    
    mboolAutoAddTrustRelationships = fboolAutoAddTrustRelationships;
    
  } // end setAutoAddTrustRelationships
  
  
  
  /**
   * Retrieve whether new trust relationships will be added automatically
   * <p> 
   * @return                  boolean: true means new trust relationships
   *                          will be automatically added, false means they won't be
   *                          added
   */
  public boolean getAutoAddTrustRelationships() {

    return mboolAutoAddTrustRelationships;
    
  } // end getAutoAddTrustRelationships
 
  
} // end class CSFTrustManagerFactoryParameters
