/*
 * Contract for the authentication manager that CSFAuthManagerFactory builds and wires with a
 * CSFManager and preferences. It hands out per-realm authentication, password, token,
 * identity-asserter and identity-mapper services.
 */
package com.telbevex.csf.common;

public interface CSFIAuthManager
   {
   public CSFManager getCSFManager();

   public void setCSFManager(CSFManager foCSFManager) throws CSFException;

   public CSFIPreferences getPreferences();

   public void setPreferences(CSFIPreferences foCSFPreferences);


   public CSFIAuthentication getAuthentication(String fsSecurityRealm) throws CSFException;

   public CSFIPassword getPassword(String fsSecurityRealm) throws CSFException;

   public CSFIPasswordManager getPasswordManager(String fsSecurityRealm) throws CSFException;


   /**
    * The principal factory and the no-argument token factory take no realm, while the
    * getTokenFactory(String) overload selects one by realm.
    */
   public CSFIPrincipalFactory getPrincipalFactory() throws CSFException;

   public CSFITokenFactory getTokenFactory() throws CSFException;


   public CSFITokenFactory getTokenFactory(String fsSecurityRealm) throws CSFException;

   public CSFIIdentityAsserter getInternalIdentityAsserter(String fsSecurityRealm) throws CSFException;

   public CSFIIdentityAsserter getSAMLIdentityAsserter(String fsSecurityRealm) throws CSFException;

   public CSFIIdentityAsserter getCertIdentityAsserter(String fsSecurityRealm) throws CSFException;

   public CSFIIdentityMapper getIdentityMapper(String fsSecurityRealm) throws CSFException;
   }
