/*
 * Declares the shared environment a CSF service reaches through its base services: a settable CSF
 * manager and preferences store, plus getters for audit, cryptographic helpers, LDAP, key store,
 * signing and encryption devices, the system credential provider and a data store. Every getter
 * declared to throw CSFException takes a security realm name, except getLDAPConnection. The
 * credential providers use getCSFManager to obtain secure data and getPreferences to read
 * per-realm host and port settings.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFILDAPConnection;

/**
 * An interface for CSF base manager.
 *
 * These methods are used by CSFIBaseServices to provide base functions to
 * every CSF service for CSF environment purposes such as getting audit
 * loggers, ciphers, secure data, etc.
 *
 * @see CSFIBaseServices
 * @see CSFBaseManagerFactory
 */
public interface CSFIBaseManager
   {
   public CSFManager getCSFManager();

   /**
    * Unlike setPreferences, this setter is declared to throw CSFException, so an implementation
    * may reject the manager it is given.
    */
   public void setCSFManager(CSFManager foCSFManager) throws CSFException;

   public CSFIPreferences getPreferences();

   public void setPreferences(CSFIPreferences foCSFPreferences);

   /**
    * Besides the realm, the audit getter also receives the object being managed and a functional
    * area name.
    */
   public CSFIAudit getAudit(Object foManagedClass,
                             String fsFunctionalArea,
                             String fsSecurityRealm) throws CSFException;


   public CSFIEncoder getEncoder(String fsSecurityRealm) throws CSFException;

   public CSFIRandomNumberGenerator getRandomNumberGenerator(String fsSecurityRealm) throws CSFException;

   public CSFISecureData getSecureData(String fsSecurityRealm) throws CSFException;

   public CSFIPBEKey getPBEKey(String fsSecurityRealm) throws CSFException;

   public CSFIAsymKey getAsymKey(String fsSecurityRealm) throws CSFException;

   public CSFISymKey getSymKey(String fsSecurityRealm) throws CSFException;

   public CSFIPBECipher getPBECipher(String fsSecurityRealm) throws CSFException;

   public CSFIAsymCipher getAsymCipher(String fsSecurityRealm) throws CSFException;

   public CSFISymCipher getSymCipher(String fsSecurityRealm) throws CSFException;

   public CSFIMessageDigest getMessageDigest(String fsSecurityRealm) throws CSFException;

   public CSFIMessageAuthCode getMessageAuthCode(String fsSecurityRealm) throws CSFException;


   public CSFILDAPServices getLDAPServices(String fsSecurityRealm) throws CSFException;

   /**
    * Takes no realm, so this signature gives no way to choose a connection per realm.
    */
   public CSFILDAPConnection getLDAPConnection() throws CSFException;

   public CSFIKeyStore getKeyStore(String fsSecurityRealm) throws CSFException;

   public CSFIDigitalSignature getDigitalSignature(String fsSecurityRealm) throws CSFException;

   public CSFISigningDevice getSigningDevice(String fsSecurityRealm) throws CSFException;
   
   public CSFIEncryptionDevice getEncryptionDevice(String fsSecurityRealm) throws CSFException;

   /**
    * CSFSystemCredentialProvider implements the returned interface; its getSystemCredential
    * asserts that init has already run.
    */
   public CSFISystemCredentialProvider getSystemCredentialProvider(String fsSecurityRealm) throws CSFException;

   public CSFIDataStore getDataStore(String fsSecurityRealm) throws CSFException;
   }
