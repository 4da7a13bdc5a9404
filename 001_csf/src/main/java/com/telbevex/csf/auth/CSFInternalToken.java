package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIDigitalSignature;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIMessageDigest;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A token that can be issued to a user after successful authentication.
 *
 */
public class CSFInternalToken extends CSFAuthServices implements
		CSFIToken {

	/** The unspecified type of authentication method */
	public static String INTERNAL_TOKEN_UNSPECIFIED_AUTH_METHOD = "Unspecified";

	/** The type of authentication method that uses SSO */
	public static String INTERNAL_TOKEN_SSO_AUTH_METHOD = "SSOToken";

	/** The type of authentication method that uses passwords */
	public static String INTERNAL_TOKEN_PASSWORD_AUTH_METHOD = "Password";

	/** The type of authentication method that uses X509 certificates */
	public static String INTERNAL_TOKEN_X509_AUTH_METHOD = "X509";

	/**
	 * The date format used in the timestamp of the token.
	 */
	public static String INTERNAL_TOKEN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** The length of the Assertion ID */
	public static int INTERNAL_TOKEN_ASSERTION_ID_SIZE = 20;

	/**
	 * Token property Assertion ID
	 */
	public static String INTERNAL_TOKEN_ASSERTION_ID = "AssertionID";

	/**
	 * Token property Domain
	 */
	public static String INTERNAL_TOKEN_DOMAIN = "Domain";

	/**
	 * Token property Issue Instant
	 */
	public static String INTERNAL_TOKEN_ISSUE_INSTANT = "IssueInstant";

	/**
	 * Token property Issuer
	 */
	public static String INTERNAL_TOKEN_ISSUER = "Issuer";

	/**
	 * Token property Not Before
	 */
	public static String INTERNAL_TOKEN_NOT_BEFORE = "ValidNotBefore";

	/**
	 * Token property Not After
	 */
	public static String INTERNAL_TOKEN_NOT_AFTER = "ValidNotAfter";

	/**
	 * Token property Authentication Method
	 */
	public static String INTERNAL_TOKEN_AUTH_METHOD = "AuthenticationMethod";

	/**
	 * Token property Subject
	 */
	public static String INTERNAL_TOKEN_SUBJECT = "Subject";

	/**
	 * Token property Attribute_ - The Attribute_ prefix is followed by the
	 * attribute name, the property value is the attribute value.
	 */
	public static String INTERNAL_TOKEN_ATTRIBUTE = "Attribute_";

	/**
	 * Token property Referenced Token
	 */
	public static String INTERNAL_TOKEN_REFERENCED_TOKEN = "ReferencedToken";

	/**
	 * Token property Message Digest
	 */
	public static String INTERNAL_TOKEN_MESSAGE_DIGEST = "MessageDigest";

	/**
	 * Token property Signature
	 */
	public static String INTERNAL_TOKEN_SIGNATURE = "Signature";

	private boolean mboolLocked = false;

	private String msIssuer = null;

	private String msExpiryPeriod = null;

	private String msExpiryPeriodTolerance = null;

	private String msAuthenticationMethod = null;

	private String msUsername = null;

	private HashMap moAttributes = new HashMap();

	private String msAssertionID = null;

	private CSFIToken moReferencedToken = null;

	private String msDomain = "com.telbevex.csf";

	private Properties moAssertion = null;

	private CSFISigningDevice moSigningDevice = null;

	/**
	 * Creates a new CSFInternalToken instance.
	 * 
	 * @param fsSecurityRealm
	 *            The name of a security realm.
	 */
	public CSFInternalToken(String fsSecurityRealm) {

		// Set the security realm name.
		setSecurityRealm(fsSecurityRealm);

		// Set the initial state.
		setState(1);
	}

	/**
	 * Returns the properties that make up the token.
	 * 
	 * @return The token properties, or null if none exist yet.
	 */
	public Object getEngine() {
		return (moAssertion);
	}

	/**
	 * Initializes this CSFToken. If no signing device has been set, the
	 * signing device of the token's security realm is used.
	 * 
	 * @throws CSFTokenException
	 *             If the token could not be initialized.
	 */
	public void init() throws CSFTokenException {

		try {
			// Provide a default signing device generated and initialized
			// using the token's security realm.
			if (moSigningDevice == null) {

				// Generate a signing device.
				moSigningDevice = getAuthManager()
						.getCSFManager().getSigningDevice(getSecurityRealm());

				// Load the signing device.
				moSigningDevice.init();
			}
		} catch (CSFException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_INIT_TOKEN"), loException));
		}

		// Set the new state.
		setState(2);
	}

	/**
	 * Initializes this CSFToken.
	 * 
	 * @param foSigningDevice
	 *            A CSFISigningDevice instance used by the CSFToken for
	 *            generating and verifying digital signatures.
	 * 
	 * @throws CSFTokenException
	 *             If the token could not be initialized.
	 */
	public void init(CSFISigningDevice foSigningDevice) throws CSFTokenException {

		// Set the signing device.
		moSigningDevice = foSigningDevice;

		// Call the other init method.
		init();
	}

	/**
	 * Returns a boolean indicating whether or not the token has been locked,
	 * that is, has been signed or imported.
	 * 
	 * @return True if locked, false if not locked.
	 */
	public boolean isLocked() {

		return (mboolLocked);
	}

	/**
	 * Sets the issuer of the token. If the issuer is not set explicitly it is
	 * read from the preferences.
	 * 
	 * @param fsIssuer
	 *            The name of the token issuer.
	 */
	public void setIssuer(String fsIssuer) {

		msIssuer = fsIssuer;
	}

	/**
	 * Sets the domain of the token.
	 * 
	 * @param fsDomain
	 *            The name of the token domain.
	 */
	public void setDomain(String fsDomain) {

		msDomain = fsDomain;
	}

	/**
	 * Sets the amount of time that the token is valid from the time it was
	 * generated. If the expiry period is not set explicitly it is read from the
	 * preferences.
	 * 
	 * @param fsExpiryPeriod
	 *            The expiry period.
	 */
	public void setExpiryPeriod(String fsExpiryPeriod) {

		msExpiryPeriod = fsExpiryPeriod;
	}

	/**
	 * Sets the amount of time that the token is outside the time in which it is
	 * valid that it will still be deemed to be active. This is used to
	 * compensate for clock drift in the clients and servers. If the period is
	 * not set explicitly it is read from the preferences.
	 * 
	 * @param fsExpiryPeriodTolerance
	 *            The amount of expiry time that the token will be deemed to be
	 *            active.
	 */
	public void setExpiryPeriodTolerance(String fsExpiryPeriodTolerance) {

		msExpiryPeriodTolerance = fsExpiryPeriodTolerance;
	}

	/**
	 * Sets the identifier of the user contained in the token.
	 * 
	 * @param fsUsername
	 *            The user name of the user contained in the token.
	 */
	public void setUsername(String fsUsername) {

		msUsername = fsUsername;
	}

	/**
	 * Returns the identifier of the user contained in the token.
	 * 
	 * @return The user identifer of the user contained in the token or null if
	 *         the token has no username.
	 */
	public String getUsername() {

		if (msUsername != null) {
			return (msUsername);
		}

		// Return the subject.
		if (moAssertion != null) {
			msUsername = (String) moAssertion.get(INTERNAL_TOKEN_SUBJECT);
		}

		return (msUsername);
	}

	/**
	 * Sets the method used to authenticate the user contained in the token. The
	 * valid methods are currently: INTERNAL_TOKEN_UNSPECIFIED_AUTH_METHOD,
	 * INTERNAL_TOKEN_SSO_AUTH_METHOD, INTERNAL_TOKEN_PASSWORD_AUTH_METHOD and
	 * INTERNAL_TOKEN_X509_AUTH_METHOD.
	 * 
	 * @param fiAuthenticationMethod
	 *            The authentication method code of the user.
	 */
	public void setAuthenticationMethod(int fiAuthenticationMethod) {

		switch (fiAuthenticationMethod) {
		case 1:
			msAuthenticationMethod = INTERNAL_TOKEN_SSO_AUTH_METHOD;
			break;

		case 2:
		case 3:
			msAuthenticationMethod = INTERNAL_TOKEN_PASSWORD_AUTH_METHOD;
			break;

		case 4:
			msAuthenticationMethod = INTERNAL_TOKEN_X509_AUTH_METHOD;
			break;

		case 0:
		default:
			msAuthenticationMethod = INTERNAL_TOKEN_UNSPECIFIED_AUTH_METHOD;
			break;
		}
	}

	/**
	 * Sets the attributes of the user contained in the token.
	 * 
	 * @param foAttributes
	 *            The attributes of the token. The keys and values in the hash
	 *            map must be strings.
	 */
	public void setAttributes(HashMap foAttributes) {

		moAttributes.putAll(foAttributes);
	}

	/**
	 * Returns the attributes of the user contained in the token.
	 * 
	 * @return The attributes of the user contained in the token.
	 */
	public HashMap getAttributes() {

		if (moAttributes != null && moAttributes.size() > 0) {
			return (moAttributes);
		}

		// Read the attributes from the assertion.
		if (moAssertion != null) {

			// Loop through the token.
			Set loAttributeNames = moAssertion.keySet();
			Iterator loIterator = loAttributeNames.iterator();
			while (loIterator.hasNext()) {

				// Get the attribute name.
				String loAttributeName = (String) loIterator.next();

				// Check if it is an attribute name.
				if (loAttributeName.startsWith(INTERNAL_TOKEN_ATTRIBUTE)) {

					// Add it to the attributes.
					moAttributes.put(loAttributeName
							.substring(INTERNAL_TOKEN_ATTRIBUTE.length()),
							moAssertion.getProperty(loAttributeName));
				}
			}
		}

		return (moAttributes);
	}

	/**
	 * Sets the referenced token whose contents are embedded in the generated
	 * token.
	 * 
	 * @param foReferencedToken
	 *            A CSFIToken containing authenticated identity information.
	 */
	public void setReferencedToken(CSFIToken foReferencedToken) {

		moReferencedToken = foReferencedToken;
	}

	/**
	 * Returns the unique identifier of the token.
	 * 
	 * @return A unique identifer that can be used by applications to prevent
	 *         replay attacks or null if the token has not been generated or
	 *         imported.
	 */
	public String getAssertionID() {

		if (msAssertionID != null) {
			return (msAssertionID);
		}

		// Return the assertion ID.
		if (moAssertion != null) {
			msAssertionID = (String) moAssertion.get(INTERNAL_TOKEN_ASSERTION_ID);
		}

		return (msAssertionID);
	}

	/**
	 * Imports a token. The imported token is locked to prevent it being
	 * changed.
	 * 
	 * @param fsToken
	 *            The token to import.
	 * 
	 * @throws CSFTokenException
	 *             If the token could not be imported.
	 */
	public void importToken(String fsToken) throws CSFTokenException {

		assertState(2, "token");

		try {
			moAssertion = new Properties();
			moAssertion.load(new ByteArrayInputStream(fsToken.getBytes()));
			msUsername = null;
			msAssertionID = null;
			moAttributes.clear();
		} catch (IOException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_IMPORT_TOKEN"), loException));
		}

		// Lock the token as this should have been exported.
		mboolLocked = true;
	}

	/**
	 * Exports a token. If the token is not signed then it is signed and then
	 * locked to prevent it being changed.
	 * 
	 * @return The exported token.
	 * 
	 * @throws CSFTokenException
	 *             If the token could not be exported.
	 */
	public String exportToken() throws CSFTokenException {

		assertState(2, "token");

		// Discard the token and unlock it if it is not reusable.
		if (!getAuthManager().getPreferences().getTokenReuse(getSecurityRealm())) {
			moAssertion = null;
			mboolLocked = false;
		}

		// Generate the token if one has not been generated.
		if (moAssertion == null) {
			generate();
		}

		// Sign the unlocked token.
		if (!mboolLocked) {
			sign();
		}

		try {
			ByteArrayOutputStream loOutputStream = new ByteArrayOutputStream();
			moAssertion.store(loOutputStream, null);

			return (loOutputStream.toString());
		} catch (IOException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_EXPORT_TOKEN"), loException));
		}
	}

	/**
	 * Generates the token.
	 * 
	 * @see CSFIToken#generate
	 * 
	 * @throws CSFTokenException
	 *             If the token cannot be generated.
	 */
	public void generate() throws CSFTokenException {

		assertState(2, "token");

		// Fill in missing token data from the preferences.
		checkTokenData();

		try {
			// Get the not before and not on or after dates.
			Date loNotBefore = new Date();
			Date loNotOnOrAfter = CSFUtil.addDuration(loNotBefore, msExpiryPeriod);

			// Create a date formatter.
			SimpleDateFormat loDateFormatter = new SimpleDateFormat(INTERNAL_TOKEN_DATE_FORMAT);
			loDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			// Generate the unique identifier for the token.
			CSFIEncoder loEncoder = getAuthManager().getCSFManager().getEncoder();
			CSFIRandomNumberGenerator loPRNG = getAuthManager().getCSFManager()
					.getRandomNumberGenerator();
			loPRNG.init();

			msAssertionID = loEncoder.encode(loPRNG
					.getRandomString(INTERNAL_TOKEN_ASSERTION_ID_SIZE));

			// Create the assertion.
			moAssertion = new Properties();
			moAssertion.put(INTERNAL_TOKEN_ASSERTION_ID, msAssertionID);
			moAssertion.put(INTERNAL_TOKEN_DOMAIN, msDomain);
			moAssertion.put(INTERNAL_TOKEN_ISSUE_INSTANT, loDateFormatter
					.format(loNotBefore));
			moAssertion.put(INTERNAL_TOKEN_ISSUER, msIssuer);
			moAssertion.put(INTERNAL_TOKEN_NOT_BEFORE, loDateFormatter
					.format(loNotBefore));
			moAssertion.put(INTERNAL_TOKEN_NOT_AFTER, loDateFormatter
					.format(loNotOnOrAfter));
			moAssertion.put(INTERNAL_TOKEN_AUTH_METHOD,
					msAuthenticationMethod);
			moAssertion.put(INTERNAL_TOKEN_SUBJECT, msUsername);

			// Add the attributes.
			if (moAttributes != null && moAttributes.size() > 0) {

				Set loAttributeNames = moAttributes.keySet();
				Iterator loIterator = loAttributeNames.iterator();

				while (loIterator.hasNext()) {

					// Get the attribute name and value.
					String lsAttributeName = (String) loIterator.next();
					String lsAttributeValue = (String) moAttributes.get(lsAttributeName);

					// Add them to the assertion.
					moAssertion.put(INTERNAL_TOKEN_ATTRIBUTE
							+ lsAttributeName, lsAttributeValue);
				}
			}

			// Add the referenced token.
			if (moReferencedToken != null) {
				TreeMap loSortedToken = new TreeMap();
				loSortedToken.putAll((Properties) moReferencedToken.getEngine());
				moAssertion.put(INTERNAL_TOKEN_REFERENCED_TOKEN, loSortedToken
						.toString());
			}
		} catch (CSFException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_GENERATE_TOKEN"), loException));
		} catch (Exception loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_GENERATE_TOKEN"), loException));
		}
	}

	/**
	 * Digitally signs the generated token.
	 * 
	 * @see CSFIToken#sign
	 * 
	 * @throws CSFTokenException
	 *             If the signature cannot be generated.
	 */
	public void sign() throws CSFTokenException {

		assertState(2, "token");

		try {
			// Generate the message digest of the sorted token.
			TreeMap loSortedToken = new TreeMap();
			loSortedToken.putAll(moAssertion);
			CSFIEncoder loEncoder = getAuthManager().getCSFManager().getEncoder();

			CSFIMessageDigest loMD = getAuthManager().getCSFManager()
					.getMessageDigest();
			loMD.init();
			loMD.update(loSortedToken.toString());
			byte[] loDigest = loMD.doFinal();

			moAssertion.put(INTERNAL_TOKEN_MESSAGE_DIGEST, loEncoder
					.encode(loDigest));

			// Sign message digest.
			CSFIDigitalSignature loDsig = getAuthManager().getCSFManager()
					.getDigitalSignature();
			loDsig.init(1, null, null, moSigningDevice);
			loDsig.update(loDigest);

			byte[] loSignature = loDsig.sign();
			moAssertion.put(INTERNAL_TOKEN_SIGNATURE, loEncoder
					.encode(loSignature));

			// The token is now immutable.
			mboolLocked = true;
		} catch (CSFException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_CANNOT_SIGN_TOKEN"), loException));
		}
	}

	/**
	 * Verifies the token.
	 * 
	 * @see CSFIToken#verify
	 * 
	 * @param foErrors
	 *            A list to which error messages are added.
	 * 
	 * @return True if the token is active and its signature is valid,
	 *         otherwise false.
	 */
	public boolean verify(List foErrors) {

		assertState(2, "token");

		// Create a date formatter.
		SimpleDateFormat loDateFormatter = new SimpleDateFormat(INTERNAL_TOKEN_DATE_FORMAT);
		loDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Read the assertion's data.
		Date loNotBefore;
		Date loNotOnOrAfter;

		try {
			msDomain = moAssertion.getProperty(INTERNAL_TOKEN_DOMAIN);
			msIssuer = moAssertion.getProperty(INTERNAL_TOKEN_ISSUER);
			msAuthenticationMethod = moAssertion
					.getProperty(INTERNAL_TOKEN_AUTH_METHOD);
			msUsername = moAssertion.getProperty(INTERNAL_TOKEN_SUBJECT);

			loNotBefore = loDateFormatter.parse(moAssertion
					.getProperty(INTERNAL_TOKEN_NOT_BEFORE));
			loNotOnOrAfter = loDateFormatter.parse(moAssertion
					.getProperty(INTERNAL_TOKEN_NOT_AFTER));

			// Loop through the token attributes.
			Set loAttributeNames = moAssertion.keySet();
			Iterator loIterator = loAttributeNames.iterator();
			while (loIterator.hasNext()) {

				// Get the attribute name.
				String loAttributeName = (String) loIterator.next();

				// Check if it is an attribute name.
				if (loAttributeName.startsWith(INTERNAL_TOKEN_ATTRIBUTE)) {

					// Add it to the attributes.
					moAttributes.put(
							loAttributeName
							.substring(INTERNAL_TOKEN_ATTRIBUTE.length()),
							moAssertion.getProperty(loAttributeName));
				}
			}

		} catch (Exception loException) {
			throw (new CSFRunTimeException(CSFUtil
					.formatMessage("ERR_CANNOT_VERIFY_TOKEN"), loException));
		}

		// Check the required elements.
		if (msIssuer == null || msAuthenticationMethod == null
				|| msUsername == null) {
			foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_MISSING_REQ_ATTR"));
			return (false);
		}

		// Check that the token is still active.
		try {
			// Get the current date.
			Date loCurrentDate = new Date();

			// Get the token timeout tolerance preference if it has not
			// already been set.
			if (msExpiryPeriodTolerance == null) {
				msExpiryPeriodTolerance = getAuthManager()
						.getPreferences().getTokenTimeoutTolerance(
								getSecurityRealm());
			}

			// Check that the token has become active.
			Date loCurrentDateAdjusted = CSFUtil.addDuration(loCurrentDate,
					msExpiryPeriodTolerance);

			if (loCurrentDateAdjusted.compareTo(loNotBefore) < 0) {
				foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_NOT_ACTIVE"));
				return (false);
			}

			// Check that the token has not expired.
			loCurrentDateAdjusted = CSFUtil.subtractDuration(loCurrentDate,
					msExpiryPeriodTolerance);

			if (loCurrentDateAdjusted.compareTo(loNotOnOrAfter) >= 0) {
				foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_EXPIRED"));
				return (false);
			}
		} catch (CSFGlobalException loException) {
			throw (new CSFRunTimeException(CSFUtil
					.formatMessage("ERR_CANNOT_VERIFY_TOKEN"), loException));
		}

		// Verify the digital signature.
		try {
			// Get the digital signature.
			CSFIEncoder loEncoder = getAuthManager().getCSFManager().getEncoder();
			byte[] loSignature = loEncoder.decode(moAssertion
					.getProperty(INTERNAL_TOKEN_SIGNATURE));

			// Generate the message digest of the sorted token.
			TreeMap loSortedToken = new TreeMap();
			loSortedToken.putAll(moAssertion);

			loSortedToken.remove(INTERNAL_TOKEN_MESSAGE_DIGEST);
			loSortedToken.remove(INTERNAL_TOKEN_SIGNATURE);

			CSFIMessageDigest loMD = getAuthManager().getCSFManager()
					.getMessageDigest();
			loMD.init();
			loMD.update(loSortedToken.toString());
			byte[] loDigest = loMD.doFinal();

			// Verify the signature.
			CSFIDigitalSignature loDsig = getAuthManager().getCSFManager()
					.getDigitalSignature();
			loDsig.init(2, null, null, moSigningDevice);
			loDsig.update(loDigest);

			if (loDsig.verify(loSignature) == true) {
				return (true);
			} else {
				foErrors.add(CSFUtil
						.formatMessage("ERR_CANNOT_VERIFY_TOKEN")
						+ ": " + "Signature verification failed");
				return (false);
			}
		} catch (CSFException loException) {
			foErrors.add(loException.getMessage() + ": "
					+ loException.getCause().getMessage());
			return (false);
		}
	}

	/**
	 * Fills in the data needed to generate a token. The following items are
	 * set if they have not been set explicitly:
	 * 
	 * <ul>
	 * <li>Issuer - The issuer of the token, read from the preferences.</li>
	 * <li>Expiry period - The length of time the token is valid, read from
	 * the preferences.</li>
	 * <li>Authentication method - The method used for authentication, set to
	 * unspecified.</li>
	 * </ul>
	 * 
	 * @throws CSFTokenException
	 *             If the preferences could not be read.
	 */
	private void checkTokenData() throws CSFTokenException {

		try {
			// Set the token issuer and expiry period from the preferences
			// if they are not already set.

			if (msIssuer == null) {
				msIssuer = getAuthManager().getPreferences().getTokenIssuer(getSecurityRealm());
			}

			if (msExpiryPeriod == null) {
				msExpiryPeriod = getAuthManager().getPreferences()
						.getTokenTimeout(getSecurityRealm());
			}

			// Set the authentication method to unspecified if it is not
			// already set.
			if (msAuthenticationMethod == null) {
				msAuthenticationMethod = INTERNAL_TOKEN_UNSPECIFIED_AUTH_METHOD;
			}
		} catch (CSFGlobalException loException) {
			throw (new CSFTokenException(CSFUtil
					.formatMessage("ERR_BAD_TOKEN_DATA"), loException));
		}
	}

}
