package com.telbevex.csf.global;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;

/*****************************************************************************
 * Class Description: An X.509 certificate read from DER or PEM bytes, a file,
 * or the LDAP entry of a DN (user certificate attribute, else CA certificate
 * attribute of the realm's preferences).
 ****************************************************************************/

public class CSFGlobalCertificate
{
	private String msSecurityRealm = null;
	private CSFILDAPConnection moConnection = null;
	private CSFIGlobalPreferences moPreferences = null;
	private Certificate moCertificate = null;

	/**
	 * Constructs a new CSFGlobalCertificate instance for a security realm.
	 */
	public CSFGlobalCertificate(String fsSecurityRealm)
	{
		msSecurityRealm = fsSecurityRealm;
	}

	/**
	 * Sets the LDAP connection that init(String) reads with.
	 */
	public void setLDAPConnection(CSFILDAPConnection foConnection)
	{
		moConnection = foConnection;
	}

	/**
	 * Sets the preferences (certificate type, LDAP attribute names).
	 */
	public void setPreferences(CSFIGlobalPreferences foPreferences)
	{
		moPreferences = foPreferences;
	}

	/**
	 * Returns the java.security.cert.Certificate.
	 */
	public Object getEngine()
	{
		return moCertificate;
	}

	/**
	 * Wraps a certificate.
	 */
	public void init(Certificate foCertificate)
	{
		moCertificate = foCertificate;
	}

	/**
	 * Reads the certificate of a DN from LDAP.
	 */
	public void init(String fsDN) throws CSFGlobalException
	{
		byte[] loData = CSFGlobalPKIUtil.readFromLDAP(msSecurityRealm, moPreferences, moConnection, fsDN, new String[] {
			moPreferences.getPKILDAPUserCertAttribute(msSecurityRealm), moPreferences.getPKILDAPCACertAttribute(msSecurityRealm)});
		if (loData == null)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_USER_LDAP_ENTRY_DOES_NOT_EXIST", fsDN));
		}
		init(loData);
	}

	/**
	 * Reads a certificate from DER or PEM bytes.
	 */
	public void init(byte[] foData) throws CSFGlobalException
	{
		try
		{
			moCertificate = CSFGlobalPKIUtil.getCertificateFactory(moPreferences, msSecurityRealm).generateCertificate(new ByteArrayInputStream(foData));
		}
		catch (CertificateException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_CANNOT_IMPORT_TOKEN"), loException);
		}
	}

	/**
	 * Reads a certificate from a DER or PEM file.
	 */
	public void init(File foFile) throws CSFGlobalException
	{
		try
		{
			init(Files.readAllBytes(foFile.toPath()));
		}
		catch (IOException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_FILE_NOT_FOUND", foFile.getName()), loException);
		}
	}

	/**
	 * Checks that the certificate is valid now; appends the reason to the
	 * errors and returns false if it is not.
	 */
	public boolean verify(List foErrors)
	{
		try
		{
			CSFGlobalPKIUtil.toX509Certificate(moCertificate).checkValidity();
			return true;
		}
		catch (CSFGlobalException loException)
		{
			foErrors.add(loException.getMessage());
		}
		catch (CertificateException loException)
		{
			foErrors.add(CSFGlobalUtil.formatMessage("ERR_PKI_INVALID_TOKEN", loException.getMessage()));
		}
		return false;
	}
}
