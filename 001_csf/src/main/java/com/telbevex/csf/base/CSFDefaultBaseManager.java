/*
 * Builds the CSF service objects through CSFUtil.manufactureObject. Each call passes an
 * implementation class name taken from the preferences, the CSF manager's properties, a default
 * class name, a short description, and the constructor signature and arguments. Every object
 * except the LDAP connection then gets this manager through setBaseManager, so it can reach the
 * other services. Most getters return a new instance on each call. Signing devices, encryption
 * devices, system credential providers and data stores are instead cached per implementation class
 * and realm, behind this object's monitor. Both setCSFManager and setPreferences must run before
 * any getter, because every getter dereferences both fields.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFIAudit;
import com.telbevex.csf.common.CSFIBaseManager;
import com.telbevex.csf.common.CSFIDataStore;
import com.telbevex.csf.common.CSFIDigitalSignature;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFIMessageAuthCode;
import com.telbevex.csf.common.CSFIMessageDigest;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFIPBEKey;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFISymCipher;
import com.telbevex.csf.common.CSFISymKey;
import com.telbevex.csf.common.CSFISystemCredentialProvider;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.util.HashMap;

/**
 * <p><code>CSFDefaultBaseManager</code> is the class that creates the CSF objects.
 * Each object is manufactured from an implementation class name, most of them with a
 * security realm as constructor argument. After such an object is manufactured, the base
 * manager is set into it so that it has a reference to the base manager.</p>
 */
public class CSFDefaultBaseManager implements CSFIBaseManager, CSFConstants
{

	/**
	 * Supplies the properties handed to every manufactureObject call. Until setCSFManager runs it
	 * is null, and every getter fails with a NullPointerException.
	 */
	private CSFManager moCSFManager = null;
	/**
	 * Source of the implementation class name for each kind of object. It is read on every call,
	 * so a change in preferences affects the next object that is built.
	 */
	private CSFIPreferences moPreferences	= null;

	/**
	 * Caches one signing device per key, where the key is the implementation class name followed
	 * directly by the realm. For example, "p.Dev" + "r1" gives "p.Devr1", and a null realm gives
	 * "p.Devnull". It is read and written only from synchronized methods of this object.
	 */
	private HashMap moSigningDeviceInstances = new HashMap();
	/**
	 * Encryption device cache, keyed and guarded in the same way as the signing device cache.
	 */
	private HashMap moEncryptionDeviceInstances = new HashMap();
	/**
	 * System credential provider cache, keyed and guarded in the same way as the signing device
	 * cache.
	 */
	private HashMap moSystemCredentialProviderInstances = new HashMap();
	/**
	 * Data store cache, keyed and guarded in the same way as the signing device cache.
	 */
	private HashMap moDataStoreInstances = new HashMap();

	/**
	 * Returns whatever was last set, which is null before setCSFManager.
	 */
	public CSFManager getCSFManager()
	{
		return moCSFManager;
	}

	/**
	 * Stores the reference without checking it; a null here makes later getters fail when they
	 * read the properties.
	 */
	public void setCSFManager(CSFManager foCSFManager) throws CSFException
	{
		moCSFManager = foCSFManager;
	}

	public CSFIPreferences getPreferences()
	{
		return moPreferences;
	}

	/**
	 * Replaces the preferences used for every later class lookup. Cached device and store
	 * instances stay under their old keys.
	 */
	public void setPreferences(CSFIPreferences foCSFPreferences)
	{
		moPreferences = foCSFPreferences;
	}



	/**
	 * The only factory whose constructor takes three arguments: the object to audit, a functional
	 * area and a realm. The Class array must match that constructor's parameter types exactly, in
	 * order. Like every other non-cached getter, it returns a fresh instance on each call.
	 */
	public CSFIAudit getAudit(Object foObject, String fsFunctionalArea, String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIAudit loAudit = null;

		try
		{
			// The second argument is null here; getPreferencesProvider in
			// CSFDefaultPreferencesManager passes a property name in that slot. The string
			// "com.telbevex.csf.base.CSFAudit" is the class handed in as the default.
			loAudit = (CSFIAudit) CSFUtil.manufactureObject(moPreferences.getAuditClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFAudit", "audit", new Class[] {Object.class, String.class, String.class},
				new Object[] {foObject, fsFunctionalArea, fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			// Any CSFException from construction is wrapped with the message for the key
			// ERR_CANNOT_CREATE_OBJECT. The original exception is kept as the cause.
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		// Runs only after construction succeeded, because a failure has already thrown. A
		// half-built object is therefore never returned.
		loAudit.setBaseManager(this);

		return loAudit;

	}

	/**
	 * Each call builds a new encoder with a one-argument constructor that takes only the realm;
	 * nothing is cached.
	 */
	public CSFIEncoder getEncoder(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIEncoder loEncoder = null;

		try
		{
			loEncoder = (CSFIEncoder) CSFUtil.manufactureObject(moPreferences.getEncoderClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFBase64Encoder", "base64 encoder", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loEncoder.setBaseManager(this);

		return loEncoder;

	}

	/**
	 * Same pattern as getEncoder: a new generator on each call, with no sharing between callers.
	 */
	public CSFIRandomNumberGenerator getRandomNumberGenerator(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIRandomNumberGenerator loRandomNumberGenerator = null;

		try
		{
			loRandomNumberGenerator = (CSFIRandomNumberGenerator) CSFUtil.manufactureObject(moPreferences.getRandomNumberGeneratorClassImpl(),
				null, moCSFManager.getProperties(), "com.telbevex.csf.base.CSFRandomNumberGenerator", "random number generator", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loRandomNumberGenerator.setBaseManager(this);

		return loRandomNumberGenerator;

	}

	/**
	 * Same pattern as getEncoder, with CSFSecureData handed in as the default implementation.
	 */
	public CSFISecureData getSecureData(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFISecureData loSecureData = null;

		try
		{
			loSecureData = (CSFISecureData) CSFUtil.manufactureObject(moPreferences.getSecureDataClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFSecureData", "secure data", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loSecureData.setBaseManager(this);

		return loSecureData;

	}

	/**
	 * Key and cipher getters, from here to getSymCipher, follow one pattern. They return a new
	 * instance per call, so two calls with the same realm yield separate objects.
	 */
	public CSFIPBEKey getPBEKey(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIPBEKey loPBEKey = null;

		try
		{
			loPBEKey = (CSFIPBEKey) CSFUtil.manufactureObject(moPreferences.getPBEKeyClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFPBEKey", "pbe key", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loPBEKey.setBaseManager(this);

		return loPBEKey;

	}

	public CSFIAsymKey getAsymKey(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIAsymKey loAsymKey = null;

		try
		{
			loAsymKey = (CSFIAsymKey) CSFUtil.manufactureObject(moPreferences.getAsymKeyClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFAsymKey", "asymmetric key", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loAsymKey.setBaseManager(this);

		return loAsymKey;

	}

	public CSFISymKey getSymKey(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFISymKey loSymKey = null;

		try
		{
			loSymKey = (CSFISymKey) CSFUtil.manufactureObject(moPreferences.getSymKeyClassImpl(), null, moCSFManager.getProperties(),
				"com.telbevex.csf.base.CSFSymKey", "symmetric key", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loSymKey.setBaseManager(this);

		return loSymKey;

	}

	/**
	 * PBE cipher instances are not cached and carry no state shared through this manager.
	 */
	public CSFIPBECipher getPBECipher(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIPBECipher loPBECipher = null;

		try
		{
			loPBECipher = (CSFIPBECipher) CSFUtil.manufactureObject(moPreferences.getPBECipherClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFPBECipher", "pbe cipher", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loPBECipher.setBaseManager(this);

		return loPBECipher;

	}

	public CSFIAsymCipher getAsymCipher(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIAsymCipher loAsymCipher = null;

		try
		{
			loAsymCipher = (CSFIAsymCipher) CSFUtil.manufactureObject(moPreferences.getAsymCipherClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFAsymCipher", "asymmetric cipher", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loAsymCipher.setBaseManager(this);

		return loAsymCipher;

	}

	public CSFISymCipher getSymCipher(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFISymCipher loSymCipher = null;

		try
		{
			loSymCipher = (CSFISymCipher) CSFUtil.manufactureObject(moPreferences.getSymCipherClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFSymCipher", "symmetric cipher", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loSymCipher.setBaseManager(this);

		return loSymCipher;

	}

	/**
	 * Digest and MAC getters, to getMessageAuthCode, build a new object per call with the realm as
	 * the only constructor argument.
	 */
	public CSFIMessageDigest getMessageDigest(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIMessageDigest loMessageDigest = null;

		try
		{
			loMessageDigest = (CSFIMessageDigest) CSFUtil.manufactureObject(moPreferences.getMessageDigestClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFMessageDigest", "message digest", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loMessageDigest.setBaseManager(this);

		return loMessageDigest;

	}

	public CSFIMessageAuthCode getMessageAuthCode(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIMessageAuthCode loMessageAuthCode = null;

		try
		{
			loMessageAuthCode = (CSFIMessageAuthCode) CSFUtil.manufactureObject(moPreferences.getMessageAuthCodeClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFMessageAuthCode", "message authentication code", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loMessageAuthCode.setBaseManager(this);

		return loMessageAuthCode;

	}

	/**
	 * Builds LDAP services per realm. This is separate from getLDAPConnection, which takes no
	 * realm.
	 */
	public CSFILDAPServices getLDAPServices(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFILDAPServices loLDAPServices = null;

		try
		{
			loLDAPServices = (CSFILDAPServices) CSFUtil.manufactureObject(moPreferences.getLDAPServicesClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFLDAPServices", "ldap services", new Class[] {String.class},
				new Object[] {fsSecurityRealm});
		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loLDAPServices.setBaseManager(this);

		return loLDAPServices;

	}

	/**
	 * Differs from every other getter. The null signature and argument arrays mean no realm is
	 * passed to the constructor, and the result never receives this manager.
	 */
	public CSFILDAPConnection getLDAPConnection() throws CSFBaseManagerException
	{
		/* For this case, we do NOT pass in the security realm as an argument to the constructor
		   and therefore do not call setBaseManager().
		*/

		CSFILDAPConnection loLDAPConnection = null;

		try
		{
			loLDAPConnection = (CSFILDAPConnection) CSFUtil.manufactureObject(moPreferences.getLDAPConnectionClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFLDAPConnection", "ldap connection", null, null);
		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}

		// The caller gets a new connection on each call; this manager keeps no reference to it.
		return loLDAPConnection;

	}


	/**
	 * Key stores are built fresh per call, unlike data stores, which are cached.
	 */
	public CSFIKeyStore getKeyStore(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIKeyStore loKeyStore = null;

		try
		{
			loKeyStore = (CSFIKeyStore) CSFUtil.manufactureObject(moPreferences.getKeyStoreClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFKeyStore", "keystore", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loKeyStore.setBaseManager(this);

		return loKeyStore;
	}


	/**
	 * Same per-call pattern, with CSFDigitalSignature handed in as the default.
	 */
	public CSFIDigitalSignature getDigitalSignature(String fsSecurityRealm) throws CSFBaseManagerException
	{
		CSFIDigitalSignature loDigitalSignature = null;

		try
		{
			loDigitalSignature = (CSFIDigitalSignature) CSFUtil.manufactureObject(moPreferences.getDigitalSignatureClassImpl(), null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFDigitalSignature", "digital signature", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
		loDigitalSignature.setBaseManager(this);

		return loDigitalSignature;
	}



	/**
	 * Reads the class name from the preferences at call time and passes it to the cached overload.
	 * Changing the configured class therefore produces and caches a second instance rather than
	 * replacing the first.
	 */
	public CSFISigningDevice getSigningDevice(String fsSecurityRealm) throws CSFBaseManagerException
	{
		// Reference the getSigningDevice method which will first check in the HashMap and see if an
		// instance of the SigningDevice exists.
		return getSigningDevice(moPreferences.getSigningDeviceClassImpl(), fsSecurityRealm);
	}

	public CSFIEncryptionDevice getEncryptionDevice(String fsSecurityRealm) throws CSFBaseManagerException
	{
		// Reference the getEncryptionDevice method which will first check in the HashMap and see if an
		// instance of the EncryptionDevice exists.
		return getEncryptionDevice(moPreferences.getEncryptionDeviceClassImpl(), fsSecurityRealm);
	}

	/**
	 * The same delegation pattern as getSigningDevice, applied to system credential providers.
	 */
	public CSFISystemCredentialProvider getSystemCredentialProvider(String fsSecurityRealm)
		throws CSFBaseManagerException
	{
		// Reference the getSystemCredentialProvider method which will first check in the HashMap and see if an
		// instance of the SystemCredentialProvider exists.
		return getSystemCredentialProvider(moPreferences.getSystemCredentialProviderClassImpl(), fsSecurityRealm);
	}

	public CSFIDataStore getDataStore(String fsSecurityRealm) throws CSFBaseManagerException
	{
		// Reference the getDataStore method which will first check in the HashMap and see if an
		// instance of the DataStore exists.
		return getDataStore(moPreferences.getDataStoreClassImpl(), fsSecurityRealm);
	}

	/**
	 * Synchronized on this object, so the lookup, creation and insert form one step. Two threads
	 * asking for the same class and realm get the same instance.
	 */
	private synchronized CSFISigningDevice getSigningDevice(String fsSigningDeviceImplClass, String fsSecurityRealm)
		throws CSFBaseManagerException
	{
		// The key must be built exactly as in the insert below, or the lookup would never hit.
		CSFISigningDevice loSigningDevice = (CSFISigningDevice) moSigningDeviceInstances.get(fsSigningDeviceImplClass + fsSecurityRealm);

		if (loSigningDevice != null)
		{
			// A cached hit returns without calling setBaseManager again. The object keeps the
			// manager it was given when first built.
			return loSigningDevice;
		}

		try
		{
			loSigningDevice = (CSFISigningDevice) CSFUtil.manufactureObject(fsSigningDeviceImplClass, null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFSigningDevice", "signing device", new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			// When construction fails, nothing is stored, so the next call with the same key tries
			// again.
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}

		// The base manager is set before caching, so any instance found in the cache already has
		// it.
		loSigningDevice.setBaseManager(this);

		// Now, add to the list of SigningDevice instances.
		addSigningDeviceInstance(fsSigningDeviceImplClass + fsSecurityRealm, loSigningDevice);

		return loSigningDevice;
	}

	/**
	 * Same lock-guarded lookup-or-create as getSigningDevice, with encryption devices cached in
	 * their own map.
	 */
	private synchronized CSFIEncryptionDevice getEncryptionDevice(String fsEncryptionDeviceImplClass,
		String fsSecurityRealm)
		throws CSFBaseManagerException
	{
		// Looks up the concatenation of class name and realm, the same key later used by
		// addEncryptionDeviceInstance.
		CSFIEncryptionDevice loEncryptionDevice =
			(CSFIEncryptionDevice) moEncryptionDeviceInstances.get(fsEncryptionDeviceImplClass + fsSecurityRealm);

		if (loEncryptionDevice != null)
		{
			return loEncryptionDevice;
		}

		try
		{
			loEncryptionDevice = (CSFIEncryptionDevice) CSFUtil.manufactureObject(fsEncryptionDeviceImplClass, null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFEncryptionDevice", "encryption device",
				new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			// A failed build leaves the cache unchanged, so later calls retry.
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}

		loEncryptionDevice.setBaseManager(this);

		// Now, add to the list of EncryptionDevice instances.
		addEncryptionDeviceInstance(fsEncryptionDeviceImplClass + fsSecurityRealm, loEncryptionDevice);

		return loEncryptionDevice;
	}

	/**
	 * Same cached pattern as the other devices, using the credential provider map.
	 */
	private synchronized CSFISystemCredentialProvider getSystemCredentialProvider(String fsSystemCredentialProviderImplClass,
		String fsSecurityRealm)
		throws CSFBaseManagerException
	{
		CSFISystemCredentialProvider loSystemCredentialProvider =
			(CSFISystemCredentialProvider) moSystemCredentialProviderInstances.get(fsSystemCredentialProviderImplClass + fsSecurityRealm);

		if (loSystemCredentialProvider != null)
		{
			return loSystemCredentialProvider;
		}

		try
		{
			loSystemCredentialProvider = (CSFISystemCredentialProvider) CSFUtil.manufactureObject(fsSystemCredentialProviderImplClass, null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFSystemCredentialProvider", "system credential provider",
				new Class[] {String.class},
				new Object[] {fsSecurityRealm});
		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}

		// Set before caching, for the same reason as with signing devices.
		loSystemCredentialProvider.setBaseManager(this);

		// Now, add to the list of SystemCredentialProvider instances.
		addSystemCredentialProviderInstance(fsSystemCredentialProviderImplClass + fsSecurityRealm, loSystemCredentialProvider);

		return loSystemCredentialProvider;
	}

	/**
	 * Same cached pattern, keyed by data store class plus realm.
	 */
	private synchronized CSFIDataStore getDataStore(String fsDataStoreImplClass, String fsSecurityRealm)
		throws CSFBaseManagerException
	{
		CSFIDataStore loDataStore =
			(CSFIDataStore) moDataStoreInstances.get(fsDataStoreImplClass + fsSecurityRealm);

		if (loDataStore != null)
		{
			// A data store is shared by every caller using the same configured class and realm.
			return loDataStore;
		}

		try
		{
			loDataStore = (CSFIDataStore) CSFUtil.manufactureObject(fsDataStoreImplClass, null,
				moCSFManager.getProperties(), "com.telbevex.csf.base.CSFDataStore", "datastore",
				new Class[] {String.class},
				new Object[] {fsSecurityRealm});

		}
		catch (CSFException loException)
		{
			throw new CSFBaseManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}

		// Set before caching, for the same reason as with signing devices.
		loDataStore.setBaseManager(this);

		// Now, add to the list of DataStore instances.
		addDataStoreInstance(fsDataStoreImplClass + fsSecurityRealm, loDataStore);

		return loDataStore;
	}

	/**
	 * Called only from the synchronized getter, which already holds this monitor. Java monitors
	 * are reentrant, so the nested lock does not block, and put replaces any entry stored under
	 * the same key.
	 */
	private synchronized void addSigningDeviceInstance(String fsSigningDeviceKey,
		CSFISigningDevice foSigningDevice)
	{
		moSigningDeviceInstances.put(fsSigningDeviceKey, foSigningDevice);
	}

	/**
	 * Same insert helper as for signing devices, here for encryption devices.
	 */
	private synchronized void addEncryptionDeviceInstance(String fsEncryptionDeviceKey,
		CSFIEncryptionDevice foEncryptionDevice)
	{
		moEncryptionDeviceInstances.put(fsEncryptionDeviceKey, foEncryptionDevice);
	}

	/**
	 * Insert helper for system credential providers; it holds the same lock as the getter that
	 * calls it.
	 */
	private synchronized void addSystemCredentialProviderInstance(String fsSystemCredentialProviderKey,
		CSFISystemCredentialProvider foSystemCredentialProvider)
	{
		moSystemCredentialProviderInstances.put(fsSystemCredentialProviderKey, foSystemCredentialProvider);
	}

	/**
	 * Insert helper for data stores; put overwrites an existing entry with an equal key.
	 */
	private synchronized void addDataStoreInstance(String fsDataStoreKey,
		CSFIDataStore foDataStore)
	{
		moDataStoreInstances.put(fsDataStoreKey, foDataStore);
	}


}
