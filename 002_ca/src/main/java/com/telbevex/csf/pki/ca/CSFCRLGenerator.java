package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRLGenerator;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.pki.CSFPKIServices;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V2CRLGenerator;

/**
 * A component that generates X509 certificate revocation lists.
 */

public class CSFCRLGenerator extends CSFPKIServices implements CSFICRLGenerator {

	//Call-specific variables
	private String msCertDSigAlgorithm = null;
	private String msCertType = null;
	private String msCertGenProvider = null;
	
	// Cached variables
	private CertificateFactory moCertFactory = null;
	
	// The crl generator
	X509V2CRLGenerator moCRLGen = null;

	// Random number generator used internally during CRL generation
	private CSFIRandomNumberGenerator moRandomNumberGenerator = null;

	public CSFCRLGenerator(String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}

	public Object getEngine() {
		return moCRLGen;
	}

	/**
	 * Initialize the package
	 * @throws CSFCRLGeneratorException
	 */
	public void init() throws CSFCRLGeneratorException {
		// If the authority has not provided explicit values, get defaults
		if (msCertDSigAlgorithm == null) {
			msCertDSigAlgorithm = getPKIManager().getPreferences().getPKICertDSigAlgorithm(getSecurityRealm());
		}
		
		if (msCertType == null) {
			msCertType = getPKIManager().getPreferences().getPKICertType(getSecurityRealm());
		}
		
		if (msCertGenProvider == null) {
			msCertGenProvider = getPKIManager().getPreferences().getPKICertGenProvider(getSecurityRealm());
		}

		try {
			moCertFactory = CertificateFactory.getInstance(msCertType,msCertGenProvider);
			moCRLGen = new X509V2CRLGenerator();
			// Get the random number generator
			moRandomNumberGenerator = getPKIManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());		
			moRandomNumberGenerator.init();
		} catch (CertificateException loException) {
			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_CERT_TYPE",msCertType));
		} catch (NoSuchProviderException loException) {
			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_BAD_CERT_GEN_PROVIDER",msCertGenProvider));
		} catch (CSFException loException) {
			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_CANNOT_INIT_CERT_GEN_PROVIDER"));
		}
		
		setState(2);
	}
	
	/**
	 * Initialize the CRL generator for a call
	 * @param fsCertDSigAlgorithm Digital signature algorithm to use
	 * @throws CSFCRLGeneratorException
	 */
	public void init(String fsCertDSigAlgorithm) throws CSFCRLGeneratorException {
		msCertDSigAlgorithm = fsCertDSigAlgorithm;
		init();
	}

	/**
	 * Initialize the CRL generator for a call
	 * @param fsCertDSigAlgorithm Digital signature algorithm to use
	 * @param fsCertGenProvider Certificate generation provider to use
	 * @throws CSFCRLGeneratorException
	 */
	public void init(String fsCertDSigAlgorithm, String fsCertGenProvider) throws CSFCRLGeneratorException {
		msCertDSigAlgorithm = fsCertDSigAlgorithm;
		msCertGenProvider = fsCertGenProvider;
		init();
	}
	
	/**
	 * Add a CRL entry
	 * @param foSerialNumber Serial number of the certificate that is revoked
	 * @param foRevocationDate Date the certificate was revoked
	 * @param fiReason Reason the certificate was revoked
	 */
	public void addCRLEntry(
	BigInteger foSerialNumber,
	Date foRevocationDate,
	int fiReason)
	{
		moCRLGen.addCRLEntry(foSerialNumber,foRevocationDate,fiReason);
	}
	
	/**
 	* Generate a CRL for a distinguished name and a keypair
	* @param fsDN The issuer DN
	* @param foKeyPair The key pair to use for signing the CRL
	* @return CRL
	* @throws CSFCRLGeneratorException
	*/
	public X509CRL generateCRL(
	String fsDN,
	KeyPair foKeyPair)
	throws CSFCRLGeneratorException
	{
		try {
			Date loCurrentTime = new Date();
 			return this.generateCRL(
 				CSFPKIUtil.getX509PrincipalForDN(fsDN),
 				foKeyPair.getPublic(),
 				foKeyPair.getPrivate(),
 				loCurrentTime,
 				CSFUtil.addDuration(
 				     loCurrentTime,
 				     getPKIManager().getPreferences().getPKICRLUpdateFrequency(getSecurityRealm())),
				 msCertDSigAlgorithm);
		} catch(CSFGlobalException loException) {
			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CRL"),loException);
		}
	}

	/**
 	* Generate a CRL for a distinguished name and a signing device
	* @param fsDN The issuer DN
	* @param foSigningDevice The signing device to use
	* @return CRL
	* @throws CSFCRLGeneratorException
	*/
	public X509CRL generateCRL(
	String fsDN,
	CSFISigningDevice foSigningDevice)
	throws CSFCRLGeneratorException
	{
		try {
			Date loCurrentTime = new Date();
 			return this.generateCRL(
 				CSFPKIUtil.getX509PrincipalForDN(fsDN),
 				(PublicKey)foSigningDevice.getVerificationKey(),
 				(PrivateKey)foSigningDevice.getSigningKey(),
 				loCurrentTime,
 				CSFUtil.addDuration(
 				     loCurrentTime,
 				     getPKIManager().getPreferences().getPKICRLUpdateFrequency(getSecurityRealm())),
				 msCertDSigAlgorithm);
		} catch(CSFGlobalException loException) {
			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CRL"),loException);
		}
	}

  	/**
  	 * Generate a CRL
  	 * @param foIssuer Issuer
  	 * @param foIssuerPublicKey Public key to use to verify signature
  	 * @param foIssuerPrivateKey Private key to use to generate signature
  	 * @param foThisUpdate This update time
  	 * @param foNextUpdate Next update time
  	 * @param fsCertDSigAlgorithm Digital signature algorithm
  	 * @return CRL
  	 * @throws CSFCRLGeneratorException 
  	 */
  	public X509CRL generateCRL(
  	X509Principal foIssuer,
  	PublicKey foIssuerPublicKey,
  	PrivateKey foIssuerPrivateKey,
  	Date foThisUpdate,
  	Date foNextUpdate,
  	String fsCertDSigAlgorithm)
  	throws CSFCRLGeneratorException
  	{
  		assertState(2,"CRL generator");

		try {
	  		moCRLGen.setIssuerDN(foIssuer);
			moCRLGen.setThisUpdate(foThisUpdate);   	
  			moCRLGen.setNextUpdate(foNextUpdate);
   			moCRLGen.setSignatureAlgorithm(fsCertDSigAlgorithm);
	  		X509CRL loCRL = moCRLGen.generateX509CRL(foIssuerPrivateKey, (SecureRandom)moRandomNumberGenerator.getEngine());
			loCRL.verify(foIssuerPublicKey);
			// Re-parse the encoded CRL through the configured certificate factory
			ByteArrayInputStream loIn = new ByteArrayInputStream(loCRL.getEncoded());
			loCRL = (X509CRL)moCertFactory.generateCRL(loIn);
  			return loCRL;
   		} catch (Exception loException) {
   			throw new CSFCRLGeneratorException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CRL"),loException);
   		}
  	}
 
}
