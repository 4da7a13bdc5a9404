package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFGlobalKeyStore;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;

import org.apache.log4j.NDC;

/*****************************************************************************
 * Class Description: This is the KeyStore class. The purpose of this class is
 * to provide a wrapper for JCE keystore engines. The underlying JCE keystore
 * engine supports the keystore creation, keystore loading, key retrieval and
 * creation, public key retrieval and saving capabilities.
 ****************************************************************************/

public class CSFKeyStore extends CSFBaseServices implements CSFIKeyStore
{
	private CSFISecureData moPassword = null;
	private CSFGlobalKeyStore moGlobalKeystore = null;

	/**
	 * Constructs a new KeyStore
	 *
	 * @param fsSecurityRealm
	 *            The applications SecurityRealm
	 */
	public CSFKeyStore(String fsSecurityRealm)
	{
		setSecurityRealm(fsSecurityRealm);
		setState(1); // initializing
	}

	/**
	 * Gets the underlying JCE KeyStore engine
	 *
	 * @return JCE KeyStore
	 */
	@Override
	public Object getEngine()
	{
		return (getGlobalKeystore().getEngine());
	}

	/**
	 * Initializes the JCE KeyStore engine.
	 *
	 * <P>You must supply the KeyStoreType and, if required, the vendor in the
	 * KeyStore Preferences file and include the associated service provider
	 * jar(s) with in your application's CLASSPATH.</P>
	 *
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init() throws CSFKeyStoreException
	{
		try
		{
			NDC.push("type : " + getGlobalKeystore().getType()  +  " Provider : " + getGlobalKeystore().getProvider() + " URL : " + getGlobalKeystore().getURL());
			getGlobalKeystore().init();
		}
		catch (CSFGlobalException loException)
		{
			NDC.pop();
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_BAD_TYPE", getGlobalKeystore().getType()));
		}
		setState(2); // active
		NDC.pop();
	}

	/**
	 * Initializes a JCE KeyStore engine with the desired KeyStoreType.
	 *
	 * <P>You must include the associated service provider jar(s) with in
	 * your application's CLASSPATH.</P>
	 *
	 * @param fsType
	 *            The keystore type
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(String fsType) throws CSFKeyStoreException
	{
		getGlobalKeystore().setType(fsType);
		init();
	}

	/**
	 * Initializes a JCE KeyStore engine with the desired KeyStoreType and
	 * service provider.
	 *
	 * @param fsType
	 *            The keystore type
	 * @param fsProvider
	 *            The name of the JCE service provider
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(String fsType, String fsProvider) throws CSFKeyStoreException
	{
		getGlobalKeystore().setType(fsType);
		getGlobalKeystore().setProvider(fsProvider);
		init();
	}

	/**
	 * Creates a KeyStore and saves it in the specified URL. On subsequent use,
	 * the supplied password must be used to access the keystore.
	 *
	 * @param fsURL
	 *            Where to store the keystore
	 * @param fsPassword
	 *            Password to protect the keystore
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors creating the keystore
	 */
	@Override
	public void create(String fsURL, String fsPassword) throws CSFKeyStoreException
	{
		assertState(2, "keystore");
		getGlobalKeystore().setURL(fsURL);
		try
		{
			setPassword(fsPassword);
			getGlobalKeystore().create(getGlobalKeystore().getURL(), getPassword());
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD"), loException);
		}
		setState(16); // loaded
	}

	/**
	 * Loads the KeyStore at the supplied URL into memory.
	 *
	 * @param fsURL
	 *            Load the keystore
	 * @param fsPassword
	 *            Password to verify on accesses to the KeyStore
	 * @throws CSFKeyStoreException
	 *             thrown on any error loading the KeyStore
	 */
	@Override
	public void load(String fsURL, String fsPassword) throws CSFKeyStoreException
	{
		assertState(2, "keystore");
		getGlobalKeystore().setURL(fsURL);
		try
		{
			setPassword(fsPassword);
			getGlobalKeystore().load(getGlobalKeystore().getURL(), getPassword());
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD"), loException);
		}
		setState(16); // loaded
	}

	/**
	 * Loads the KeyStore at the previously supplied URL into memory.
	 *
	 * @param fsPassword
	 *            Password to verify on accesses to the KeyStore
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors loading the KeyStore.
	 */
	@Override
	public void load(String fsPassword) throws CSFKeyStoreException
	{
		try
		{
			setPassword(fsPassword);
			getGlobalKeystore().load(getGlobalKeystore().getURL(), getPassword());
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD"), loException);
		}
		setState(16); // loaded
	}

	/**
	 * Gets the key associated with the supplied alias.
	 *
	 * @param fsAlias
	 *            The key alias
	 * @param fsPassword
	 *            The key password
	 * @return java.security.Key The decrypted key
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors getting the key
	 */
	@Override
	public java.security.Key getKey(String fsAlias, String fsPassword) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			return(getGlobalKeystore().getKey(fsAlias, fsPassword));
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_GET_KEY"), loException);
		}
	}

	/**
	 * Sets the secure key into the KeyStore
	 *
	 * @param fsAlias
	 *            The key alias
	 * @param foKey
	 *            The key
	 * @param fsPassword
	 *            The key password for retrieval
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors setting the key
	 */
	@Override
	public void setKey(String fsAlias, java.security.Key foKey, String fsPassword)
		throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			getGlobalKeystore().setKey(fsAlias, foKey, getPassword(), fsPassword);
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_KEY"), loException);
		}
	}

	/**
	 * Sets the secure key into the KeyStore
	 *
	 * @param fsAlias
	 *            The key alias
	 * @param foKey
	 *            The key
	 * @param fsPassword
	 *            The key password for retrieval
	 * @param foCertificate
	 *            The corresponding certificate
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors setting the key
	 */
	@Override
	public void setKey(
		String fsAlias,
		java.security.Key foKey,
		String fsPassword,
		java.security.cert.Certificate foCertificate)
		throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			getGlobalKeystore().setKey(fsAlias, foKey, getPassword(), fsPassword, foCertificate);
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_KEY"), loException);
		}
	}

	/**
	 * Gets the certificate associated with the supplied alias.
	 *
	 * @param fsAlias
	 *            The certificate alias
	 * @return Certificate The certificate
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors getting the certificate
	 */
	@Override
	public java.security.cert.Certificate getCertificate(String fsAlias) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			return(getGlobalKeystore().getCertificate(fsAlias));
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_ENGINE_NOT_INIT"), loException);
		}
	}

	/**
	 * Sets the certificate associated with the supplied alias.
	 *
	 * @param fsAlias
	 *            The certificate alias
	 * @param foCertificate
	 *            The certificate
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors setting the certificate
	 */
	@Override
	public void setCertificate(String fsAlias, java.security.cert.Certificate foCertificate) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			getGlobalKeystore().setCertificate(getPassword(), fsAlias, foCertificate);
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_CERT"), loException);
		}
	}

	/**
	 * Gets the certificate chain associated with the supplied alias.
	 *
	 * @param fsAlias
	 *            The certificate chain alias
	 * @return Certificate[] The certificate chain
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors getting the certificate chain
	 */
	@Override
	public java.security.cert.Certificate[] getCertificateChain(String fsAlias) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			return(getGlobalKeystore().getCertificateChain(fsAlias));
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_ENGINE_NOT_INIT"), loException);
		}
	}

	/**
	 * Gets the public key associated with the supplied alias.
	 *
	 * @param fsAlias
	 *            The public key alias
	 * @return PublicKey The public key
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors getting the public key
	 */
	@Override
	public java.security.PublicKey getPublicKey(String fsAlias) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			return(getGlobalKeystore().getPublicKey(fsAlias));
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_ENGINE_NOT_INIT"), loException);
		}
	}

	/**
	 * Saves the KeyStore in the previously supplied URL location.
	 *
	 * @param fsPassword
	 *            Password to use to protect the KeyStore
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors saving the KeyStore
	 */
	@Override
	public void save(String fsPassword) throws CSFKeyStoreException
	{
		assertState(16, "keystore");
		try
		{
			getGlobalKeystore().save(fsPassword);
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_ENGINE_NOT_INIT"), loException);
		}
	}

	/**
	 * @return The KeyStore URL
	 */
	@Override
	public String getURL(){
		return getGlobalKeystore().getURL();
	}


	/**
	 * Caches an internal password.
	 *
	 * <p>This password is used for secure keystore access.
	 *
	 * @param fsPassword
	 *            The password to be held in secure memory
	 * @throws CSFKeyStoreException
	 *             Thrown on any errors saving the password
	 */
	private void setPassword(String fsPassword) throws CSFKeyStoreException
	{
		try{
			moPassword = getBaseManager().getCSFManager().getSecureData();
			moPassword.init();
			moPassword.doFinal(fsPassword);
		} catch(CSFException loException){
			throw new CSFKeyStoreException(CSFUtil.formatMessage("ERR_KEYSTORE_CANNOT_SAVE_PASSWORD"), loException);
		}
	}

	private String getPassword(){
		return (new String(moPassword.getData()));
	}

	/**
	 * @return CSFGlobalKeystore
	 */
	private CSFGlobalKeyStore getGlobalKeystore() {
		if(moGlobalKeystore!=null) return moGlobalKeystore;
		synchronized(CSFKeyStore.class){
			if(moGlobalKeystore!=null) return moGlobalKeystore;
			moGlobalKeystore = new CSFGlobalKeyStore(getSecurityRealm());
			moGlobalKeystore.setPreferences(getBaseManager().getPreferences());
			return moGlobalKeystore;
		}
	}
}
