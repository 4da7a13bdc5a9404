package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIMessageAuthCode;
import com.telbevex.csf.common.CSFISymKey;
import com.telbevex.csf.common.CSFUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;

/**
 * <code>CSFMessageAuthCode</code> class is the base implementation of the CSF Message Authentication Code component. This
 * class allows for configuration only using a preferences file. The Message Authentication Code algorithm is specified
 * in the {@link #init()} method.
 * <p>
 * <code>CSFMessageAuthCode</code> uses the javax.crypto.Mac class to compute MACs.
 * 
 */
public class CSFMessageAuthCode extends CSFBaseServices implements CSFIMessageAuthCode {

	private Mac moMessageAuthCode=null;
	private CSFISymKey moKey=null;
	private byte[] moKeyData=null;
	private String msAlgorithm=null;
	private String msProvider=null;

	/**
	 * Creates a <code>CSFMessageAuthCode</code> object within the specified security realm.
	 * @param fsSecurityRealm The security realm in which this message authentication code created.
	 */
	public CSFMessageAuthCode (String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}

	/**
	 * Returns the underlying engine with which the message authentication code is computed.
	 * @return javax.crypto.Mac The Java Cryptography Extensions <code>Mac</code> object.
	 */
	public Object getEngine() {
		return moMessageAuthCode;
	}

	/**
	 * Initializes this CSFMessageAuthCode instance. The algorithm and provider values are retrieved from the preferences. A
	 * new secret key is generated for computing the MAC unless key data was supplied.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	   <p>
       1. If the MAC algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
	   2. If the algorithm is not supported by the specified provider.<br>
	   3. If the MAC key cannot be generated.<br>
	 */
	public void init () throws CSFMessageAuthCodeException 
	{
		try{
			if(msAlgorithm==null)
				msAlgorithm=getBaseManager().getPreferences().getMACAlgorithm(getSecurityRealm());
			if(msProvider==null)
				msProvider=getBaseManager().getPreferences().getMACProvider(getSecurityRealm());
			moMessageAuthCode=Mac.getInstance(msAlgorithm, msProvider);
			//Initialize the Symmetric Key from the BaseManager CSFSymKey object
			moKey=getBaseManager().getCSFManager().getSymKey(getSecurityRealm());
			moKey.init(getBaseManager().getPreferences().getMACKeyAlgorithm(getSecurityRealm()),getBaseManager().getPreferences().getMACKeyProvider(getSecurityRealm()));
			if(moKeyData==null)
				moKey.generate(); //Generate the SymKey
			else
				moKey.load(moKeyData);
			moMessageAuthCode.init((Key)moKey.getEngine());
		} catch (NoSuchAlgorithmException loException) {
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_BAD_ALGORITHM",msAlgorithm));
		} catch (NoSuchProviderException loException) {
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_BAD_PROVIDER", msProvider));
		} catch (IllegalArgumentException loException) {
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_BAD_ARGUMENT"));
		} catch(InvalidKeyException loException){ 
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_INVALID_KEY"));
		} catch(CSFException loException) {
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_ENGINE_INIT_FAILED"),loException);
		}
		setState(2);
	}

	/**
	 * Initializes this CSFMessageAuthCode instance using the algorithm specified. The provider value is retrieved from the
	 * preferences.
	 * @param fsAlgorithm java.lang.String The message authentication code algorithm to be used.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If the MAC algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
		 2. If the algorithm is not supported by the specified provider.<br>
		 3. If the MAC key cannot be generated.<br>
	 */
	public void init (String fsAlgorithm) throws CSFMessageAuthCodeException 
	{
		msAlgorithm=fsAlgorithm;
		init();
	}

	/**
	 * Initializes this CSFMessageAuthCode instance using the algorithm and provider specified.
	 * @param fsAlgorithm java.lang.String The message authentication code algorithm to be used.
	 * @param fsProvider java.lang.String The provider to be used for specified algorithm.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If the MAC algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
		 2. If the algorithm is not supported by the specified provider.<br>
		 3. If the MAC key cannot be generated.<br>
	 */
	public void init (String fsAlgorithm, String fsProvider) throws CSFMessageAuthCodeException 
	{
		msAlgorithm=fsAlgorithm;
		msProvider=fsProvider;
		init();
	}

	/**
	 * Initializes this CSFMessageAuthCode instance using the algorithm, provider, and key data specified.
	 * @param fsAlgorithm java.lang.String The message authentication code algorithm to be used.
	 * @param fsProvider java.lang.String The provider to be used for specified algorithm.
	 * @param foKeyData byte[] The encoded symmetric key that should be used for computing MAC.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If the MAC algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
		 2. If the algorithm is not supported by the specified provider.<br>
		 3. If the MAC key cannot be loaded.<br>
	 */
	public void init (String fsAlgorithm, String fsProvider, byte[] foKeyData) throws CSFMessageAuthCodeException 
	{
		msAlgorithm=fsAlgorithm;
		msProvider=fsProvider;
		moKeyData=foKeyData;
		init();
	}

	/**
	 * Updates the MAC calculation with the bytes specified by the array parameter.
	 * @param foBytes Contains the bytes to be input into the MAC.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If a MAC calculation is attempted before initializing this class.
	 */
	public void update (byte[] foBytes) throws CSFMessageAuthCodeException 
	{
 		assertState(2,"message authentication code");
 		moMessageAuthCode.update(foBytes);
		setState(64);
	}

	/**
	 * Updates the MAC calculation with the string specified.
	 * @param fsString java.lang.String Contains the data to be input into the MAC calculation.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If a MAC calculation is attempted before initializing this class.
	 */
	public void update (String fsString) throws CSFMessageAuthCodeException 
	{
 		update(fsString.getBytes());
	}

	/**
	 * Completes the MAC calculation.
	 * @return byte[] The computed message authentication code.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If a MAC calculation is attempted before initializing this class.<br>
		 2. If the MAC algorithm cannot be used without initialization.<br>
	 */
	public byte[] doFinal () throws CSFMessageAuthCodeException 
	{ 
 		assertState(2,"message authentication code");
 		try {
	 		return moMessageAuthCode.doFinal();
 		} catch(IllegalStateException loException) {
 			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_ENGINE_NOT_INIT"));
 		}
	}

	/**
	 * Completes the MAC calculation with the bytes specified by the array parameter.
	 * @param foBytes byte[] The bytes of data input into the MAC calculation.
	 * @return byte[] The computed message authentication code.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If a MAC calculation is attempted before initializing this class.<br>
		 2. If the MAC algorithm cannot be used without initialization.<br>
	 */
	public byte[] doFinal (byte[] foBytes) throws CSFMessageAuthCodeException 
	{
 		update(foBytes);
 		return doFinal();
	}

	/**
	 * Completes the MAC calculation with the String specified by the String parameter.
	 * @param fsString java.lang.String The String of data input into the MAC calculation.
	 * @return byte[] The computed message authentication code.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If a MAC calculation is attempted before initializing this class.<br>
		 2. If the MAC algorithm cannot be used without initialization.<br>
	 */
	public byte[] doFinal (String fsString) throws CSFMessageAuthCodeException 
	{
 		update(fsString);
 		return doFinal();
	}

	/**
	 * Return the key used for computing the MAC in an encoded byte array.
	 * @return byte[] The key used for computing the MAC in an encoded byte array.
	 * @throws CSFMessageAuthCodeException The exception is thrown in the following cases:
	 * <p>
         1. If the class is not initialized. 2. When the key cannot be retrieved.
	 */
	public byte[] getKeyData () throws CSFMessageAuthCodeException 
	{
		assertState(2,"message authentication code");
		try {
			return moKey.save();
		} catch(CSFException loException) {
			throw new CSFMessageAuthCodeException(CSFUtil.formatMessage("ERR_MAC_CANNOT_RETRIEVE_INFO"),loException);
		}
	}

}
