package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFIMessageDigest;
import com.telbevex.csf.common.CSFUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * <code>CSFMessageDigest</code> class is the base implementation of the Crypto Service Framework Message Digest component.
 * This class allows for configuration only using a preferences file. The digest algorithm is specified in the
 * {@link #init()} method.
 * <p>
 * The <code>CSFMessageDigest</code> uses the java.security.MessageDigest class to compute digests.
 */
public class CSFMessageDigest extends CSFBaseServices implements CSFIMessageDigest {

	private MessageDigest moMessageDigest=null;
	private String msAlgorithm=null;
	private String msProvider=null;
	private static Object moLockObject=new Object();

	/**
	 * Creates a <code>CSFMessageDigest</code> object within the specified security realm.
	 * @param fsSecurityRealm The security realm within which the CSFMessageDigest is created.
	 */
	public CSFMessageDigest (String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}

	public Object getEngine() {
		return moMessageDigest;
	}

	/**
	 * Initializes this CSFMessageDigest instance. The algorithm and provider values are retrieved from the preferences.
	 * @throws CSFMessageDigestException The exception is thrown in the following cases:
	   <p>
       1. If the Message Digest algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
	   2. If the algorithm is not supported by the specified provider.<br>
	 */
	public void init () throws CSFMessageDigestException 
	{
		try{
			if(msAlgorithm==null)
				msAlgorithm=getBaseManager().getPreferences().getMDAlgorithm(getSecurityRealm());
			if(msProvider==null)
				msProvider=getBaseManager().getPreferences().getMDProvider(getSecurityRealm());
			
			synchronized(moLockObject){
				moMessageDigest=MessageDigest.getInstance(msAlgorithm, msProvider);
			}
		} catch (NoSuchAlgorithmException loException) {
			throw new CSFMessageDigestException(CSFUtil.formatMessage("ERR_MD_BAD_ALGORITHM",msAlgorithm));
		} catch (NoSuchProviderException loException) {
			throw new CSFMessageDigestException(CSFUtil.formatMessage("ERR_MD_BAD_PROVIDER", msProvider));
		} catch (IllegalArgumentException loException) {
			throw new CSFMessageDigestException(CSFUtil.formatMessage("ERR_MD_BAD_ARGUMENT"));
		}
		setState(2);
	}

	/**
	 * Initializes this CSFMessageDigest instance using the algorithm specified. The provider value is retrieved from the
	 * preferences.
	 * @param fsAlgorithm java.lang.String The message digest algorithm to be used.
	 * @throws CSFMessageDigestException The exception is thrown in the following cases:
	   <p>
       1. If the Message Digest algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
	   2. If the algorithm is not supported by the specified provider.<br>
	 */
	public void init (String fsAlgorithm) throws CSFMessageDigestException 
	{
		msAlgorithm=fsAlgorithm;
		init();
	}

	/**
	 * Initializes this CSFMessageDigest instance using the algorithm and provider specified.
	 * @param fsAlgorithm java.lang.String The message digest algorithm to be used.
	 * @param fsProvider java.lang.String The provider to be used for specified algorithm.
	 * @throws CSFMessageDigestException The exception is thrown in the following cases:
	   <p>
       1. If the Message Digest algorithm is not specified during initialization and cannot be retrieved from the preferences.<br>
	   2. If the algorithm is not supported by the specified provider.<br>
	 */
	public void init (String fsAlgorithm, String fsProvider) throws CSFMessageDigestException 
	{
		msAlgorithm=fsAlgorithm;
		msProvider=fsProvider;
		init();
	}

	/**
	 * Updates the digest using the bytes specified by the array parameter.
	 * @param foBytes byte[] Contains the data bytes used to modify the digest.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public void update (byte[] foBytes) throws CSFMessageDigestException 
	{
 		assertState(2,"message digest");
		moMessageDigest.update(foBytes);
		setState(64);
	}

	/**
	 * Updates the digest using the string specified.
	 * @param fsString java.lang.String Contains the data used to modify the digest.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public void update (String fsString) throws CSFMessageDigestException 
	{
		update(fsString.getBytes());
	}

	/**
	 * Updates the digest using the FileInputStream specified.
	 * @param foFileInputStream java.io.FileInputStream The given file input stream of which the computed digest is computed.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public void update (FileInputStream foFileInputStream) throws CSFMessageDigestException 
	{
 		assertState(2,"message digest");
 		try {
 			DigestInputStream loDigestIn=new DigestInputStream(new BufferedInputStream(foFileInputStream),moMessageDigest);
 			try {
 				while(loDigestIn.read() != -1);
 			} finally {
				loDigestIn.close();
 			}
 		} catch(IOException loException) {
 			throw new CSFMessageDigestException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
 		} 
	}

	/**
	 * Updates the digest using the File specified.
	 * @param foFile java.io.File The given target java.io.File whose computed digest is to be updated.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public void update (File foFile) throws CSFMessageDigestException 
	{
 		try {
 			update(new FileInputStream(foFile));
		} catch(FileNotFoundException loException) {
 			throw new CSFMessageDigestException(CSFUtil.formatMessage("ERR_FILE_NOT_FOUND",foFile.getName()));
		}
	}

	/**
	 * Completes the digest by performing final operations such as padding. The digest is reset after this call is made.
	 * @return byte[] The array of bytes contains the hashed data.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public byte[] doFinal () throws CSFMessageDigestException 
	{
 		assertState(2,"message digest");
		return moMessageDigest.digest();
	}

	/**
	 * Completes the digest with the bytes specified by the array parameter.
	 * The digest is reset after this call is made.
	 * @param foBytes byte[] Contains the bytes to be input into the digest.
	 * @return byte[] The array of bytes contains the hashed data.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public byte[] doFinal (byte[] foBytes) throws CSFMessageDigestException 
	{
		update(foBytes);
		return doFinal();
	}

	/**
	 * Completes the digest with the String specified by the string parameter.
	 * The digest is reset after this call is made.
	 * @param fsString java.lang.String Contains the bytes input into the digest.
	 * @return byte[] The array of bytes contains the hashed data.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public byte[] doFinal (String fsString) throws CSFMessageDigestException 
	{
		update(fsString);
		return doFinal();
	}

	/**
	 * Completes the digest with the FileInputStream of which the digest is computed.
	 * The digest is reset after this call is made.
	 * @param foFileInputStream java.io.FileInputStream The given file input Stream of which the computed digest is computed.
	 * @return byte[] The array of bytes contains the hashed data.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public byte[] doFinal (FileInputStream foFileInputStream) throws CSFMessageDigestException 
	{
		update(foFileInputStream);
		return doFinal();
	}

	/**
	 * Completes the digest with the File of which the digest is computed. The digest is reset after this call is made.
	 * @param foFile java.io.File The given target java.io.File whose computed digest is to be updated.
	 * @return byte[] The array of bytes contains the hashed data.
	 * @throws CSFMessageDigestException Thrown if a digest is attempted before initializing this class.
	 */
	public byte[] doFinal (File foFile) throws CSFMessageDigestException 
	{
		update(foFile);
		return doFinal();
	}
}
