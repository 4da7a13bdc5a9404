package com.telbevex.csf.net;

import com.telbevex.csf.global.CSFIKeyManagerFactoryParameters;

import java.security.KeyStore;

/**
 * This class models an object containing parameters that can be used to initialize a
 * {@link javax.net.ssl.KeyManagerFactory}.  In this implementation, a keystore
 * {@link java.security.KeyStore}, a key alias, and the password for the key alias are
 * the inputs, accessed via the methods of
 * {@link com.telbevex.csf.global.CSFIKeyManagerFactoryParameters}, as exposed by the methods
 * below.
 * <p>
 * @see com.telbevex.csf.global.CSFIKeyManagerFactoryParameters
 * @see java.security.KeyStore
 */
public class CSFKeyManagerFactoryParameters implements CSFIKeyManagerFactoryParameters {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  

  private KeyStore moKeyStore           = null;
  private String msKeyStoreAlias        = null;
  private char[] moKeyStoreAliasPassword = null;

  
  
/*
 *******************************************************************************
 * CSFIKeyManagerFactoryParameters methods
 *******************************************************************************
 */  
  
  /**
   * Set the keystore
   * <p> 
   * @param foKeyStore      {@link java.security.KeyStore}
   * @return                none
   * @see com.telbevex.csf.global.CSFIKeyManagerFactoryParameters
   */
  public void setKeyStore(KeyStore foKeyStore) {
      
    moKeyStore = foKeyStore;
    
  } // end setKeyStore

  
  
  /**
   * Retrieve the keystore
   * <p> 
   * @return                {@link java.security.KeyStore}
   * @see com.telbevex.csf.global.CSFIKeyManagerFactoryParameters
   */
  public KeyStore getKeyStore() {

    return moKeyStore;
    
  } // end getKeyStore
  
  
  
  /**
   * Set the keystore alias
   * <p> 
   * @param fsKeyStoreAlias  String: the keystore alias
   * @return                none
   * @see com.telbevex.csf.global.CSFIKeyManagerFactoryParameters
   */
  public void setKeyStoreAlias(String fsKeyStoreAlias) {

    msKeyStoreAlias = fsKeyStoreAlias;
    
  } // end setKeyStoreAlias
  
  
  
  /**
   * Retrieve the keystore alias
   * <p> 
   * @return                String: the keystore alias
   * @see com.telbevex.csf.global.CSFIKeyManagerFactoryParameters
   */
  public String getKeyStoreAlias() {

    return msKeyStoreAlias;
    
  } // end getKeyStoreAlias
  

  
  /**
   * Set the keystore alias password
   * <p> 
   * @param foKeyStoreAliasPassword      char[]: the keystore alias password
   */
  public void setKeyStoreAliasPassword(char[] foKeyStoreAliasPassword) {

    moKeyStoreAliasPassword = foKeyStoreAliasPassword;
    
  } // end setKeyStoreAliasPassword
  
  
  
  /**
   * Retrieve the keystore alias password
   * <p> 
   * @return                char[]: the keystore alias password
   */
  public char[] getKeyStoreAliasPassword() {

    return moKeyStoreAliasPassword;
    
  } // end getKeyStoreAliasPassword

 
  
} // end class CSFKeyManagerFactoryParameters
