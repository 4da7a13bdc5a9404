/*
 * Serves configuration as typed lookups over one Properties set that a preferences provider
 * supplies through loadPreferences or refreshPreferences. All the per-key getters go through
 * getPreference. It tries the realm-qualified key "<realm>.<KEY>", then the bare key, and returns
 * the trimmed value or null. The private helpers getString, getInt, getBoolean and getList turn
 * that text into the type each getter returns. Getters for implementation class names and a few
 * global switches pass a null realm, so the value of DEFAULT_SECURITY_REALM becomes the prefix.
 * The Properties field is the only shared state; a load or refresh replaces it whole unless the
 * provider gives null.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIPreferencesManager;
import com.telbevex.csf.common.CSFIPreferencesProvider;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/*****************************************************************************
 * Class Description: The default CSF preferences. They are the Properties
 * that the preferences provider loads; a key of a realm is looked up as
 * "&lt;realm&gt;.&lt;KEY&gt;" first, then as "KEY" (the null realm is the
 * default realm, DEFAULT_SECURITY_REALM).
 ****************************************************************************/

public class CSFPreferences implements CSFIPreferences, CSFConstants
{
	/**
	 * Kept only so getPreferencesManager can hand it back; no lookup in this class reads it.
	 */
	private CSFIPreferencesManager moPreferencesManager = null;
	/**
	 * Starts as an empty set so that, before the first load, getString gives null, getBoolean
	 * false and getList an empty list instead of failing on a null field.
	 */
	private Properties moProperties = new Properties();

	/**
	 * Constructs a new CSFPreferences instance.
	 */
	public CSFPreferences()
	{
	}

	public CSFIPreferencesManager getPreferencesManager()
	{
		return moPreferencesManager;
	}

	/**
	 * Stores the reference as given; null is accepted and simply returned later.
	 */
	public void setPreferencesManager(CSFIPreferencesManager foPreferencesManager)
	{
		moPreferencesManager = foPreferencesManager;
	}

	/**
	 * Swaps in the provider's Properties as a whole rather than merging them, so a key absent from
	 * the new set is gone afterwards; a null result leaves the current set in place.
	 */
	public void loadPreferences(CSFIPreferencesProvider foProvider) throws CSFGlobalException
	{
		Properties loProperties = foProvider.loadPreferences();
		if (loProperties != null)
		{
			moProperties = loProperties;
		}
	}

	public void refreshPreferences(CSFIPreferencesProvider foProvider) throws CSFGlobalException
	{
		// A provider that gives null keeps the current preferences
		Properties loProperties = foProvider.refreshPreferences();
		if (loProperties != null)
		{
			// As in loadPreferences the replacement is whole, so a caller still holding the map
			// from getAllPreferences keeps seeing the old set.
			moProperties = loProperties;
		}
	}

	/**
	 * Returns the value of a key for the realm; a missing key gives null,
	 * unless fboolRequired is true.
	 */
	public Object getPreference(String fsSecurityRealm, String fsKey, boolean fboolRequired)
	{
		// With no realm given, the realm name is read straight from the bare
		// DEFAULT_SECURITY_REALM key, as stored and without the trim applied to returned values;
		// with DEFAULT_SECURITY_REALM=corp, a null realm makes LDAP_HOST look up corp.LDAP_HOST
		// first.
		String lsRealm = (fsSecurityRealm == null) ? moProperties.getProperty("DEFAULT_SECURITY_REALM") : fsSecurityRealm;
		// If there is still no realm, the qualified lookup is skipped instead of searching for a
		// key such as "null.LDAP_HOST".
		String lsValue = (lsRealm == null) ? null : moProperties.getProperty(lsRealm + "." + fsKey);
		// A qualified entry wins whenever it exists, so the bare key is only a fallback; with
		// corp.LDAP_PORT=636 and LDAP_PORT=389, realm corp gets 636 and any realm without its own
		// entry gets 389.
		if (lsValue == null)
		{
			lsValue = moProperties.getProperty(fsKey);
		}
		// Only the required form throws here, and it throws the unchecked CSFRunTimeException; the
		// two-argument getPreference reports the same message key as a CSFPreferencesException
		// instead.
		if ((lsValue == null) && fboolRequired)
		{
			throw new CSFRunTimeException(CSFUtil.formatMessage("ERR_PREFS_MISSING_KEY", fsKey));
		}
		// Surrounding whitespace is dropped, so a value stored as " 636 " comes back as "636"; the
		// result is always a String or null, which the cast in getString relies on.
		return (lsValue == null) ? null : lsValue.trim();
	}

	/**
	 * A null realm means the default realm's qualified ENABLE_SSO entry is tried before the bare
	 * one; a missing value or anything other than "true" gives false.
	 */
	public boolean enableSSO()
	{
		return getBoolean(null, "ENABLE_SSO");
	}

	public String getASymCipherProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ASYM_CIPHER_PROVIDER");
	}

	public String getASymCipherTransformation(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ASYM_CIPHER_TRANSFORMATION");
	}

	public String getASymKeyAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ASYM_KEY_ALGORITHM");
	}

	public String getASymKeyProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ASYM_KEY_PROVIDER");
	}

	/**
	 * Numeric getters pass the trimmed text to CSFUtil.convertToNumber together with the key name,
	 * and any CSFGlobalException it raises passes through unchanged.
	 */
	public int getASymKeySize(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "ASYM_KEY_SIZE");
	}

	/**
	 * Hands out the live Properties object itself, so changes made through the returned map affect
	 * later lookups until the next load or refresh replaces the field.
	 */
	public Map getAllPreferences()
	{
		return moProperties;
	}

	/**
	 * Implementation class names are read with a null realm, so they can be set for the default
	 * realm or globally but cannot differ by the caller's realm.
	 */
	public String getAsymCipherClassImpl()
	{
		return getString(null, "ASYM_CIPHER_CLASS_IMPL");
	}

	public String getAsymKeyClassImpl()
	{
		return getString(null, "ASYM_KEY_CLASS_IMPL");
	}

	public String getAuditClassImpl()
	{
		return getString(null, "AUDIT_CLASS_IMPL");
	}

	public String getAuditGranularity(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "AUDIT_GRANULARITY");
	}

	public String getAuditSecurity(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "AUDIT_SECURITY");
	}

	public String getAuthenticationClassImpl()
	{
		return getString(null, "AUTHENTICATION_CLASS_IMPL");
	}

	public String getCRLClassImpl()
	{
		return getString(null, "CRL_CLASS_IMPL");
	}

	public String getCRLGeneratorClassImpl()
	{
		return getString(null, "CRL_GENERATOR_CLASS_IMPL");
	}

	public String getCRLPublisherClassImpl()
	{
		return getString(null, "CRL_PUBLISHER_CLASS_IMPL");
	}

	public String getCertIdentityAsserterClassImpl()
	{
		return getString(null, "CERT_IDENTITY_ASSERTER_CLASS_IMPL");
	}

	public String getCertificateClassImpl()
	{
		return getString(null, "CERTIFICATE_CLASS_IMPL");
	}

	public String getCertificateExtensionsClassImpl()
	{
		return getString(null, "CERTIFICATE_EXTENSIONS_CLASS_IMPL");
	}

	public String getCertificateGeneratorClassImpl()
	{
		return getString(null, "CERTIFICATE_GENERATOR_CLASS_IMPL");
	}

	public String getCertificatePublisherClassImpl()
	{
		return getString(null, "CERTIFICATE_PUBLISHER_CLASS_IMPL");
	}

	public String getCertificateRequestClassImpl()
	{
		return getString(null, "CERTIFICATE_REQUEST_CLASS_IMPL");
	}

	public String getDSigAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DSIG_ALGORITHM");
	}

	public String getDSigProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DSIG_PROVIDER");
	}

	public String getDataStoreClassImpl()
	{
		return getString(null, "DATA_STORE_CLASS_IMPL");
	}

	public String getDataStoreKeyStoreAlias(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DATA_STORE_KEY_STORE_ALIAS");
	}

	public String getDataStoreKeyStoreAliasPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DATA_STORE_KEY_STORE_ALIAS_PASSWORD");
	}

	public String getDataStoreKeyStorePassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DATA_STORE_KEY_STORE_PASSWORD");
	}

	public String getDataStoreKeyStoreRealm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DATA_STORE_KEY_STORE_REALM");
	}

	public String getDataStoreURL(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "DATA_STORE_URL");
	}

	/**
	 * Going through getString with a null realm, the first key tried is
	 * "<default>.DEFAULT_SECURITY_REALM", built from the bare value; with
	 * DEFAULT_SECURITY_REALM=corp that is corp.DEFAULT_SECURITY_REALM, then the bare key, trimmed.
	 */
	public String getDefaultSecurityRealm()
	{
		return getString(null, "DEFAULT_SECURITY_REALM");
	}

	public String getDigitalSignatureClassImpl()
	{
		return getString(null, "DIGITAL_SIGNATURE_CLASS_IMPL");
	}

	public String getEncoderClassImpl()
	{
		return getString(null, "ENCODER_CLASS_IMPL");
	}

	public String getEncryptionDeviceClassImpl()
	{
		return getString(null, "ENCRYPTION_DEVICE_CLASS_IMPL");
	}

	public String getEncryptionDeviceKeyStoreAlias(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ENCRYPTION_DEVICE_KEY_STORE_ALIAS");
	}

	public String getEncryptionDeviceKeyStoreAliasPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ENCRYPTION_DEVICE_KEY_STORE_ALIAS_PASSWORD");
	}

	public String getEncryptionDeviceKeyStorePassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ENCRYPTION_DEVICE_KEY_STORE_PASSWORD");
	}

	public String getEncryptionDeviceKeyStoreRealm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "ENCRYPTION_DEVICE_KEY_STORE_REALM");
	}

	public String getIdentityMapperAttributes(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "IDENTITY_MAPPER_ATTRIBUTES");
	}

	public String getIdentityMapperClassImpl()
	{
		return getString(null, "IDENTITY_MAPPER_CLASS_IMPL");
	}

	public String getInternalIdentityAsserterClassImpl()
	{
		return getString(null, "INTERNAL_IDENTITY_ASSERTER_CLASS_IMPL");
	}

	public String getKeyStoreClassImpl()
	{
		return getString(null, "KEY_STORE_CLASS_IMPL");
	}

	public String getLDAPAdminDN(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_ADMIN_DN");
	}

	public String getLDAPAdminPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_ADMIN_PASSWORD");
	}

	public String getLDAPBaseDN(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_BASE_DN");
	}

	public String getLDAPConnectionClassImpl()
	{
		return getString(null, "LDAP_CONNECTION_CLASS_IMPL");
	}

	/**
	 * Boolean getters use Boolean.parseBoolean on the trimmed value: "true" in any letter case
	 * gives true, and anything else, including a missing key, gives false.
	 */
	public boolean getLDAPDebug(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "LDAP_DEBUG");
	}

	public boolean getLDAPEnableConnectionPooling(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "LDAP_ENABLE_CONNECTION_POOLING");
	}

	public boolean getLDAPEnableSSL(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "LDAP_ENABLE_SSL");
	}

	public String getLDAPHost(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_HOST");
	}

	public String getLDAPLoginAuthenticatorAttributes(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_LOGIN_AUTHENTICATOR_ATTRIBUTES");
	}

	/**
	 * The port is whatever int convertToNumber yields; no range check is made here.
	 */
	public int getLDAPPort(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "LDAP_PORT");
	}

	public String getLDAPQueryDN(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_QUERY_DN");
	}

	public String getLDAPQueryPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_QUERY_PASSWORD");
	}

	public String getLDAPReferralType(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_REFERRAL_TYPE");
	}

	public String getLDAPSearchAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LDAP_SEARCH_ATTRIBUTE");
	}

	public String getLDAPServicesClassImpl()
	{
		return getString(null, "LDAP_SERVICES_CLASS_IMPL");
	}

	public String getLoginConfigurationName(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "LOGIN_CONFIGURATION_NAME");
	}

	public String getMACAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MAC_ALGORITHM");
	}

	public String getMACKeyAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MAC_KEY_ALGORITHM");
	}

	public String getMACKeyProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MAC_KEY_PROVIDER");
	}

	public String getMACProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MAC_PROVIDER");
	}

	public String getMDAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MD_ALGORITHM");
	}

	public String getMDProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "MD_PROVIDER");
	}

	public String getMessageAuthCodeClassImpl()
	{
		return getString(null, "MESSAGE_AUTH_CODE_CLASS_IMPL");
	}

	public String getMessageDigestClassImpl()
	{
		return getString(null, "MESSAGE_DIGEST_CLASS_IMPL");
	}

	public String getPBECipherClassImpl()
	{
		return getString(null, "PBE_CIPHER_CLASS_IMPL");
	}

	/**
	 * CSFPBEKey.generate(String) reads this value and getPBESaltSize for its iteration count and
	 * random salt length; both take the caller's realm, so each realm can set its own.
	 */
	public int getPBEIterations(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PBE_ITERATIONS");
	}

	public String getPBEKeyClassImpl()
	{
		return getString(null, "PBE_KEY_CLASS_IMPL");
	}

	public int getPBESaltSize(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PBE_SALT_SIZE");
	}

	public String getPKICRLUpdateFrequency(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CRL_UPDATE_FREQUENCY");
	}

	public String getPKICertDSigAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_DSIG_ALGORITHM");
	}

	public String getPKICertGenProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_GEN_PROVIDER");
	}

	public String getPKICertReqProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_REQ_PROVIDER");
	}

	public String getPKICertToUserLDAPMappingAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_TO_USER_LDAP_MAPPING_ATTRIBUTE");
	}

	public String getPKICertToUserMappingAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_TO_USER_MAPPING_ATTRIBUTE");
	}

	public String getPKICertType(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_TYPE");
	}

	public String getPKICertValidity(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_CERT_VALIDITY");
	}

	public String getPKILDAPCACRLAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_CA_CRL_ATTRIBUTE");
	}

	public String getPKILDAPCACertAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_CA_CERT_ATTRIBUTE");
	}

	public String getPKILDAPCAObjectClass(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_CA_OBJECT_CLASS");
	}

	public String getPKILDAPCAReqAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_CA_REQ_ATTRIBUTE");
	}

	public String getPKILDAPUserCertAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_USER_CERT_ATTRIBUTE");
	}

	public String getPKILDAPUserObjectClass(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_USER_OBJECT_CLASS");
	}

	public String getPKILDAPUserReqAttribute(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PKI_LDAP_USER_REQ_ATTRIBUTE");
	}

	public String getPRNGAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PRNG_ALGORITHM");
	}

	public String getPRNGProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PRNG_PROVIDER");
	}

	public String getPasswordAlphaCharset(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_ALPHA_CHARSET");
	}

	public String getPasswordClassImpl()
	{
		return getString(null, "PASSWORD_CLASS_IMPL");
	}

	public int getPasswordConsecutiveAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_CONSECUTIVE_ALPHA");
	}

	public int getPasswordConsecutiveLowerAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_CONSECUTIVE_LOWER_ALPHA");
	}

	public int getPasswordConsecutiveNumeric(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_CONSECUTIVE_NUMERIC");
	}

	public int getPasswordConsecutiveSpecial(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_CONSECUTIVE_SPECIAL");
	}

	public int getPasswordConsecutiveUpperAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_CONSECUTIVE_UPPER_ALPHA");
	}

	public int getPasswordGenerateLength(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_GENERATE_LENGTH");
	}

	public String getPasswordLowerAlphaCharset(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_LOWER_ALPHA_CHARSET");
	}

	public String getPasswordManagerClassImpl()
	{
		return getString(null, "PASSWORD_MANAGER_CLASS_IMPL");
	}

	public String getPasswordManagerKeyStorePassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_MANAGER_KEY_STORE_PASSWORD");
	}

	public String getPasswordManagerKeyStoreRealm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_MANAGER_KEY_STORE_REALM");
	}

	public int getPasswordMaxLength(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MAX_LENGTH");
	}

	public int getPasswordMinAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_ALPHA");
	}

	public int getPasswordMinLength(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_LENGTH");
	}

	public int getPasswordMinLowerAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_LOWER_ALPHA");
	}

	public int getPasswordMinNumeric(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_NUMERIC");
	}

	public int getPasswordMinSpecial(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_SPECIAL");
	}

	public int getPasswordMinUpperAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_MIN_UPPER_ALPHA");
	}

	public String getPasswordNumericCharset(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_NUMERIC_CHARSET");
	}

	public boolean getPasswordPerformCharSubstitution(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "PASSWORD_PERFORM_CHAR_SUBSTITUTION");
	}

	public int getPasswordRepeatConsecutiveAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_REPEAT_CONSECUTIVE_ALPHA");
	}

	public int getPasswordRepeatConsecutiveLowerAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_REPEAT_CONSECUTIVE_LOWER_ALPHA");
	}

	public int getPasswordRepeatConsecutiveNumeric(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_REPEAT_CONSECUTIVE_NUMERIC");
	}

	public int getPasswordRepeatConsecutiveSpecial(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_REPEAT_CONSECUTIVE_SPECIAL");
	}

	public int getPasswordRepeatConsecutiveUpperAlpha(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_REPEAT_CONSECUTIVE_UPPER_ALPHA");
	}

	/**
	 * A separate key from PBE_SALT_SIZE, so changing one leaves the other unchanged.
	 */
	public int getPasswordSaltSize(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_SALT_SIZE");
	}

	public String getPasswordSpecialCharset(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_SPECIAL_CHARSET");
	}

	public int getPasswordTolerance(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_TOLERANCE");
	}

	public int getPasswordUniqueChars(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "PASSWORD_UNIQUE_CHARS");
	}

	public String getPasswordUpperAlphaCharset(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "PASSWORD_UPPER_ALPHA_CHARSET");
	}

	/**
	 * Checked counterpart of the three-argument lookup: a key missing in both its qualified and
	 * bare forms raises CSFPreferencesException with ERR_PREFS_MISSING_KEY rather than returning
	 * null.
	 */
	public Object getPreference(String fsSecurityRealm, String fsKey) throws CSFGlobalException
	{
		Object loValue = getPreference(fsSecurityRealm, fsKey, false);
		if (loValue == null)
		{
			throw new CSFPreferencesException(CSFUtil.formatMessage("ERR_PREFS_MISSING_KEY", fsKey));
		}
		return loValue;
	}

	public String getPrincipalFactoryClassImpl()
	{
		return getString(null, "PRINCIPAL_FACTORY_CLASS_IMPL");
	}

	public String getRandomNumberGeneratorClassImpl()
	{
		return getString(null, "RANDOM_NUMBER_GENERATOR_CLASS_IMPL");
	}

	public String getSAMLIdentityAsserterClassImpl()
	{
		return getString(null, "SAML_IDENTITY_ASSERTER_CLASS_IMPL");
	}

	public boolean getSSLAutoAddTrustRelationships(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "SSL_AUTO_ADD_TRUST_RELATIONSHIPS");
	}

	/**
	 * Unlike LDAP_DEBUG, which is parsed as a boolean, SSL_DEBUG is returned as text for the
	 * caller to interpret.
	 */
	public String getSSLDebug(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_DEBUG");
	}

	public String getSSLHostname(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_HOSTNAME");
	}

	public String getSSLHostnameVerifierClassImpl()
	{
		return getString(null, "SSL_HOSTNAME_VERIFIER_CLASS_IMPL");
	}

	public String getSSLKeyStoreAlias(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_KEY_STORE_ALIAS");
	}

	public String getSSLKeyStoreAliasPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_KEY_STORE_ALIAS_PASSWORD");
	}

	public String getSSLKeyStorePassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_KEY_STORE_PASSWORD");
	}

	public String getSSLKeyStoreRealm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_KEY_STORE_REALM");
	}

	public boolean getSSLNeedClientAuth(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "SSL_NEED_CLIENT_AUTH");
	}

	public int getSSLPort(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "SSL_PORT");
	}

	public String getSSLProtocol(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SSL_PROTOCOL");
	}

	public String getSecureDataClassImpl()
	{
		return getString(null, "SECURE_DATA_CLASS_IMPL");
	}

	/**
	 * Parsed by getList, so "A, B,,C" gives [A, B, C], and a missing SECURITY_REALMS key gives an
	 * empty list rather than null.
	 */
	public Collection getSecurityRealms()
	{
		return getList(null, "SECURITY_REALMS");
	}

	/**
	 * Read with a null realm, so the session ID size is one value taken from the default realm or
	 * the bare key, whatever realm a caller works in.
	 */
	public int getSessionIDSize() throws CSFGlobalException
	{
		return getInt(null, "SESSION_ID_SIZE");
	}

	public String getSigningDeviceClassImpl()
	{
		return getString(null, "SIGNING_DEVICE_CLASS_IMPL");
	}

	public String getSigningDeviceKeyStoreAlias(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SIGNING_DEVICE_KEY_STORE_ALIAS");
	}

	public String getSigningDeviceKeyStoreAliasPassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SIGNING_DEVICE_KEY_STORE_ALIAS_PASSWORD");
	}

	public String getSigningDeviceKeyStorePassword(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SIGNING_DEVICE_KEY_STORE_PASSWORD");
	}

	public String getSigningDeviceKeyStoreRealm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SIGNING_DEVICE_KEY_STORE_REALM");
	}

	public String getSocketProviderClassImpl()
	{
		return getString(null, "SOCKET_PROVIDER_CLASS_IMPL");
	}

	public String getSymCipherClassImpl()
	{
		return getString(null, "SYM_CIPHER_CLASS_IMPL");
	}

	public String getSymCipherProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SYM_CIPHER_PROVIDER");
	}

	public String getSymCipherTransformation(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SYM_CIPHER_TRANSFORMATION");
	}

	public String getSymKeyAlgorithm(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SYM_KEY_ALGORITHM");
	}

	public String getSymKeyClassImpl()
	{
		return getString(null, "SYM_KEY_CLASS_IMPL");
	}

	public String getSymKeyProvider(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "SYM_KEY_PROVIDER");
	}

	public int getSymKeySize(String fsSecurityRealm) throws CSFGlobalException
	{
		return getInt(fsSecurityRealm, "SYM_KEY_SIZE");
	}

	public String getSystemCredentialProviderClassImpl()
	{
		return getString(null, "SYSTEM_CREDENTIAL_PROVIDER_CLASS_IMPL");
	}

	public String getTokenClassImpl()
	{
		return getString(null, "TOKEN_CLASS_IMPL");
	}

	public String getTokenFactoryClassImpl()
	{
		return getString(null, "TOKEN_FACTORY_CLASS_IMPL");
	}

	public String getTokenGenerationScheme(String fsSecurityRealm)
	{
		return getString(fsSecurityRealm, "TOKEN_GENERATION_SCHEME");
	}

	public String getTokenIssuer(String fsSecurityRealm) throws CSFGlobalException
	{
		return getString(fsSecurityRealm, "TOKEN_ISSUER");
	}

	public boolean getTokenReuse(String fsSecurityRealm)
	{
		return getBoolean(fsSecurityRealm, "TOKEN_REUSE");
	}

	/**
	 * The timeout and its tolerance come back as unparsed strings; any conversion to a number or
	 * duration is left to the caller.
	 */
	public String getTokenTimeout(String fsSecurityRealm) throws CSFGlobalException
	{
		return getString(fsSecurityRealm, "TOKEN_TIMEOUT");
	}

	public String getTokenTimeoutTolerance(String fsSecurityRealm) throws CSFGlobalException
	{
		return getString(fsSecurityRealm, "TOKEN_TIMEOUT_TOLERANCE");
	}

	public boolean performObfuscation()
	{
		return getBoolean(null, "PERFORM_OBFUSCATION");
	}

	/**
	 * The cast cannot fail because the three-argument getPreference returns only a trimmed String
	 * or null; the non-required form is used, so a missing key yields null here.
	 */
	private String getString(String fsSecurityRealm, String fsKey)
	{
		return (String) getPreference(fsSecurityRealm, fsKey, false);
	}

	/**
	 * The key name travels with the value, and what a null or non-numeric value becomes is decided
	 * inside CSFUtil.convertToNumber.
	 */
	private int getInt(String fsSecurityRealm, String fsKey) throws CSFGlobalException
	{
		return CSFUtil.convertToNumber(fsKey, getString(fsSecurityRealm, fsKey));
	}

	private boolean getBoolean(String fsSecurityRealm, String fsKey)
	{
		// Boolean.parseBoolean returns false for null, so a missing key and an explicit "false"
		// read the same.
		return Boolean.parseBoolean(getString(fsSecurityRealm, fsKey));
	}

	private List getList(String fsSecurityRealm, String fsKey)
	{
		List loList = new ArrayList();
		String lsValue = getString(fsSecurityRealm, fsKey);
		// A missing key is tokenized as an empty string, which yields no tokens and so an empty
		// list.
		StringTokenizer loTokens = new StringTokenizer((lsValue == null) ? "" : lsValue, ",");
		// StringTokenizer skips empty runs between commas, so "a,,b" gives two entries; a token of
		// only spaces, as in "a, ,b", survives and becomes an empty string after the trim.
		while (loTokens.hasMoreTokens())
		{
			loList.add(loTokens.nextToken().trim());
		}
		return loList;
	}
}
