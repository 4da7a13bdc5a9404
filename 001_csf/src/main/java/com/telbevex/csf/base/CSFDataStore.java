package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIDataStore;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class CSFDataStore
	extends CSFBaseServices
	implements CSFIDataStore
{
	// the in-memory data store
	private HashMap moPasswords = new HashMap();
	
	// the URL of the data store
	private String msURL = null;
	
	// the lock state of the data store
	private boolean mboolDataStoreLocked = false;
	
	// the public key used to encrypt the data
	private PublicKey moPublicKey = null;
	
	// should we create a new data store or load an existing one
	private boolean mboolCreate = false;
	
	// constructor
	public CSFDataStore(String fsSecurityRealm)
	{
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}
	
	// get the object behind the engine
	public Object getEngine()
	{
		return this;
	}	
	
	// initialize the data store
	public void init()
		throws CSFDataStoreException
	{
		msURL = getBaseManager().getPreferences().getDataStoreURL(getSecurityRealm());
		setState(2);
	}
	
	// create a new data store
	public void create(String fsURL)
		throws CSFDataStoreException
	{
		assertState(2, "datastore");
		
		msURL = fsURL;
		mboolCreate = true;
		moPasswords.clear();

		// load the data store
		loadDataStore(fsURL);

		setState(16);
	}

	// load an existing datastore
	public void load(String fsURL)
		throws CSFDataStoreException
	{
		assertState(2, "datastore");
		
		msURL = fsURL;
		mboolCreate = false;
		moPasswords.clear();

		// load the data store
		loadDataStore(msURL);
		
		setState(16);
	}
	
	// reload the data store from the current URL
	public void load()
		throws CSFDataStoreException
	{
		load(msURL);
	}
	
	// get the value of an existing data element
	public String getData(String fsKey)
		throws CSFDataStoreException
	{
		assertState(16, "datastore");
		
		// decrypt and return the data; null for a key not in the store
		CSFISecureData loSData = (CSFISecureData)moPasswords.get(fsKey);
		return (loSData == null) ? null : new String(loSData.getData());
	}
	
	// add or replace a data element
	public void setData(String fsKey, String fsData)
		throws CSFDataStoreException
	{
		assertState(16, "datastore");
		
		try
		{
			// lock the datastore if it is not locked
			if (!mboolDataStoreLocked)
				lockDataStore();

			// create an empty SecureData object
			CSFISecureData loSData = getBaseManager().getCSFManager().getSecureData();

			// initialize it
			loSData.init();

			// add the data to the object
			loSData.doFinal(fsData);

			// add the new entry to the register           	
			moPasswords.put(fsKey, loSData);
		}
		catch (CSFException loException)
		{
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_SET_DATA"));
		}
	}
	
	// save/flush the data store from memory
	public void save()
		throws CSFDataStoreException
	{
		assertState(16, "datastore");
		
		save(msURL);
	}
	
	/* ============ The following methods are private and NOT synchronized ============ */
	
	// load the data store from file; in create mode a missing file is accepted
	private void loadDataStore(String fsURL)
		throws CSFDataStoreException
	{
		CSFIKeyStore loKeyStore = null;
		PrivateKey loPrivateKey = null;
		String lsPath = null;
		InputStream loInputStream = null;
		Properties loEncryptedProperties = new Properties();
		CSFIEncoder loEncoder = null;
		CSFIAsymCipher loACipher = null;

		// load the keystore
		try
		{
			// get the keystore
			loKeyStore = getBaseManager().getCSFManager().getKeyStore(
			getBaseManager().getPreferences().getDataStoreKeyStoreRealm(getSecurityRealm()));

			// initialize and load the keystore
			loKeyStore.init();
			loKeyStore.load(getBaseManager().getPreferences().getDataStoreKeyStorePassword(getSecurityRealm()));

			// get the private key
			loPrivateKey = (PrivateKey)loKeyStore.getKey(
				getBaseManager().getPreferences().getDataStoreKeyStoreAlias(getSecurityRealm()),
				getBaseManager().getPreferences().getDataStoreKeyStoreAliasPassword(getSecurityRealm()));

			// get the public key
			moPublicKey = loKeyStore.getPublicKey(getBaseManager().getPreferences().getDataStoreKeyStoreAlias(getSecurityRealm()));
		}
		catch (CSFGlobalException loException)
		{
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOAD_KEYSTORE"), loException);
		}
	
		// grab the path from the URL
		lsPath = CSFUtil.getPath(msURL);
		if (lsPath == null)
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_BAD_URL", msURL));

		// load the encrypted properties file
		try
		{
			File loDataFile = new File(lsPath);
			if (!loDataFile.exists())
			{
				// only throw the exception when the create mode is false
				// (must load an existing datastore)
				if (!mboolCreate)
					throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_NOT_FOUND", msURL));
				
				return;
			}
			else
			{
				// if the datastore does exist and the mode is set to create a new datastore
				// throw the already exists exception
				if (mboolCreate)
					throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_ALREADY_EXISTS", msURL));
			}

			// create an input stream
			loInputStream = new FileInputStream(loDataFile);	
		}
		catch (IOException loException)
		{
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOAD_DATA"), loException);
		}

		if (loInputStream == null)
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_NULL_INPUT_STREAM", lsPath));

		try
		{
			try
			{
				// load the properties file
				loEncryptedProperties.load(loInputStream);
			}
			finally
			{
				// close the input stream
				loInputStream.close();
			}
		}
		catch (IOException loException)
		{
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOAD_DATA"), loException);
		}
		
		// decrypt the properties
		try
		{
			// get the required objects 
			loEncoder = getBaseManager().getCSFManager().getEncoder();
			loACipher = getBaseManager().getCSFManager().getAsymCipher();

			// initialize the asymmetric cipher
			loACipher.init();
	
			// get the iterator over the property keys
			Iterator loIterator = loEncryptedProperties.keySet().iterator();
			String lsKey = null;
	
			// add the entries to the password table
			while (loIterator.hasNext())
			{
				// get the key
				lsKey = (String)loIterator.next();
	
				// set the cipher to decrypt with the private key
				loACipher.decrypt(loPrivateKey);
	
				// decrypt the data
				loACipher.doFinal(loEncoder.decode(loEncryptedProperties.getProperty(lsKey)));
	
				// create an empty SecureData object
				CSFISecureData loSData = getBaseManager().getCSFManager().getSecureData();
	
				// initialize it
				loSData.init();
	
				// add the data to the object
				loSData.doFinal(loACipher.getCipherText());
	
				// add the new entry to the register           	
				moPasswords.put(lsKey, loSData);
			}
		}
		catch (CSFException loException)
		{
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOAD_DATA"), loException);
		}
	}
	
	private void lockDataStore()
		throws CSFDataStoreException
	{
		String lsPath = CSFUtil.getPath(msURL);
		if (lsPath != null)
		{
			try
			{
				if (!CSFUtil.lockFile(lsPath))
					throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOCK", msURL));
				else
				{
					// reload the datastore; release the lock if that fails
					try
					{
						loadDataStore(msURL);
					}
					catch (CSFDataStoreException loException)
					{
						CSFUtil.unlockFile(lsPath);
						throw loException;
					}
					// set the flag
					mboolDataStoreLocked = true;
				}
			}
			catch (CSFGlobalException loException)
			{
				throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_LOCK", msURL), loException);
			}
		}
		else
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_BAD_URL", msURL));
	}	
	
	private void unlockDataStore()
		throws CSFDataStoreException
	{
		String lsPath = CSFUtil.getPath(msURL);
		if (lsPath != null)
		{
			if (CSFUtil.unlockFile(lsPath))
				mboolDataStoreLocked = false;
			else
				throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_UNLOCK", msURL));
		}
		else
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_BAD_URL", msURL));		
	}	
	
	// save/flush the data store to file
	private void save(String fsURL)
		throws CSFDataStoreException
	{
		Properties loEncryptedProperties = new Properties();
		CSFIEncoder loEncoder = null;
		CSFIAsymCipher loACipher = null;

		// grab the path from the URL
		String lsPath = CSFUtil.getPath(fsURL);
		if (lsPath != null)
		{
			FileOutputStream loDataStoreOutputStream = null;
		
			try
			{
				// lock the datastore if it is not locked
				if (!mboolDataStoreLocked)
					lockDataStore();

				
				// create an output stream
				loDataStoreOutputStream = new FileOutputStream(new File(lsPath));

				// get the required objects
				loEncoder = getBaseManager().getCSFManager().getEncoder();
				loACipher = getBaseManager().getCSFManager().getAsymCipher();
	
				// initialize the asymmetric cipher
				loACipher.init();
	
				// get the iterator over the stored keys
				Iterator loIterator = moPasswords.keySet().iterator();
				String lsKey = null;
	
				// add the entries to the encrypted properties
				while (loIterator.hasNext())
				{
					// get the key
					lsKey =(String)loIterator.next();
	
					// set the cipher to encrypt with the public key
					loACipher.encrypt(moPublicKey);
	
					// encrypt the password
					loACipher.doFinal(getData(lsKey));
	
					// add the encrypted password
					loEncryptedProperties.put(lsKey, loEncoder.encode(loACipher.getCipherText()));		
				}
	
				// write out the properties
				loEncryptedProperties.store(loDataStoreOutputStream, null);
	
				// close the stream
				loDataStoreOutputStream.close();
			
				// the file exists now, a later reload must load it
				mboolCreate = false;

				// unlock the file
				unlockDataStore();
			}
			catch (IOException loException)
			{
				throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_IO_ERROR"));
			}
			catch (CSFException loException)
			{
				throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_CANNOT_SAVE_DATA"), loException);
			}
			finally
			{
				// on an error, close the stream and release the lock
				try
				{
					if (loDataStoreOutputStream != null)
						loDataStoreOutputStream.close();
				}
				catch (IOException loException)
				{
				}
				if (mboolDataStoreLocked && CSFUtil.unlockFile(lsPath))
					mboolDataStoreLocked = false;
			}
		}
		else
			throw new CSFDataStoreException(CSFUtil.formatMessage("ERR_DATASTORE_BAD_URL", fsURL));
	}	
}
