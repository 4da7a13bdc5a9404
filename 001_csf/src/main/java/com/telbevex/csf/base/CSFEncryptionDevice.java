package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.Key;

/*****************************************************************************
 * Class Description: This is the Encryption Device class. The purpose of this
 * class is to provide a platform and software independent, secure way of
 * providing the mechanism for secure private key storage and retrieval.
 ****************************************************************************/
public class CSFEncryptionDevice extends CSFBaseServices implements CSFIEncryptionDevice
{
	private CSFIKeyStore moKeyStore = null;
	private String msAlias = null;
	private String msPassword = null;

	/**
	 * Constructs a new EncryptionDevice
	 *
	 * @param fsSecurityRealm
	 *            The applications SecurityRealm
	 */
	public CSFEncryptionDevice(String fsSecurityRealm)
	{
		setSecurityRealm(fsSecurityRealm);
		setState(1); // initializing
	}

	/**
	 * Initializes the JCE Encryption Device object.
	 *
	 * <P>You must include the associated JCE service provider jar(s) with in
	 * your application's CLASSPATH.</P>
	 *
	 * @throws CSFEncryptionDeviceException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init() throws CSFEncryptionDeviceException
	{
		try
		{
			if (msAlias == null)
			{
				msAlias = getBaseManager().getPreferences().getEncryptionDeviceKeyStoreAlias(getSecurityRealm());
			}
			if (msPassword == null)
			{
				msPassword = getBaseManager().getPreferences().getEncryptionDeviceKeyStoreAliasPassword(getSecurityRealm());
			}
			if (moKeyStore == null)
			{
				moKeyStore = getBaseManager().getCSFManager().getKeyStore(getBaseManager().getPreferences().getEncryptionDeviceKeyStoreRealm(getSecurityRealm()));
				moKeyStore.init();
				moKeyStore.load(getBaseManager().getPreferences().getEncryptionDeviceKeyStorePassword(getSecurityRealm()));
			}
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFEncryptionDeviceException(CSFUtil.formatMessage("ERR_ENCRYPTION_DEVICE_CANNOT_LOAD_KEYSTORE"), loException);
		}
		setState(2); // active
	}

	/**
	 * Initializes the JCE Encryption Device object.
	 *
	 * @param foKeyStore
	 *            The keystore that the certificates exists in
	 * @param fsAlias
	 *            The alias of the certificate to load
	 * @param fsPassword
	 *            The password of the certificate vault
	 *
	 * @throws CSFEncryptionDeviceException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(CSFIKeyStore foKeyStore, String fsAlias, String fsPassword) throws CSFEncryptionDeviceException
	{
		moKeyStore = foKeyStore;
		if (moKeyStore == null)
		{
			throw new CSFEncryptionDeviceException(CSFUtil.formatMessage("ERR_ENCRYPTION_DEVICE_CANNOT_LOAD_KEYSTORE"));
		}
		msAlias = fsAlias;
		msPassword = fsPassword;
		init();
	}

	/**
	 * Gets the underlying keystore
	 *
	 * @return The keystore used by this device
	 */
	@Override
	public Object getEngine()
	{
		return (moKeyStore);
	}

	/**
	 * @see CSFEncryptionDevice#getDecryptionKey
	 * @param fsAlias
	 *            The alias of the encryption key
	 * @param fsPassword
	 *            The key's password
	 * @return Java.Security.Key
	 * @throws CSFException
	 */
	@Override
	public Key getEncryptionKey(String fsAlias, String fsPassword) throws CSFException
	{
		assertState(2, "encryption device");
		if (fsAlias == null && msAlias != null)
		{	//return the default asymetric public key
			return (getEncryptionKey());
		}
		Key loPublicKey = moKeyStore.getPublicKey(fsAlias);
		if (loPublicKey != null)
		{
			return (loPublicKey);
		}
		return (getDecryptionKey(fsAlias, fsPassword));
	}

	/**
	 * Returns the encryption key for the default alias and password.
	 *
	 * @see CSFEncryptionDevice#getDecryptionKey
	 * @return Java.Security.Key
	 * @throws CSFException
	 */
	@Override
	public Key getEncryptionKey() throws CSFException
	{
		assertState(2, "encryption device");
		return (getEncryptionKey(msAlias, msPassword));
	}

	/**
	 * This method returns the decyption key for the identified alias using the
	 * password.
	 *
	 * @param fsAlias
	 *            The alias of the key to retrieve
	 * @param fsPassword
	 *            The password
	 * @return java.security.Key Returns the decryption key to the caller
	 * @throws CSFException
	 *             Thrown on any errors getting the decryption key
	 */
	@Override
	public Key getDecryptionKey(String fsAlias, String fsPassword) throws CSFException
	{
		assertState(2, "encryption device");
		if (fsAlias == null && msAlias != null)
		{	//return the default asymetric private key
			return (getDecryptionKey());
		}
		return (moKeyStore.getKey(fsAlias, fsPassword));
	}

	/**
	 * This method returns the default decyption key (from preferences) for the
	 * identified alias using the password.
	 *
	 * @return java.security.Key Returns the decryption key to the caller
	 * @throws CSFException
	 *             Thrown on any errors getting the decryption key
	 */
	@Override
	public Key getDecryptionKey() throws CSFException
	{
		assertState(2, "encryption device");
		return (getDecryptionKey(msAlias, msPassword));
	}
}
