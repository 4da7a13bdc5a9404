package com.telbevex.csf.global;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.bouncycastle.jce.X509Principal;

/*****************************************************************************
 * Class Description: Static PKI helpers. Distinguished names are given and
 * returned in LDAP (RFC 2253) form: the most specific name part first.
 ****************************************************************************/

public final class CSFGlobalPKIUtil
{
	private CSFGlobalPKIUtil()
	{
	}

	/**
	 * Returns true if the certificate is an X.509 certificate whose basic
	 * constraints say it is a CA.
	 */
	public static boolean isCACertificate(Certificate foCertificate)
	{
		return (foCertificate instanceof X509Certificate) && (((X509Certificate) foCertificate).getBasicConstraints() >= 0);
	}

	/**
	 * Returns the X509Principal for a DN written most specific part first
	 * ("CN=CA,O=Telbevex,C=US"); it is encoded in the reverse order, as X.509 wants.
	 */
	public static X509Principal getX509PrincipalForDN(String fsDN) throws CSFGlobalException
	{
		try
		{
			return new X509Principal(true, fsDN);
		}
		catch (RuntimeException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_BAD_DN", fsDN), loException);
		}
	}

	/**
	 * Returns the subject DN of an X.509 certificate in RFC 2253 form.
	 */
	public static String getSubjectDNFromCertificate(Certificate foCertificate) throws CSFGlobalException
	{
		return toX509Certificate(foCertificate).getSubjectX500Principal().getName();
	}

	/**
	 * Returns the issuer DN of an X.509 certificate in RFC 2253 form.
	 */
	public static String getIssuerDNFromCertificate(Certificate foCertificate) throws CSFGlobalException
	{
		return toX509Certificate(foCertificate).getIssuerX500Principal().getName();
	}

	/**
	 * Returns the issuer DN of a CRL in RFC 2253 form.
	 */
	public static String getIssuerDNFromCRL(X509CRL foCRL)
	{
		return foCRL.getIssuerX500Principal().getName();
	}

	/**
	 * Returns the JDK certificate factory of the realm's certificate type; it
	 * reads DER and PEM of any BEGIN label (e.g. "BEGIN CRL").
	 */
	static CertificateFactory getCertificateFactory(CSFIGlobalPreferences foPreferences, String fsSecurityRealm) throws CertificateException
	{
		String lsType = (foPreferences == null) ? null : foPreferences.getPKICertType(fsSecurityRealm);
		return CertificateFactory.getInstance(CSFGlobalUtil.strIsEmpty(lsType) ? "X.509" : lsType);
	}

	/**
	 * Reads the attributes of an LDAP entry and returns the first non-empty
	 * binary value, or null.
	 */
	static byte[] readFromLDAP(String fsSecurityRealm, CSFIGlobalPreferences foPreferences, CSFILDAPConnection foConnection,
		String fsDN, String[] foAttributeNames) throws CSFGlobalException
	{
		CSFIGlobalLDAPServices loServices = CSFGlobalLDAPServicesManager.getInstance().getServices(fsSecurityRealm);
		loServices.setPreferences(foPreferences);
		loServices.init(foConnection);
		try
		{
			Attributes loAttributes = loServices.read(fsDN, foAttributeNames);
			for (int liIndex = 0; (loAttributes != null) && (liIndex < foAttributeNames.length); liIndex++)
			{
				Attribute loAttribute = loAttributes.get(foAttributeNames[liIndex]);
				Object loValue = ((loAttribute == null) || (loAttribute.size() == 0)) ? null : loAttribute.get();
				if ((loValue instanceof byte[]) && (((byte[]) loValue).length > 0))
				{
					return (byte[]) loValue;
				}
			}
			return null;
		}
		catch (NamingException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_LDAP_CANNOT_SETUP_CONNECTION"), loException);
		}
		finally
		{
			loServices.close();
		}
	}

	static X509Certificate toX509Certificate(Certificate foCertificate) throws CSFGlobalException
	{
		if (!(foCertificate instanceof X509Certificate))
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_INVALID_TOKEN_CLASS",
				(foCertificate == null) ? "null" : foCertificate.getClass().getName(), X509Certificate.class.getName()));
		}
		return (X509Certificate) foCertificate;
	}
}
