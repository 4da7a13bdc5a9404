/*
 * Builds the auth components of a security realm from the class names held in the preferences, and
 * hands this manager to each new object through setAuthManager so that it can reach back into the
 * CSF. Each getter passes CSFUtil.manufactureObject the configured class name, a fixed class name
 * in this package, the CSF properties, a label, and a String parameter type with the realm as its
 * value, then wraps any CSFException in a CSFAuthManagerException. Token factories are the only
 * objects kept between calls: they are initialized once and then reused for the same class name
 * and realm. setPreferences and setCSFManager must be called before the getters that build
 * objects, because those read both fields.
 */
package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAuthManager;
import com.telbevex.csf.common.CSFIAuthentication;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFIIdentityMapper;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFIPasswordManager;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIPrincipalFactory;
import com.telbevex.csf.common.CSFITokenFactory;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

import java.util.HashMap;

/**
 * The default auth manager implementation for the CSF.
 */
public class CSFDefaultAuthManager 
  implements CSFIAuthManager, CSFConstants
{
  // A reference to the CSF Manager.
  private CSFManager moCSFManager = null;

  // The CSF-wide preferences.
  private CSFIPreferences moPreferences = null;
  
  // Token factory instances keyed by implementation class name plus realm.
  private HashMap moTokenFactoryInstances = new HashMap();
  
  /**
   * Default constructor.
   */
  public CSFDefaultAuthManager()
  {
    super();
  }

//--------------------------------------------------------------------------------------------------
  
  public CSFManager getCSFManager()
  {
    return moCSFManager;
  }
  
  /**
   * Only stores the reference and never throws, despite the declared exception; a null argument is
   * stored as is.
   */
  public void setCSFManager(final CSFManager foCSFManager)
    throws CSFException 
  {    
    // Save it.
    moCSFManager = foCSFManager;    
  }

//--------------------------------------------------------------------------------------------------
  
  public CSFIPreferences getPreferences()
  {
    return moPreferences;
  }
  
  public void setPreferences(final CSFIPreferences foCSFPreferences)
  {
    moPreferences = foCSFPreferences;
  }

//--------------------------------------------------------------------------------------------------
  
  public CSFIAuthentication getAuthentication(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIAuthentication loAuthentication = null;
    
    try
    {
      // A new instance is built on every call, so callers get separate authentication objects even
      // for the same realm.
      loAuthentication =  
        (CSFIAuthentication)CSFUtil.manufactureObject(moPreferences.getAuthenticationClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFAuthentication", 
          "authentication",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    // The new object needs this back-reference: for example, CSFCertificateIdentityAsserter
    // reaches the certificate, the identity mapper and session encryption through
    // getAuthManager().getCSFManager().
    loAuthentication.setAuthManager(this);    
    return loAuthentication;
  }
  
  public CSFIPassword getPassword(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIPassword loPassword = null;
    
    try
    {
      loPassword =  
        (CSFIPassword)CSFUtil.manufactureObject(moPreferences.getPasswordClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFPassword", 
          "password",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    loPassword.setAuthManager(this);    
    return loPassword;
  }
 
  public CSFIPasswordManager getPasswordManager(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIPasswordManager loPasswordManager = null;
    
    try
    {
      loPasswordManager =  
        (CSFIPasswordManager)CSFUtil.manufactureObject(moPreferences.getPasswordManagerClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFPasswordManager", 
          "password manager",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    loPasswordManager.setAuthManager(this);    
    return loPasswordManager;
  }

//--------------------------------------------------------------------------------------------------

  public CSFIPrincipalFactory getPrincipalFactory() 
    throws CSFAuthManagerException 
  {
    CSFIPrincipalFactory loPrincipalFactory = null;

    try
    {
      // Unlike the other getters, this passes null parameter types and arguments, so the realm
      // plays no part here, and setAuthManager is not called on the result.
      loPrincipalFactory =
        (CSFIPrincipalFactory)CSFUtil.manufactureObject(moPreferences.getPrincipalFactoryClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFDefaultPrincipalFactory",
          "principal factory",
          null,
          null);
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);    
    }
    
    return loPrincipalFactory;
  }

//--------------------------------------------------------------------------------------------------

  public CSFITokenFactory getTokenFactory() 
    throws CSFAuthManagerException 
  {
    // Passes a null realm, and string concatenation turns it into the text "null" in the cache
    // key, so a class "a.B" is cached under "a.Bnull".
    return getTokenFactory((String)null);
  }

  public CSFITokenFactory getTokenFactory(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    // The class name is read from the preferences on every call, so if it changes, the new name
    // forms a new cache key and a new factory is built; the old instance stays in the map.
    return getTokenFactory(moPreferences.getTokenFactoryClassImpl(), fsSecurityRealm);
  }
  
//--------------------------------------------------------------------------------------------------
 
  public CSFIIdentityAsserter getInternalIdentityAsserter(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIIdentityAsserter loInternalIdentityAsserter = null;
    
    try
    {
      loInternalIdentityAsserter =  
        (CSFIIdentityAsserter)CSFUtil.manufactureObject(
          moPreferences.getInternalIdentityAsserterClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFInternalIdentityAsserter", 
          "identity asserter",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    loInternalIdentityAsserter.setAuthManager(this);    
    return loInternalIdentityAsserter;
  }

//--------------------------------------------------------------------------------------------------

  public CSFIIdentityAsserter getSAMLIdentityAsserter(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIIdentityAsserter loSAMLIdentityAsserter = null;
    
    try
    {
      loSAMLIdentityAsserter =  
        (CSFIIdentityAsserter)CSFUtil.manufactureObject(
          moPreferences.getSAMLIdentityAsserterClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFSAMLIdentityAsserter", 
          "identity asserter",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    loSAMLIdentityAsserter.setAuthManager(this);    
    return loSAMLIdentityAsserter;
  }

//--------------------------------------------------------------------------------------------------

  public CSFIIdentityAsserter getCertIdentityAsserter(final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    CSFIIdentityAsserter loCertIdentityAsserter = null;
    
    try
    {
      // The asserter this returns is in state 1. Its assertUserID requires state 2, so the caller
      // must call init() before asserting, because this method does not.
      loCertIdentityAsserter =  
        (CSFIIdentityAsserter)CSFUtil.manufactureObject(
          moPreferences.getCertIdentityAsserterClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFCertificateIdentityAsserter", 
          "identity asserter",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
    }
    
    loCertIdentityAsserter.setAuthManager(this);    
    return loCertIdentityAsserter;
  }

//--------------------------------------------------------------------------------------------------
  
  public CSFIIdentityMapper getIdentityMapper(final String fsSecurityRealm)
    throws CSFAuthManagerException
  {
    CSFIIdentityMapper loIdentityMapper = null;
    
    try
    {
      // No init call is made here; CSFCertificateIdentityAsserter calls init() on the mapper
      // itself before map().
      loIdentityMapper =
        (CSFIIdentityMapper)CSFUtil.manufactureObject(
          moPreferences.getIdentityMapperClassImpl(),
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFDefaultIdentityMapper", 
          "identity mapper",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);        
    }
    
    loIdentityMapper.setAuthManager(this);    
    return loIdentityMapper;
  }

//--------------------------------------------------------------------------------------------------
  
  private synchronized CSFITokenFactory getTokenFactory(
      final String fsTokenFactoryImplClass,
      final String fsSecurityRealm) 
    throws CSFAuthManagerException 
  {
    // Reuse a cached factory if one exists for this class and realm.
    CSFITokenFactory loTokenFactory = 
      (CSFITokenFactory)moTokenFactoryInstances.get(fsTokenFactoryImplClass + fsSecurityRealm);
          
    // A cached factory is returned without calling init again.
    if (loTokenFactory != null)
    {
      return loTokenFactory;
    }
    
    try
    {
      loTokenFactory =  
        (CSFITokenFactory)CSFUtil.manufactureObject(fsTokenFactoryImplClass,
          null,
          moCSFManager.getProperties(),
          "com.telbevex.csf.auth.CSFSAMLTokenFactory", 
          "token factory",
          new Class[] {String.class},
          new Object[] {fsSecurityRealm});
    }
    catch (CSFException loException)
    {
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException); 
    }
    
    // The back-reference is set before init runs, so the factory already has its manager during
    // initialization.
    loTokenFactory.setAuthManager(this);
    
    // Now, initialize the token factory.
    try
    {
      loTokenFactory.init();
    }
    catch (CSFException loException)
    {
      // If init fails, the factory is not cached, and the next call for the same key builds and
      // initializes a fresh instance.
      throw new CSFAuthManagerException(
        CSFUtil.formatMessage("ERR_IN_FACTORY_OPERATION", "token factory"), loException);
    }
    
    // The key is the plain concatenation of class name and realm, the same one used in the lookup
    // above; it is stored only after init has succeeded.
    addTokenFactoryInstance(fsTokenFactoryImplClass + fsSecurityRealm, loTokenFactory);
    return loTokenFactory;
  }

//--------------------------------------------------------------------------------------------------
  
  private synchronized void addTokenFactoryInstance(
      final String fsTokenFactoryKey, 
      final CSFITokenFactory foTokenFactory)
  {
    // Runs under the same monitor as the synchronized caller, so the lock is simply re-entered
    // when called from getTokenFactory.
    moTokenFactoryInstances.put(fsTokenFactoryKey, foTokenFactory);
  }
}
