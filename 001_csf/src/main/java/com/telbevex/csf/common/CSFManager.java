package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.security.Key;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;

import org.xml.sax.EntityResolver;

/**
 * This class is the entry point for all CSF operations.
 *
 */
public abstract class CSFManager implements CSFConstants {

    /** A map of all used manager instances */
    private static HashMap moManagerInstances = new HashMap();

    /** The fully-qualified class name of the manager implementation */
    private String msManagerImplClass = null;

    /** A map of all properties */
    private HashMap moProperties = new HashMap();
    
    /** The instance of the base manager */
    private CSFIBaseManager moBaseManagerInstance = null;
    
    /** The fully-qualified class name of the base manager implementation */
    private String msBaseManagerImplClass = null;
    
    /** The instance of the auth manager */
    private CSFIAuthManager moAuthManagerInstance = null;
    
    /** The fully-qualified class name of the auth manager implementation */
    private String msAuthManagerImplClass = null;
    
    /** The instance of the preferences manager */
    private CSFIPreferencesManager moPreferencesManagerInstance = null;

    /** The fully-qualified class name of the preferences manager implementation */
    private String msPreferencesManagerImplClass = null;
    
    /** The instance of the net manager */
    private CSFINetManager moNetManagerInstance = null;
    
    /** The fully-qualified class name of the net manager implementation */
    private String msNetManagerImplClass = null;
    
    /** The instance of the pki manager */
    private CSFIPKIManager moPKIManagerInstance = null;
    
    /** The fully-qualified class name of the pki manager implementation */
    private String msPKIManagerImplClass = null;
    
    /** The instance of the xml manager */
    private CSFIXMLManager moXMLManagerInstance = null;
    
    /** The fully-qualified class name of the xml manager implementation */
    private String msXMLManagerImplClass = null;
    
    /** Set to true when the manager instance has been initialized. */
    private volatile boolean mboolInitialized = false;
    
    /** Set to true when the manager session has been initialized. */
    private volatile boolean mboolSessionInitialized = false;
    
    /** The session ID. */
    private byte[] moSessionID = null;

    /** The session key. */
    private CSFISymKey moSessionKey = null;

    /**
     * Returns the singleton instance of the default CSF manager.
     *
     * @return The singleton instance of the CSF manager.
     *
     * @exception CSFManagerException Thrown if there is a problem that prevents the CSF manager from being created.
     */
    public static CSFManager getInstance() throws CSFManagerException {
      return getInstance("com.telbevex.csf.common.CSFDefaultManager");
    }

    /**
     * Returns the singleton instance of the specified CSF manager.
     *
     * @param fsManagerImplClass The fully-qualified class name of the CSF manager implementation.
     *
     * @return The singleton instance of the CSF manager.
     *
     * @exception CSFManagerException Thrown if there is a problem that prevents the CSF manager from being created.
     */
    public static synchronized CSFManager getInstance(String fsManagerImplClass)
        throws CSFManagerException {
          
        if (fsManagerImplClass == null) {
          return getInstance();
        }
        
        CSFManager loManager = (CSFManager)moManagerInstances.get(fsManagerImplClass);
        if (loManager != null) {
          return loManager;
        }
        
        try {

            loManager = (CSFManager)CSFUtil.manufactureObject(
                fsManagerImplClass,
                null,
                null,
                null,
                "CSF manager",
                null,
                null
                );
                
        } catch (CSFException loException) {
	        throw new CSFManagerException(
                CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                loException);
        }
        
        loManager.setManagerImplClass(fsManagerImplClass);
        addManagerInstance(fsManagerImplClass, loManager);
        return loManager;
    }
    
    /**
     * Adds the specified CSF manager instance.
     *
     * @param fsManagerImplClass The fully-qualified class name of the CSF manager implementation.
     * @param foManager The CSF manager instance.
     */
    private static synchronized void addManagerInstance(
        String fsManagerImplClass,
        CSFManager foManager) {
        
        moManagerInstances.put(fsManagerImplClass, foManager);
    }

    /**
     * Sets the properties.
     * @param foProperties The new properties.
     */
    public synchronized void setProperties(Properties foProperties) {
    	moProperties.putAll(foProperties);
    }

    /**
     * Returns the properties.
     * @return The properties.
     */
    public Map getProperties() {
    	return moProperties;
    }

    /**
     * Sets the specified property.
     * @param foKey The property name.
     * @param foValue The property value.
     */
    public synchronized void setProperty(String foKey, Object foValue) {
    	moProperties.put(foKey, foValue);
    }

    /**
     * Returns the specified property.
     * @param foKey The property name.
     * @return The property value.
     */
    public Object getProperty(String foKey) {
    	return moProperties.get(foKey);
    }

    /**
     * Sets the base manager implementation class property.
     *
     * @param fsBaseManagerImplClass The fully-qualified class name of the base manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setBaseManagerImplClass(String fsBaseManagerImplClass) throws CSFManagerException {
        
        if (msBaseManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_BASE_MANAGER_ALREADY_DEFINED",
                msBaseManagerImplClass));
        }
        
        msBaseManagerImplClass = fsBaseManagerImplClass;
    }
    
    /**
     * Returns the base manager implementation class property.
     *
     * @return The fully-qualified class name of the base manager implementation.
     */
    public String getBaseManagerImplClass() {
        
        return msBaseManagerImplClass;
    }

    /**
     * Sets the auth manager implementation class property.
     *
     * @param fsAuthManagerImplClass The fully-qualified class name of the auth manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setAuthManagerImplClass(String fsAuthManagerImplClass) throws CSFManagerException {
        
        if (msAuthManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_AUTH_MANAGER_ALREADY_DEFINED",
                msAuthManagerImplClass));
        }
        
        msAuthManagerImplClass = fsAuthManagerImplClass;
    }
    
    /**
     * Returns the auth manager implementation class property.
     *
     * @return The fully-qualified class name of the auth manager implementation.
     */
    public String getAuthManagerImplClass() {
        
        return msAuthManagerImplClass;
    }

    /**
     * Sets the preferences manager implementation class property.
     *
     * @param fsPreferencesManagerImplClass The fully-qualified class name of the preferences manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setPreferencesManagerImplClass(String fsPreferencesManagerImplClass) throws CSFManagerException {
        
        if (msPreferencesManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_PREFS_MANAGER_ALREADY_DEFINED",
                msPreferencesManagerImplClass));
        }
        
        msPreferencesManagerImplClass = fsPreferencesManagerImplClass;
    }
    
    /**
     * Returns the preferences manager implementation class property.
     *
     * @return The fully-qualified class name of the preferences manager implementation.
     */
    public String getPreferencesManagerImplClass() {
        
        return msPreferencesManagerImplClass;
    }

    /**
     * Sets the net manager implementation class property.
     *
     * @param fsNetManagerImplClass The fully-qualified class name of the net manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setNetManagerImplClass(String fsNetManagerImplClass) throws CSFManagerException {
        
        if (msNetManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_NET_MANAGER_ALREADY_DEFINED",
                msNetManagerImplClass));
        }
        
        msNetManagerImplClass = fsNetManagerImplClass;
    }
    
    /**
     * Returns the net manager implementation class property.
     *
     * @return The fully-qualified class name of the net manager implementation.
     */
    public String getNetManagerImplClass() {
        
        return msNetManagerImplClass;
    }

    /**
     * Sets the PKI manager implementation class property.
     *
     * @param fsPKIManagerImplClass The fully-qualified class name of the PKI manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setPKIManagerImplClass(String fsPKIManagerImplClass) throws CSFManagerException {
        
        if (msPKIManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_PKI_MANAGER_ALREADY_DEFINED",
                msPKIManagerImplClass));
        }
        
        msPKIManagerImplClass = fsPKIManagerImplClass;
    }
    
    /**
     * Returns the PKI manager implementation class property.
     *
     * @return The fully-qualified class name of the PKI manager implementation.
     */
    public String getPKIManagerImplClass() {
        
        return msPKIManagerImplClass;
    }

    /**
     * Sets the XML manager implementation class property.
     *
     * @param fsXMLManagerImplClass The fully-qualified class name of the XML manager implementation.
     *
     * @exception CSFManagerException Thrown if the property cannot be set.
     */
    public void setXMLManagerImplClass(String fsXMLManagerImplClass) throws CSFManagerException {
        
        if (msXMLManagerImplClass != null) {
            throw new CSFManagerException(CSFUtil.formatMessage(
                "ERR_XML_MANAGER_ALREADY_DEFINED",
                msXMLManagerImplClass));
        }
        
        msXMLManagerImplClass = fsXMLManagerImplClass;
    }
    
    /**
     * Returns the XML manager implementation class property.
     *
     * @return The fully-qualified class name of the XML manager implementation.
     */
    public String getXMLManagerImplClass() {
        
        return msXMLManagerImplClass;
    }

    /**
     * Returns the preferences instance.
     *
     * @return The preferences instance.
     *
     * @exception CSFException Thrown if the preferences instance cannot be returned.
     */
    public CSFIPreferences getPreferences()
        throws CSFException {

	    return getPreferencesManager().getPreferences();
    }
    
    /**
     * Returns the audit instance.
     *
     * @return The audit instance.
     *
     * @exception CSFException Thrown if the audit instance cannot be returned.
     */
    public CSFIAudit getAudit()
        throws CSFException {

	    return getAudit(null);
    }
    
    /**
     * Returns the audit instance for the specified security realm.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The audit instance.
     *
     * @exception CSFException Thrown if the audit instance cannot be returned.
     */
    public CSFIAudit getAudit(String fsSecurityRealm)
        throws CSFException {

	    return getAudit(null, null, fsSecurityRealm);
    }
    
    /**
     * Returns the audit instance.
     *
     * @param foObject The object to be audited.
     * @param fsFunctionalArea The functional area.
     * @param fsSecurityRealm The security realm.
     *
     * @return The audit instance.
     *
     * @exception CSFException Thrown if the audit instance cannot be returned.
     */
    public CSFIAudit getAudit(
        Object foObject,
        String fsFunctionalArea,
        String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getAudit(foObject, fsFunctionalArea, fsSecurityRealm);
    }
    
    /**
     * Returns an encoder instance.
     *
     * @return The encoder instance.
     *
     * @exception CSFException Thrown if the encoder instance cannot be returned.
     */
    public CSFIEncoder getEncoder()
        throws CSFException {

	    return getEncoder(null);
    }
    
    /**
     * Returns an encoder instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The encoder instance.
     *
     * @exception CSFException Thrown if the encoder instance cannot be returned.
     */
    public CSFIEncoder getEncoder(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getEncoder(fsSecurityRealm);
    }
    
    /**
     * Returns a random number generator instance.
     *
     * @return The random number generator instance.
     *
     * @exception CSFException Thrown if the random number generator instance cannot be returned.
     */
    public CSFIRandomNumberGenerator getRandomNumberGenerator()
        throws CSFException {
          
	    return getRandomNumberGenerator(null);
    }
      
    /**
     * Returns a random number generator instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The random number generator instance.
     *
     * @exception CSFException Thrown if the random number generator instance cannot be returned.
     */
    public CSFIRandomNumberGenerator getRandomNumberGenerator(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getRandomNumberGenerator(fsSecurityRealm);
    }

    /**
     * Returns secure data instance.
     *
     * @return The secure data instance.
     *
     * @exception CSFException Thrown if the secure data instance cannot be returned.
     */
    public CSFISecureData getSecureData()
        throws CSFException {

	    return getSecureData(null);
    }

    /**
     * Returns secure data instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The secure data instance.
     *
     * @exception CSFException Thrown if the secure data instance cannot be returned.
     */
    public CSFISecureData getSecureData(String fsSecurityRealm)
        throws CSFException {

        return getBaseManager().getSecureData(fsSecurityRealm);
    }

    /**
     * Returns a PBEKey instance.
     *
     * @return The PBEKey instance.
     *
     * @exception CSFException Thrown if PBEKey instance cannot be returned.
     *
     */
    public CSFIPBEKey getPBEKey()
        throws CSFException {
          
	    return getPBEKey(null);
    }
      
    /**
     * Returns a PBE key instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The PBE key instance.
     *
     * @exception CSFException Thrown if PBE key instance cannot be returned.
     */
    public CSFIPBEKey getPBEKey(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getPBEKey(fsSecurityRealm);
    }

    /**
     * Returns a asymmetric key instance.
     *
     * @return The asymmetric key instance.
     *
     * @exception CSFException Thrown if asymmetric key instance cannot be returned.
     */
    public CSFIAsymKey getAsymKey()
        throws CSFException {
          
	    return getAsymKey(null);
    }
      
    /**
     * Returns a asymmetric key instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The asymmetric key instance.
     *
     * @exception CSFException Thrown if asymmetric key instance cannot be returned.
     */
    public CSFIAsymKey getAsymKey(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getAsymKey(fsSecurityRealm);
    }

    /**
     * Returns a symmetric key instance.
     *
     * @return The symmetric key instance.
     *
     * @exception CSFException Thrown if symmetric key instance cannot be returned.
     */
    public CSFISymKey getSymKey()
        throws CSFException {
          
	    return getSymKey(null);
    }
      
    /**
     * Returns a symmetric key instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The symmetric key instance.
     *
     * @exception CSFException Thrown if symmetric key instance cannot be returned.
     */
    public CSFISymKey getSymKey(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getSymKey(fsSecurityRealm);
    }

    /**
     * Returns a PBECipher instance.
     *
     * @return The PBECipher instance.
     *
     * @exception CSFException Thrown if the PBECipher instance cannot be returned.
     */
    public CSFIPBECipher getPBECipher()
        throws CSFException {
          
	    return getPBECipher(null);
    }
      
    /**
     * Returns a PBECipher instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The PBECipher instance.
     *
     * @exception CSFException Thrown if the PBECipher instance cannot be returned.
     */
    public CSFIPBECipher getPBECipher(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getPBECipher(fsSecurityRealm);
    }

    /**
     * Returns a asymmetric cipher instance.
     *
     * @return The asymmetric cipher instance.
     *
     * @exception CSFException Thrown if asymmetric cipher instance cannot be returned.
     */
    public CSFIAsymCipher getAsymCipher()
        throws CSFException {
          
	    return getAsymCipher(null);
    }
      
    /**
     * Returns a asymmetric cipher instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The asymmetric cipher instance.
     *
     * @exception CSFException Thrown if asymmetric cipher instance cannot be returned.
     */
    public CSFIAsymCipher getAsymCipher(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getAsymCipher(fsSecurityRealm);
    }

    /**
     * Returns a symmetric cipher instance.
     *
     * @return The symmetric cipher instance.
     *
     * @exception CSFException Thrown if symmetric cipher instance cannot be returned.
     */
    public CSFISymCipher getSymCipher()
        throws CSFException {
          
	    return getSymCipher(null);
    }
      
    /**
     * Returns a symmetric cipher instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The symmetric cipher instance.
     *
     * @exception CSFException Thrown if symmetric cipher instance cannot be returned.
     */
    public CSFISymCipher getSymCipher(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getSymCipher(fsSecurityRealm);
    }

    /**
     * Returns a message digest instance.
     *
     * @return The message digest instance.
     *
     * @exception CSFException Thrown if the message digest instance cannot be returned.
     */
    public CSFIMessageDigest getMessageDigest()
        throws CSFException {
          
	    return getMessageDigest(null);
    }
      
    /**
     * Returns a message digest instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The message digest instance.
     *
     * @exception CSFException Thrown if the message digest instance cannot be returned.
     */
    public CSFIMessageDigest getMessageDigest(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getMessageDigest(fsSecurityRealm);
    }

    /**
     * Returns a message authentication code instance.
     *
     * @return The message authentication code instance.
     *
     * @exception CSFException Thrown if the message authentication code instance cannot be returned.
     */
    public CSFIMessageAuthCode getMessageAuthCode()
        throws CSFException {

	    return getMessageAuthCode(null);
    }

    /**
     * Returns a message authentication code instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The message authentication code instance.
     *
     * @exception CSFException Thrown if the message authentication code instance cannot be returned.
     */
    public CSFIMessageAuthCode getMessageAuthCode(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getMessageAuthCode(fsSecurityRealm);
    }

    /**
     * Returns a LDAP services instance.
     *
     * @return The LDAP services instance.
     *
     * @exception CSFException Thrown if the LDAP services instance cannot be returned.
     */
    public CSFILDAPServices getLDAPServices()
        throws CSFException {
          
	    return getLDAPServices(null);
    }
      
    /**
     * Returns a LDAP services instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The LDAP services instance.
     *
     * @exception CSFException Thrown if the LDAP services instance cannot be returned.
     */
    public CSFILDAPServices getLDAPServices(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getLDAPServices(fsSecurityRealm);
    }

    /**
     * Returns a LDAP connection instance.
     *
     * @return The LDAP connection instance.
     *
     * @exception CSFException Thrown if the LDAP connection instance cannot be returned.
     */
    public CSFILDAPConnection getLDAPConnection()
        throws CSFException {
        
        return getBaseManager().getLDAPConnection();
    }
    
    /**
     * Returns a key store instance.
     *
     * @return The key store instance.
     *
     * @exception CSFException Thrown if the key store instance cannot be returned.
     */
    public CSFIKeyStore getKeyStore()
        throws CSFException {
          
	    return getKeyStore(null);
    }
      
    /**
     * Returns a key store instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The key store instance.
     *
     * @exception CSFException Thrown if the key store instance cannot be returned.
     */
    public CSFIKeyStore getKeyStore(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getKeyStore(fsSecurityRealm);
    }

    /**
     * Returns a digital signature instance.
     *
     * @return The digital signature instance.
     *
     * @exception CSFException Thrown if the digital signature instance cannot be returned.
     */
    public CSFIDigitalSignature getDigitalSignature()
        throws CSFException {
          
	    return getDigitalSignature(null);
    }
      
    /**
     * Returns a digital signature instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The digital signature instance.
     *
     * @exception CSFException Thrown if the digital signature instance cannot be returned.
     */
    public CSFIDigitalSignature getDigitalSignature(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getDigitalSignature(fsSecurityRealm);
    }

    /**
     * Returns a signing device instance.
     *
     * @return The signing device instance.
     *
     * @exception CSFException Thrown if the signing device instance cannot be returned.
     */
    public CSFISigningDevice getSigningDevice()
        throws CSFException {
          
	    return getSigningDevice(null);
    }
      
    /**
     * Returns a signing device instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The signing device instance.
     *
     * @exception CSFException Thrown if the signing device instance cannot be returned.
     */
    public CSFISigningDevice getSigningDevice(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getSigningDevice(fsSecurityRealm);
    }

    /**
     * Returns a encryption device instance.
     *
     * @return The encryption device instance.
     *
     * @exception CSFException Thrown if the encryption device instance cannot be returned.
     */
    public CSFIEncryptionDevice getEncryptionDevice()
        throws CSFException {
          
	    return getEncryptionDevice(null);
    }
      
    /**
     * Returns a encryption device instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The encryption device instance.
     *
     * @exception CSFException Thrown if the encryption device instance cannot be returned.
     */
    public CSFIEncryptionDevice getEncryptionDevice(String fsSecurityRealm)
        throws CSFException {
        
        return getBaseManager().getEncryptionDevice(fsSecurityRealm);
    }

    /**
     * Returns a system credential provider instance.
     *
     * @return The system credential provider instance.
     *
     * @exception CSFException Thrown if the system credential provider instance cannot be returned.
     */
    public CSFISystemCredentialProvider getSystemCredentialProvider()
        throws CSFException {

        return getSystemCredentialProvider(null);
    }

    /**
     * Returns a system credential provider instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The system credential provider instance.
     *
     * @exception CSFException Thrown if the system credential provider instance cannot be returned.
     */
    public CSFISystemCredentialProvider getSystemCredentialProvider
        (String fsSecurityRealm) throws CSFException {

        return getBaseManager().getSystemCredentialProvider(fsSecurityRealm);
    }

    /**
     * Returns a data store instance.
     *
     * @return The data store instance.
     *
     * @exception CSFException Thrown if the data store instance cannot be returned.
     */
    public CSFIDataStore getDataStore()
        throws CSFException {

	    return getDataStore(null);
    }
      
    /**
     * Returns a data store instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The data store instance.
     *
     * @exception CSFException Thrown if the data store instance cannot be returned.
     */
    public CSFIDataStore getDataStore(String fsSecurityRealm)
        throws CSFException {

        return getBaseManager().getDataStore(fsSecurityRealm);
    }

    /**
     * Returns a authentication instance.
     *
     * @return The authentication instance.
     *
     * @exception CSFException Thrown if the authentication instance cannot be returned.
     */
    public CSFIAuthentication getAuthentication()
        throws CSFException {

	    return getAuthentication(null);
    }
    
    /**
     * Returns a authentication instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The authentication instance.
     *
     * @exception CSFException Thrown if the authentication instance cannot be returned.
     */
    public CSFIAuthentication getAuthentication(String fsSecurityRealm)
        throws CSFException {
        
        return getAuthManager().getAuthentication(fsSecurityRealm);
    }

    /**
     * Returns a password instance.
     *
     * @return The password instance.
     *
     * @exception CSFException Thrown if the password instance cannot be returned.
     */
    public CSFIPassword getPassword()
        throws CSFException {

	    return getPassword(null);
    }
    
    /**
     * Returns a password instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The password instance.
     *
     * @exception CSFException Thrown if the password instance cannot be returned.
     */
    public CSFIPassword getPassword(String fsSecurityRealm)
        throws CSFException {
          
        return getAuthManager().getPassword(fsSecurityRealm);
    }

    /**
     * Returns a password manager instance.
     *
     * @return The password manager instance.
     *
     * @exception CSFException Thrown if the password manager instance cannot be returned.
     */
    public CSFIPasswordManager getPasswordManager()
        throws CSFException {

	    return getPasswordManager(null);
    }
    
    /**
     * Returns a password manager instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The password manager instance.
     *
     * @exception CSFException Thrown if the password manager instance cannot be returned.
     */
    public CSFIPasswordManager getPasswordManager(String fsSecurityRealm)
        throws CSFException {

        return getAuthManager().getPasswordManager(fsSecurityRealm);
    }

    /**
     * Returns a principal factory instance.
     *
     * @return The principal factory instance.
     *
     * @exception CSFException Thrown if the principal factory instance cannot be returned.
     */
    public CSFIPrincipalFactory getPrincipalFactory()
        throws CSFException {

        return getAuthManager().getPrincipalFactory();
    }
    
    /**
     * Returns a token factory instance.
     *
     * @return The token factory instance.
     *
     * @exception CSFException Thrown if the token factory instance cannot be returned.
     */
    public CSFITokenFactory getTokenFactory()
        throws CSFException {

	    return getTokenFactory(null);
    }
    
    /**
     * Returns a token factory instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The token factory instance.
     *
     * @exception CSFException Thrown if the token factory instance cannot be returned.
     */
    public CSFITokenFactory getTokenFactory(String fsSecurityRealm)
        throws CSFException {
        
        return getAuthManager().getTokenFactory(fsSecurityRealm);
    }

    /**
     * Returns a identity asserter instance.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getInternalIdentityAsserter()
        throws CSFException {

	    return getInternalIdentityAsserter(null);
    }
    
    /**
     * Returns a identity asserter instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getInternalIdentityAsserter(String fsSecurityRealm)
        throws CSFException {
        
        return getAuthManager().getInternalIdentityAsserter(fsSecurityRealm);
    }

    /**
     * Returns a identity asserter instance.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getSAMLIdentityAsserter()
        throws CSFException {

	    return getSAMLIdentityAsserter(null);
    }
    
    /**
     * Returns a identity asserter instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getSAMLIdentityAsserter(String fsSecurityRealm)
        throws CSFException {
        
        return getAuthManager().getSAMLIdentityAsserter(fsSecurityRealm);
    }

    /**
     * Returns a identity asserter instance.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getCertIdentityAsserter()
        throws CSFException {

	    return getCertIdentityAsserter(null);
    }
    
    /**
     * Returns a identity asserter instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The identity asserter instance.
     *
     * @exception CSFException Thrown if the identity asserter instance cannot be returned.
     */
    public CSFIIdentityAsserter getCertIdentityAsserter(String fsSecurityRealm)
        throws CSFException {

        return getAuthManager().getCertIdentityAsserter(fsSecurityRealm);
    }

    /**
     * Returns a identity mapper instance.
     *
     * @return The identity mapper instance.
     *
     * @exception CSFException Thrown if the identity mapper instance cannot be returned.
     */
    public CSFIIdentityMapper getIdentityMapper()
        throws CSFException {

	    return getIdentityMapper(null);
    }
    
    /**
     * Returns a identity mapper instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The identity mapper instance.
     *
     * @exception CSFException Thrown if the identity mapper instance cannot be returned.
     */
    public CSFIIdentityMapper getIdentityMapper(String fsSecurityRealm)
        throws CSFException {
        
        return getAuthManager().getIdentityMapper(fsSecurityRealm);
    }

    /**
     * Returns a socket provider instance.
     *
     * @return The socket provider instance.
     *
     * @exception CSFException Thrown if the socket provider instance cannot be returned.
     */
    public CSFISocketProvider getSocketProvider()
        throws CSFException {

	    return getSocketProvider(null);
    }
    
    /**
     * Returns a socket provider instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The socket provider instance.
     *
     * @exception CSFException Thrown if the socket provider instance cannot be returned.
     */
    public CSFISocketProvider getSocketProvider(String fsSecurityRealm)
        throws CSFException {

        return getNetManager().getSocketProvider(fsSecurityRealm);
    }

    /**
     * Returns an SSL hostname verifier instance.
     *
     * @return An SSL hostname verifier instance.
     *
     * @exception CSFException Thrown if the SSL hostname verifier instance cannot be returned.
     */
    public HostnameVerifier getSSLHostnameVerifier()
        throws CSFException {

        return getNetManager().getSSLHostnameVerifier();
    }

    /**
     * Returns a certificate instance.
     *
     * @return The certificate instance.
     *
     * @exception CSFException Thrown if the certificate instance cannot be returned.
     */
    public CSFICertificate getCertificate()
        throws CSFException {

	    return getCertificate(null);
    }
    
    /**
     * Returns a certificate instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The certificate instance.
     *
     * @exception CSFException Thrown if the certificate instance cannot be returned.
     */
    public CSFICertificate getCertificate(String fsSecurityRealm)
        throws CSFException {
          
        return getPKIManager().getCertificate(fsSecurityRealm);
    }
    
    /**
     * Returns a certificate generator instance.
     *
     * @return The certificate generator instance.
     *
     * @exception CSFException Thrown if the certificate generator instance cannot be returned.
     */
    public CSFICertificateGenerator getCertificateGenerator()
        throws CSFException {

	    return getCertificateGenerator(null);
    }
    
    /**
     * Returns a certificate generator instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The certificate generator instance.
     *
     * @exception CSFException Thrown if the certificate generator instance cannot be returned.
     */
    public CSFICertificateGenerator getCertificateGenerator(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCertificateGenerator(fsSecurityRealm);
    }
    
    /**
     * Returns a certificate request instance.
     *
     * @return The certificate request instance.
     *
     * @exception CSFException Thrown if the certificate request instance cannot be returned.
     */
    public CSFICertificateRequest getCertificateRequest()
        throws CSFException {

        return getCertificateRequest(null);
    }
    
    /**
     * Returns a certificate request instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The certificate request instance.
     *
     * @exception CSFException Thrown if the certificate request instance cannot be returned.
     */
    public CSFICertificateRequest getCertificateRequest(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCertificateRequest(fsSecurityRealm);
    }
    
    /**
     * Returns a certificate publisher instance.
     *
     * @return The certificate publisher instance.
     *
     * @exception CSFException Thrown if the certificate publisher instance cannot be returned.
     */
    public CSFICertificatePublisher getCertificatePublisher()
        throws CSFException {

        return getCertificatePublisher(null);
    }
    
    /**
     * Returns a certificate publisher instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The certificate publisher instance.
     *
     * @exception CSFException Thrown if the certificate publisher instance cannot be returned.
     */
    public CSFICertificatePublisher getCertificatePublisher(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCertificatePublisher(fsSecurityRealm);
    }
    
    /**
     * Returns a certificate extensions instance.
     *
     * @return The certificate extensions instance.
     *
     * @exception CSFException Thrown if the certificate extensions instance cannot be returned.
     */
    public CSFICertificateExtensions getCertificateExtensions()
        throws CSFException {

        return getPKIManager().getCertificateExtensions();
    }
    
    /**
     * Returns a CRL instance.
     *
     * @return The CRL instance.
     *
     * @exception CSFException Thrown if the CRL instance cannot be returned.
     */
    public CSFICRL getCRL()
        throws CSFException {

	    return getCRL(null);
    }
    
    /**
     * Returns a CRL instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The CRL instance.
     *
     * @exception CSFException Thrown if the CRL instance cannot be returned.
     */
    public CSFICRL getCRL(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCRL(fsSecurityRealm);
    }
    
    /**
     * Returns a CRL generator instance.
     *
     * @return The CRL generator instance.
     *
     * @exception CSFException Thrown if the CRL generator instance cannot be returned.
     */
    public CSFICRLGenerator getCRLGenerator()
        throws CSFException {

	    return getCRLGenerator(null);
    }
    
    /**
     * Returns a CRL generator instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The CRL generator instance.
     *
     * @exception CSFException Thrown if the CRL generator instance cannot be returned.
     */
    public CSFICRLGenerator getCRLGenerator(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCRLGenerator(fsSecurityRealm);
    }
    
    /**
     * Returns a CRL publisher instance.
     *
     * @return The CRL publisher instance.
     *
     * @exception CSFException Thrown if the CRL publisher instance cannot be returned.
     */
    public CSFICRLPublisher getCRLPublisher()
        throws CSFException {

	    return getCRLPublisher(null);
    }
    
    /**
     * Returns a CRL publisher instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The CRL publisher instance.
     *
     * @exception CSFException Thrown if the CRL publisher instance cannot be returned.
     */
    public CSFICRLPublisher getCRLPublisher(String fsSecurityRealm)
        throws CSFException {

        return getPKIManager().getCRLPublisher(fsSecurityRealm);
    }
    
    /**
     * Returns a XML signature instance.
     *
     * @return The XML signature instance.
     *
     * @exception CSFException Thrown if the XML signature instance cannot be returned.
     */
    public CSFIXMLSignature getXMLSignature()
        throws CSFException {

	    return getXMLSignature(null);
    }
    
    /**
     * Returns a XML signature instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The XML signature instance.
     *
     * @exception CSFException Thrown if the XML signature instance cannot be returned.
     */
    public CSFIXMLSignature getXMLSignature(String fsSecurityRealm)
        throws CSFException {

        return getXMLManager().getXMLSignature(fsSecurityRealm);
    }
    
    /**
     * Returns a XML encryption instance.
     *
     * @return The XML encryption instance.
     *
     * @exception CSFException Thrown if the XML encryption instance cannot be returned.
     */
    public CSFIXMLEncryption getXMLEncryption()
        throws CSFException {

        return getXMLEncryption(null);
    }
    
    /**
     * Returns a XML encryption instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The XML encryption instance.
     *
     * @exception CSFException Thrown if the XML encryption instance cannot be returned.
     */
    public CSFIXMLEncryption getXMLEncryption(String fsSecurityRealm)
        throws CSFException {

        return getXMLManager().getXMLEncryption(fsSecurityRealm);
    }
    
    /**
     * Returns a XML entity resolver instance.
     *
     * @return The XML entity resolver instance.
     *
     * @exception CSFException Thrown if the XML entity resolver instance cannot be returned.
     */
    public EntityResolver getXMLEntityResolver()
        throws CSFException {

        return getXMLEntityResolver(null);
    }
    
    /**
     * Returns a XML entity resolver instance.
     *
     * @param fsSecurityRealm The security realm.
     *
     * @return The XML entity resolver instance.
     *
     * @exception CSFException Thrown if the XML entity resolver instance cannot be returned.
     */
    public EntityResolver getXMLEntityResolver(String fsSecurityRealm)
        throws CSFException {

        return getXMLManager().getXMLEntityResolver(fsSecurityRealm);
    }
    /**
     * Returns the session ID.
     *
     * @return The session ID.
     *
     * @exception CSFException Thrown if the session ID cannot be returned.
     */
    public byte[] getSessionID()
        throws CSFException {
          
        if (!isInitialized()) {
            init();
        }

        if (!isSessionInitialized()) {
            initSession();
        }

        return moSessionID;
    }
      
    /**
     * Returns the encoded session ID.
     *
     * @return The encoded session ID.
     *
     * @exception CSFException Thrown if the encoded session ID cannot be returned.
     */
    public String getEncodedSessionID()
        throws CSFException {
        
        CSFIEncoder loCoder = getEncoder();
        return loCoder.encode(getSessionID());
    }
    
    /**
     * Encrypts the specified session data.
     *
     * @param fsString The session data to be encrypted.
     *
     * @return The encrypted session data.
     *
     * @exception CSFException Thrown if the specified data cannot be encrypted.
     */
    public String encryptSessionData(String fsString)
        throws CSFException {
        
        return encryptSessionData(fsString.getBytes());
    }

    /**
     * Encrypts the specified session data.
     *
     * @param foBytes The session data to be encrypted.
     *
     * @return The encrypted session data.
     *
     * @exception CSFException Thrown if the specified data cannot be encrypted.
     */
    public String encryptSessionData(byte[] foBytes)
        throws CSFException {
        
        byte[] loSessionIDLength = CSFUtil.convertIntToByteArray(getSessionID().length);
        byte[] loSessionDataLength = CSFUtil.convertIntToByteArray(foBytes.length);

        byte[] loData = new byte[loSessionIDLength.length + getSessionID().length + loSessionDataLength.length + foBytes.length];
        
        int liCurrPosition = 0;
        System.arraycopy(loSessionIDLength, 0, loData, liCurrPosition, loSessionIDLength.length);
        liCurrPosition += loSessionIDLength.length;
        System.arraycopy(getSessionID(), 0, loData, liCurrPosition, getSessionID().length);
        liCurrPosition += getSessionID().length;
        System.arraycopy(loSessionDataLength, 0, loData, liCurrPosition, loSessionDataLength.length);
        liCurrPosition += loSessionDataLength.length;
        System.arraycopy(foBytes, 0, loData, liCurrPosition, foBytes.length);
        
        CSFISymCipher loCipher = getSymCipher();
        loCipher.init();
        loCipher.encrypt((Key)getSessionKey().getEngine());
        loCipher.doFinal(loData);
        byte[] loCipherText = loCipher.getCipherText();
      
        CSFIEncoder loCoder = getEncoder();
        return loCoder.encode(loCipherText);
    }
    
    /**
     * Decrypts the specified session data.
     *
     * @param fsString The session data to be decrypted.
     *
     * @return The decrypted session data.
     *
     * @exception CSFException Thrown if the specified data cannot be decrypted.
     */
    public String decryptSessionData(String fsString)
        throws CSFException {
        
        try {
        
            CSFIEncoder loCoder = getEncoder();
            CSFISymCipher loCipher = getSymCipher();
            loCipher.init();
            loCipher.decrypt((Key)getSessionKey().getEngine());
            loCipher.doFinal(loCoder.decode(fsString));
            byte[] loData = loCipher.getCipherText();
            
            byte[] loSessionIDLength = new byte[4];
            byte[] loSessionDataLength = new byte[4];
            
            int liCurrPosition = 0;

            if (loData == null || loData.length < liCurrPosition + 4) {
    	        throw new CSFException(CSFUtil.formatMessage("ERR_INVALID_SESSION_DATA"));
            }
            
            System.arraycopy(loData, liCurrPosition, loSessionIDLength, 0, 4);
            liCurrPosition += 4;
            
            int liSessionIDLength = CSFUtil.toInt(loSessionIDLength);

            if (liSessionIDLength <= 0 || loData.length < liCurrPosition + liSessionIDLength) {
    	        throw new CSFException(CSFUtil.formatMessage("ERR_INVALID_SESSION_DATA"));
            }
            
            byte[] loSessionID = new byte[liSessionIDLength];
            System.arraycopy(loData, liCurrPosition, loSessionID, 0, liSessionIDLength);
            liCurrPosition += liSessionIDLength;
            
            if (!Arrays.equals(loSessionID, getSessionID())) {
    	        throw new CSFException(CSFUtil.formatMessage("ERR_INVALID_SESSION_DATA"));
            }

            if (loData.length < liCurrPosition + 4) {
    	        throw new CSFException(CSFUtil.formatMessage("ERR_INVALID_SESSION_DATA"));
            }
            
            System.arraycopy(loData, liCurrPosition, loSessionDataLength, 0, 4);
            liCurrPosition += 4;
            
            int liSessionDataLength = CSFUtil.toInt(loSessionDataLength);

            if (liSessionDataLength < 0 || loData.length < liCurrPosition + liSessionDataLength) {
    	        throw new CSFException(CSFUtil.formatMessage("ERR_INVALID_SESSION_DATA"));
            }
            
            byte[] loSessionData = new byte[liSessionDataLength];
            System.arraycopy(loData, liCurrPosition, loSessionData, 0, liSessionDataLength);
        
            return new String(loSessionData);
            
        } catch (Exception loException) {
	        throw new CSFException(CSFUtil.formatMessage("ERR_DECRYPT_SESSION_DATA_FAILED"), loException);
        }
    }

    /**
     * Sets the CSF manager implementation class property.
     *
     * @param fsManagerImplClass The fully-qualified class name of the CSF manager implementation.
     */
    private void setManagerImplClass(String fsManagerImplClass) {
        
        msManagerImplClass = fsManagerImplClass;
    }
    
    /**
     * Returns the CSF manager implementation class property.
     *
     * @return The fully-qualified class name of the CSF manager implementation.
     */
    private String getManagerImplClass() {
        
        return msManagerImplClass;
    }

    /**
     * Returns true if the manager instance has been initialized.
     *
     * @return true if the manager instance has been initialized.
     */
    private boolean isInitialized() {
        
        return mboolInitialized;
    }

    /**
     * Returns true if the manager session has been initialized.
     *
     * @return true if the manager session has been initialized.
     */
    private boolean isSessionInitialized() {
        
        return mboolSessionInitialized;
    }

    /**
     * Returns the base manager instance.
     *
     * @return The base manager instance.
     *
     * @exception CSFManagerException Thrown if the base manager instance cannot be returned.
     */
    private CSFIBaseManager getBaseManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moBaseManagerInstance;
    }
      
    /**
     * Returns the auth manager instance.
     *
     * @return The auth manager instance.
     *
     * @exception CSFManagerException Thrown if the auth manager instance cannot be returned.
     */
    private CSFIAuthManager getAuthManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moAuthManagerInstance;
    }
      
    /**
     * Returns the preferences manager instance.
     *
     * @return The preferences manager instance.
     *
     * @exception CSFManagerException Thrown if the preferences manager instance cannot be returned.
     */
    private CSFIPreferencesManager getPreferencesManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moPreferencesManagerInstance;
    }
      
    /**
     * Returns the net manager instance.
     *
     * @return The net manager instance.
     *
     * @exception CSFManagerException Thrown if the net manager instance cannot be returned.
     */
    private CSFINetManager getNetManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moNetManagerInstance;
    }
      
    /**
     * Returns the PKI manager instance.
     *
     * @return The PKI manager instance.
     *
     * @exception CSFManagerException Thrown if the PKI manager instance cannot be returned.
     */
    private CSFIPKIManager getPKIManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moPKIManagerInstance;
    }
      
    /**
     * Returns the XML manager instance.
     *
     * @return The XML manager instance.
     *
     * @exception CSFManagerException Thrown if the XML manager instance cannot be returned.
     */
    private CSFIXMLManager getXMLManager() throws CSFManagerException {
      
        if (!isInitialized()) {
            init();
        }
        return moXMLManagerInstance;
    }
      
    /**
     * Returns the session key.
     *
     * @return The session key.
     *
     * @exception CSFManagerException Thrown if the session key cannot be returned.
     */
    private CSFISymKey getSessionKey() throws CSFManagerException {
        
        if (!isInitialized()) {
            init();
        }
        if (!isSessionInitialized()) {
            initSession();
        }
        return moSessionKey;
    }
    
    /**
     * Initializes the CSF manager instance.
     *
     * @exception CSFManagerException Thrown if the CSF manager instance cannot be initialized.
     */
    private synchronized void init() throws CSFManagerException {
		
        if (isInitialized()) {
            return;
        }
        
        try {

            moPreferencesManagerInstance = CSFPreferencesManagerFactory.getPreferencesManager(
                msPreferencesManagerImplClass,
                this);

            moBaseManagerInstance = CSFBaseManagerFactory.getBaseManager(
                msBaseManagerImplClass,
                this,
                moPreferencesManagerInstance.getPreferences());

            moAuthManagerInstance = CSFAuthManagerFactory.getAuthManager(
                msAuthManagerImplClass,
                this,
                moPreferencesManagerInstance.getPreferences());

            moNetManagerInstance = CSFNetManagerFactory.getNetManager(
                msNetManagerImplClass,
                this,
                moPreferencesManagerInstance.getPreferences());

            moPKIManagerInstance = CSFPKIManagerFactory.getPKIManager(
                msPKIManagerImplClass,
                this,
                moPreferencesManagerInstance.getPreferences());

            moXMLManagerInstance = CSFXMLManagerFactory.getXMLManager(
                msXMLManagerImplClass,
                this,
                moPreferencesManagerInstance.getPreferences());

            mboolInitialized = true;
            
        } catch (Throwable loException) {
            mboolInitialized = false;
	        throw new CSFManagerException(
                CSFUtil.formatMessage("ERR_CSF_MANAGER_CANNOT_INIT"),
                loException);
        }
    }
    
    /**
     * Initializes the CSF manager session.
     *
     * @exception CSFManagerException Thrown if the CSF manager session cannot be initialized.
     */
    private synchronized void initSession() throws CSFManagerException {
		
        if (isSessionInitialized()) {
            return;
        }
        
        try {

            CSFIRandomNumberGenerator loRandomNumberGenerator = moBaseManagerInstance.getRandomNumberGenerator(null);
            loRandomNumberGenerator.init();

            int liSessionIDSize = moPreferencesManagerInstance.getPreferences().getSessionIDSize();
            moSessionID = loRandomNumberGenerator.getRandomByteArray(liSessionIDSize);
            
            moSessionKey =  moBaseManagerInstance.getSymKey(null);
            moSessionKey.init();
            moSessionKey.generate();
            
            mboolSessionInitialized = true;
            
        } catch (CSFGlobalException loException) {
            mboolSessionInitialized = false;
	        throw new CSFManagerException(
                CSFUtil.formatMessage("ERR_SESSION_KEY_CANNOT_BE_GENERATED"),
                loException);
        }
    }
}
