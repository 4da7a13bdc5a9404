package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Provides asymmetric encryption and decryption operations.
 * 
 *
 */


public class CSFAsymCipher extends CSFBaseServices implements CSFIAsymCipher {
	
	private String msTransformation = null;
	private String msProvider = null;
	private Cipher moCipher = null;
	private CSFIAsymKey moKey = null;
	private CSFIRandomNumberGenerator moRandomNumberGenerator = null;
	private byte[] moCipherText;
	
	/**
	* Constructs a CSFAsymCipher with the specified security realm.
	* 
	* 
	* 
	* @param fsSecurityRealm the name of the security realm
	*/
	public CSFAsymCipher(String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}
	
	/**
	* Gets the engine currently being used.
	* 
	* @return an object which is the engine currently used.
	*/
	public Object getEngine() {
		return moCipher;
	}
	
	/**
	* Initializes the asymmetric encryption engine for the current controller.
	* The transformation and provider are taken from the preferences of the security realm
	* unless already set.<p>
	* 
	* The random number generator is used for seeding the transformation engine.
	* 
	* @exception throws CSFCipherException on errors encountered
	*/
	public void init() throws CSFCipherException {
		if (msTransformation == null)
			msTransformation = getBaseManager().getPreferences().getASymCipherTransformation(getSecurityRealm()); 
		
		if (msProvider == null)
			msProvider = getBaseManager().getPreferences().getASymCipherProvider(getSecurityRealm());
		
		try {
			moCipher = Cipher.getInstance(msTransformation, msProvider);
		} catch (NoSuchAlgorithmException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_BAD_ALGORITHM",msTransformation));
		} catch (NoSuchProviderException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_BAD_PROVIDER",msProvider));
		} catch (NoSuchPaddingException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_BAD_PADDING"));
		}
		
		try {
			//use the random number generator to seed the encryption engine
			moRandomNumberGenerator = getBaseManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
			moRandomNumberGenerator.init();
		} catch (CSFException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_ENGINE_SETUP_ERROR"), loException);
		}
		
		setState(2);
	}
/**
	* Initializes the asymmetric encryption engine for the current controller with the 
	* specified transformation.<p>
	* 
	* The random number generator is then used for seeding the transformation engine.
	* 
	* @param fsTransformation the transformation to be used during the encryption cycle.
	* @exception throws CSFCipherException on errors encountered
	*/
	public void init(String fsTransformation) throws CSFCipherException {
		msTransformation = fsTransformation;
		init();
	}
	
	/**
	* Initializes the asymmetric encryption engine with a specified transformation.<p>
	* 
	* @param fsTransformation the transformation to be used during the encryption cycle.
	* @param fsProvider the encryption provider
	* @exception throws CSFCipherException on errors encountered
	*/
	public void init(String fsTransformation, String fsProvider) throws CSFCipherException {
		msTransformation = fsTransformation;
		msProvider = fsProvider;
		init();
	}
	
	/**
	* Performs encryption with the public key of the current key pair, generating
	* a new key pair if none is set.
	*
	* @exception throws CSFCipherException on errors encountered
	*/
	public void encrypt() throws CSFCipherException {
		
		assertState(2,"asymmetric cipher");
		
		try {
			if (moKey == null) {
				moKey = getBaseManager().getCSFManager().getAsymKey(getSecurityRealm());
				moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
				moKey.generate();
			}
		} catch (CSFException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_ENGINE_SETUP_ERROR"), loException);
		}
		
		//initialize the cipher engine 
		try {
			moCipher.init(Cipher.ENCRYPT_MODE, ((KeyPair)moKey.getEngine()).getPublic(), (SecureRandom)moRandomNumberGenerator.getEngine());
		} catch (InvalidKeyException loException) {
			throw new CSFCipherException(CSFUtil.formatMessage("ERR_CIPHER_INVALID_KEY"));
		}
		
		moCipherText = null;
		setState(32);
		
	}

	/**
	* Performs encryption using the key passed in.
	*
	* @param foKeyData a byte array containing the encryption key
	*/
	public void encrypt(byte[] foKeyData) throws CSFCipherException {
		constructKey(foKeyData);
		encrypt();
	}

	/**
	* Performs encryption using the key passed in.
	*
	* @param foKey the encryption key
	*/
	public void encrypt (Key foKey) throws CSFCipherException {
		constructKey(foKey);
		encrypt();
	}
	
	/**
	* Performs decryption with the private key of the current key pair.
	*/
	public void decrypt() throws CSFCipherException {
		
		assertState(2,"asymmetric cipher");
		
		if (moKey == null)
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_NO_KEY_PROVIDED"));
		
		//initialize the cipher engine 
		try {
			moCipher.init(Cipher.DECRYPT_MODE, ((KeyPair)moKey.getEngine()).getPrivate(), (SecureRandom)moRandomNumberGenerator.getEngine());
		} catch (InvalidKeyException loException) {
			throw new CSFCipherException(CSFUtil.formatMessage("ERR_CIPHER_INVALID_KEY"));
		}
		
		moCipherText = null;
		setState(32);
		
	}

	/**
	* Performs decryption using the key passed in.
	*
	* @param foKeyData a byte array containing the encryption key
	*/
	public void decrypt(byte[] foKeyData) throws CSFCipherException {
		constructKey(foKeyData);
		decrypt();
		moCipherText = null;
	}

	/**
	* Performs decryption using the key passed in.
	*
	* @param foKey the encryption key
	*/
	public void decrypt (Key foKey) throws CSFCipherException {
		constructKey(foKey);
		decrypt();
		moCipherText = null;
	}
	
	/**
	* Performs decryption or encryption using the specified clear text. The state of the engine
	* determines which operation to perform.
	*
	* @param foBytes the clear text to encrypt or decrypt
	* @exception throws CSFCipherException on errors encountered
	*/
	public void update(byte[] foBytes) throws CSFCipherException {
		assertState(32,"asymmetric cipher");
		collectCipherText(moCipher.update(foBytes));
		setState(64);
		
	}
	
	/**
	* Performs decryption or encryption using the specified clear text. The state of the engine
	* determines which operation to perform.<p>
	* 
	* Converts the input clear text using default platform encoding, if need be.
	*
	* @param fsString the clear text to encrypt or decrypt
	* @exception throws CSFCipherException on errors encountered
	*/
	public void update(String fsString) throws CSFCipherException {
		update(fsString.getBytes());
	}

	/**
	* Performs the final decryption, encryption step.<p>
	*
	* @exception throws CSFCipherException on errors encountered
	*/
	public void doFinal() throws CSFCipherException {
		assertState(32,"asymmetric cipher");
		
		try {
			collectCipherText(moCipher.doFinal());
		} catch (IllegalStateException loException) {
			throw new CSFCipherException(CSFUtil.formatMessage("ERR_CIPHER_ILLEGAL_STATE"));
		} catch (IllegalBlockSizeException loException) {
			throw new CSFCipherException(CSFUtil.formatMessage("ERR_CIPHER_ILLEGAL_BSIZE"));
		} catch (BadPaddingException loException) {
			throw new CSFCipherException(CSFUtil.formatMessage("ERR_CIPHER_BAD_PADDING"));
		}
		setState(4);
	}
	
	/**
	* Performs the final decryption, encryption step.<p>
	* 
	* Specfies the clear text that needs to be encrypted or decrypted. An update()
	* doFinal() sequence is performed by this method.
	*/
	public void doFinal(byte[] foBytes) throws CSFCipherException {
		update(foBytes);
		doFinal();
	}

	/**
	* Performs the final decryption, encryption step.<p>
	* 
	* Specfies the clear text that needs to be encrypted or decrypted. An update()
	* doFinal() sequence is performed by this method.
	*/
	public void doFinal(String fsString) throws CSFCipherException {
		update(fsString);
		doFinal();
	}
	
	/**
	* Gets the cipher text from the encryption process.<p>
	*
	* @return a block of cipher text
	*/
	public byte[] getCipherText() throws CSFCipherException {
		assertState(4,"asymmetric cipher");
		return moCipherText;
	}
	
	/**
	* Gets the key data. Only after the engine was set up for encryption or decryption
	* can it return the key in use.
	*
	* @return the key used during the encryption process.
	* @exception thrown when unable to retrieve the key data
	*/

	public byte[] getKeyData() throws CSFPBECipherException {
		assertState(32,"asymmetric cipher");
		
		try {
			return moKey.save();
		} catch (CSFException loException) {
			throw new CSFPBECipherException(CSFUtil.formatMessage("ERR_PBE_CANNOT_RETRIEVE_INFO"),loException);
		}
	}
	
	/**
	* Appends a block of cipher text to the cipher text collected so far.
	* 
	* @param foBlock the block of cipher text to be added to the collection
	* 
	* @exception throws CSFCipherException on errors encountered
	*/
	private void collectCipherText(byte[] foBlock) throws CSFCipherException {
		
		if (foBlock == null)
			return;
		
		if (moCipherText == null) {
			moCipherText = foBlock;
		} else {
			byte[] loTemp = new byte[moCipherText.length + foBlock.length];
			
			System.arraycopy(moCipherText,0,loTemp,0,moCipherText.length);
			System.arraycopy(foBlock,0,loTemp,moCipherText.length,foBlock.length);
			
			moCipherText = loTemp;
		}

		
	}

	/**
	* Constructs a key based on the algorithm and key data.
	* 
	* @param foKeyData a byte array containing the key data
	* @exception throws CSFCipherException on errors encountered
	*/
	private void constructKey(byte[] foKeyData) throws CSFCipherException {

		try {
			moKey = getBaseManager().getCSFManager().getAsymKey(getSecurityRealm());
			moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
			moKey.load(foKeyData);
		} catch (CSFException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_ENGINE_SETUP_ERROR"), loException);
		}
		
	}
	
	private void constructKey(Key foKey) throws CSFCipherException {

		try {
			moKey = getBaseManager().getCSFManager().getAsymKey(getSecurityRealm());
			moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
			moKey.load(foKey);
		} catch (CSFException loException) {
			throw new CSFCipherException (CSFUtil.formatMessage("ERR_CIPHER_ENGINE_SETUP_ERROR"), loException);
		}
		
	}
	
}
