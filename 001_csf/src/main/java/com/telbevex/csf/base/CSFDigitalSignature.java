package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIDigitalSignature;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/*****************************************************************************
 * Class Description: This is the Digital Signature Class. This class
 * provides a platform and software independent, secure way of generating
 * digital signatures.
 *****************************************************************************/
public class CSFDigitalSignature extends CSFBaseServices implements CSFIDigitalSignature {

	private String msAlgorithm = null;
	private String msProvider = null;
	private int miDigitalSignatureMode = 0;

	private Signature moDigitalSignature = null;
	private CSFIRandomNumberGenerator moRandomNumberGenerator = null;
	// --- Used for Signing and Verifing
	private CSFISigningDevice moSigningDevice = null;

	/**
	 * Constructs a new DigitalSignature instance
	 *
	 * @param fsSecurityRealm
	 *            The applications SecurityRealm
	 */
	public CSFDigitalSignature(String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1); // initializing
	}

	/**
	 * Gets the underlying JCE Signature engine
	 *
	 * @return The JCE Signature object
	 */
	@Override
	public Object getEngine() {
		return (moDigitalSignature);
	}

	/**
	 * Initializes the JCE Signature object.
	 *
	 * <P>You must specify the algorithm needed in the DigitalSignature Preferences
	 * file AND include the associated JCE service provider jar(s) with in your
	 * application's CLASSPATH. The DigitalSignature instance will be in sign mode (1),
	 * unless a different mode was given with one of the init(int, ...) methods.</P>
	 *
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init() throws CSFDigitalSignatureException {
		if(miDigitalSignatureMode==0) {
			miDigitalSignatureMode=1;
		}
		if (msAlgorithm == null) {
			msAlgorithm = getBaseManager().getPreferences().getDSigAlgorithm(getSecurityRealm());
		}
		if (msProvider == null) {
			msProvider = getBaseManager().getPreferences().getDSigProvider(getSecurityRealm());
		}
		try {
			if (moSigningDevice == null) {
				moSigningDevice = getBaseManager().getCSFManager().getSigningDevice(getSecurityRealm());
				moSigningDevice.init();
			}
			moDigitalSignature = Signature.getInstance(msAlgorithm, msProvider);
			// --- mode 1 signs, any other mode verifies
			if (miDigitalSignatureMode == 1) {
				moRandomNumberGenerator = getBaseManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
				moRandomNumberGenerator.init();
				moDigitalSignature.initSign((PrivateKey) moSigningDevice.getSigningKey(), (SecureRandom) moRandomNumberGenerator.getEngine());
			} else {
				moDigitalSignature.initVerify((PublicKey) moSigningDevice.getVerificationKey());
			}
		} catch (NoSuchAlgorithmException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_BAD_ALGORITHM", msAlgorithm));
		} catch (NoSuchProviderException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_BAD_PROVIDER", msProvider));
		} catch (InvalidKeyException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_INVALID_KEY"));
		} catch (CSFException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_ENGINE_INIT_FAILED"), loException);
		}
		setState(2); // active
	}

	/**
	 * Initializes the JCE Signature object with the identified signing mode.
	 *
	 * @param fiDigitalSignatureMode
	 *            The desired DigitalSignature Mode (1 = sign, otherwise verify)
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(int fiDigitalSignatureMode) throws CSFDigitalSignatureException {
		miDigitalSignatureMode = fiDigitalSignatureMode;
		init();
	}

	/**
	 * Initializes the JCE Signature object with the identified signing mode and
	 * algorithm.
	 *
	 * @param fiDigitalSignatureMode
	 *            The desired DigitalSignature Mode (1 = sign, otherwise verify)
	 * @param fsAlgorithm
	 *            The desired JCE Signature algorithm
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(int fiDigitalSignatureMode, String fsAlgorithm) throws CSFDigitalSignatureException {
		msAlgorithm = fsAlgorithm;
		init(fiDigitalSignatureMode);
	}

	/**
	 * Initializes the JCE Signature object with the identified signing mode,
	 * algorithm, and service provider.
	 *
	 * @param fiDigitalSignatureMode
	 *            The desired DigitalSignature Mode (1 = sign, otherwise verify)
	 * @param fsAlgorithm
	 *            The desired JCE Signature algorithm
	 * @param fsProvider
	 *            The desired JCE Signature provider
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(int fiDigitalSignatureMode, String fsAlgorithm, String fsProvider) throws CSFDigitalSignatureException {
		msProvider = fsProvider;
		init(fiDigitalSignatureMode, fsAlgorithm);
	}

	/**
	 * Initializes the JCE Signature object with the identified signing mode,
	 * algorithm, service provider and signing device.
	 *
	 * @param fiDigitalSignatureMode
	 *            The desired DigitalSignature Mode (1 = sign, otherwise verify)
	 * @param fsAlgorithm
	 *            The desired JCE Signature algorithm
	 * @param fsProvider
	 *            The desired JCE Signature provider
	 * @param foSigningDevice
	 *            The signing device providing the keys
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors initializing the application
	 */
	@Override
	public void init(int fiDigitalSignatureMode, String fsAlgorithm, String fsProvider, CSFISigningDevice foSigningDevice) throws CSFDigitalSignatureException {
		moSigningDevice = foSigningDevice;
		init(fiDigitalSignatureMode, fsAlgorithm, fsProvider);
	}

	/**
	 * Adds data to the data that will be signed
	 *
	 * @param foBytes
	 *            The data to be signed
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors adding data to be signed
	 */
	@Override
	public void update(byte[] foBytes) throws CSFDigitalSignatureException {
		assertState(2, "digital signature");
		try {
			moDigitalSignature.update(foBytes);
		} catch (SignatureException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_ENGINE_NOT_INIT"), loException);
		}
		setState(64); // updating
	}

	/**
	 * Adds data to the data that will be signed
	 *
	 * @param fsString
	 *            The data to be signed
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors adding data to be signed
	 */
	@Override
	public void update(String fsString) throws CSFDigitalSignatureException {
		update(fsString.getBytes());
	}

	/**
	 * Signs the data
	 *
	 * @return The signed data
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors siging the data
	 */
	@Override
	public byte[] sign() throws CSFDigitalSignatureException {
		assertState(64, "digital signature");
		try {
			return (moDigitalSignature.sign());
		} catch (SignatureException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_ENGINE_NOT_INIT"), loException);
		}
	}

	/**
	 * Verifies the signature for the previously signed data
	 *
	 * @param foSignature
	 *            The signature of the data
	 * @return true/false previously signed data match
	 * @throws CSFDigitalSignatureException
	 *             Thrown on any errors verifying the data
	 */
	@Override
	public boolean verify(byte[] foSignature) throws CSFDigitalSignatureException {
		assertState(64, "digital signature");
		try {
			return (moDigitalSignature.verify(foSignature));
		} catch (SignatureException loException) {
			throw new CSFDigitalSignatureException(CSFUtil.formatMessage("ERR_DSIG_VERIFY_FAILED"), loException);
		}
	}
}
