package com.telbevex.csf.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

/*****************************************************************************
 * Class Description: A JCE key store kept in a file. The type, the provider
 * and the URL that are not set come from the preferences of the key store
 * realm given to the constructor: KEY_STORE_TYPE, KEY_STORE_PROVIDER and
 * KEY_STORE_URL (a "file:" URL or a path).
 ****************************************************************************/

public class CSFGlobalKeyStore
{
	private String msSecurityRealm = null;
	private CSFIGlobalPreferences moPreferences = null;
	private String msType = null;
	private String msProvider = null;
	private String msURL = null;
	private KeyStore moKeyStore = null;

	/**
	 * Constructs a new CSFGlobalKeyStore instance for a key store realm.
	 */
	public CSFGlobalKeyStore(String fsSecurityRealm)
	{
		msSecurityRealm = fsSecurityRealm;
	}

	public void setPreferences(CSFIGlobalPreferences foPreferences)
	{
		moPreferences = foPreferences;
	}

	public void setType(String fsType)
	{
		msType = fsType;
	}

	public void setProvider(String fsProvider)
	{
		msProvider = fsProvider;
	}

	public void setURL(String fsURL)
	{
		msURL = fsURL;
	}

	public String getType()
	{
		return (msType != null) ? msType : getPreference("KEY_STORE_TYPE");
	}

	public String getProvider()
	{
		return (msProvider != null) ? msProvider : getPreference("KEY_STORE_PROVIDER");
	}

	public String getURL()
	{
		return (msURL != null) ? msURL : getPreference("KEY_STORE_URL");
	}

	/**
	 * Creates the JCE key store engine for the type and provider.
	 */
	public void init() throws CSFGlobalException
	{
		try
		{
			String lsType = (getType() == null) ? KeyStore.getDefaultType() : getType();
			moKeyStore = (getProvider() == null) ? KeyStore.getInstance(lsType) : KeyStore.getInstance(lsType, getProvider());
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_BAD_TYPE", getType()), loException);
		}
	}

	/**
	 * Returns the java.security.KeyStore.
	 */
	public Object getEngine()
	{
		return moKeyStore;
	}

	/**
	 * Creates a new empty key store that save writes to the URL.
	 */
	public void create(String fsURL, String fsStorePassword) throws CSFGlobalException
	{
		setURL(fsURL);
		try
		{
			getKeyStore().load(null, fsStorePassword.toCharArray());
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD"), loException);
		}
	}

	/**
	 * Loads the key store from the URL.
	 */
	public void load(String fsURL, String fsStorePassword) throws CSFGlobalException
	{
		setURL(fsURL);
		String lsPath = CSFGlobalUtil.getPath(fsURL);
		try (InputStream loIn = new FileInputStream(lsPath))
		{
			getKeyStore().load(loIn, (fsStorePassword == null) ? null : fsStorePassword.toCharArray());
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD") + " " + lsPath, loException);
		}
	}

	public Key getKey(String fsAlias, String fsKeyPassword) throws CSFGlobalException
	{
		try
		{
			return getKeyStore().getKey(fsAlias, fsKeyPassword.toCharArray());
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_GET_KEY"), loException);
		}
	}

	/**
	 * Returns the public key of the certificate of an alias; null for an
	 * alias without a certificate (a secret key).
	 */
	public PublicKey getPublicKey(String fsAlias) throws CSFGlobalException
	{
		Certificate loCertificate = getCertificate(fsAlias);
		return (loCertificate == null) ? null : loCertificate.getPublicKey();
	}

	public Certificate getCertificate(String fsAlias) throws CSFGlobalException
	{
		try
		{
			return getKeyStore().getCertificate(fsAlias);
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_GET_KEY"), loException);
		}
	}

	public Certificate[] getCertificateChain(String fsAlias) throws CSFGlobalException
	{
		try
		{
			return getKeyStore().getCertificateChain(fsAlias);
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_GET_KEY"), loException);
		}
	}

	/**
	 * Stores a key (a secret key, or a private key without a chain).
	 */
	public void setKey(String fsAlias, Key foKey, String fsStorePassword, String fsKeyPassword) throws CSFGlobalException
	{
		setKey(fsAlias, foKey, fsKeyPassword, (Certificate[]) null);
	}

	/**
	 * Stores a private key with its certificate as the chain.
	 */
	public void setKey(String fsAlias, Key foKey, String fsStorePassword, String fsKeyPassword, Certificate foCertificate) throws CSFGlobalException
	{
		setKey(fsAlias, foKey, fsKeyPassword, new Certificate[] {foCertificate});
	}

	/**
	 * Stores a trusted certificate.
	 */
	public void setCertificate(String fsStorePassword, String fsAlias, Certificate foCertificate) throws CSFGlobalException
	{
		try
		{
			getKeyStore().setCertificateEntry(fsAlias, foCertificate);
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_CERT"), loException);
		}
	}

	/**
	 * Writes the key store to the URL.
	 */
	public void save(String fsStorePassword) throws CSFGlobalException
	{
		String lsPath = CSFGlobalUtil.getPath(getURL());
		try
		{
			File loParent = new File(lsPath).getAbsoluteFile().getParentFile();
			loParent.mkdirs();
			try (OutputStream loOut = new FileOutputStream(lsPath))
			{
				getKeyStore().store(loOut, fsStorePassword.toCharArray());
			}
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_ENGINE_NOT_INIT") + " " + lsPath, loException);
		}
	}

	private void setKey(String fsAlias, Key foKey, String fsKeyPassword, Certificate[] foChain) throws CSFGlobalException
	{
		try
		{
			getKeyStore().setKeyEntry(fsAlias, foKey, fsKeyPassword.toCharArray(), foChain);
		}
		catch (Exception loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_KEY"), loException);
		}
	}

	private KeyStore getKeyStore() throws CSFGlobalException
	{
		if (moKeyStore == null)
		{
			init();
		}
		return moKeyStore;
	}

	private String getPreference(String fsKey)
	{
		return (moPreferences == null) ? null : (String) moPreferences.getPreference(msSecurityRealm, fsKey, false);
	}
}
