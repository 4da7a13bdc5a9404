package com.telbevex.csf.global;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509CRL;

/*****************************************************************************
 * Class Description: An X.509 CRL read from DER or PEM bytes, a file, a
 * stream, or the CRL attribute of the LDAP entry of a DN.
 ****************************************************************************/

public class CSFGlobalCRL
{
	private String msSecurityRealm = null;
	private CSFILDAPConnection moConnection = null;
	private CSFIGlobalPreferences moPreferences = null;
	private X509CRL moCRL = null;

	/**
	 * Constructs a new CSFGlobalCRL instance for a security realm.
	 */
	public CSFGlobalCRL(String fsSecurityRealm)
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
	 * Returns the java.security.cert.X509CRL.
	 */
	public Object getEngine()
	{
		return moCRL;
	}

	/**
	 * Reads the CRL of a (CA) DN from LDAP.
	 */
	public void init(String fsDN) throws CSFGlobalException
	{
		byte[] loData = CSFGlobalPKIUtil.readFromLDAP(msSecurityRealm, moPreferences, moConnection, fsDN,
			new String[] {moPreferences.getPKILDAPCACRLAttribute(msSecurityRealm)});
		if (loData == null)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_CA_LDAP_ENTRY_DOES_NOT_EXIST", fsDN));
		}
		init(loData);
	}

	/**
	 * Reads a CRL from DER or PEM bytes.
	 */
	public void init(byte[] foData) throws CSFGlobalException
	{
		init(new ByteArrayInputStream(foData));
	}

	/**
	 * Reads a CRL from a DER or PEM file.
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
	 * Reads a CRL from a stream of DER or PEM.
	 */
	public void init(InputStream foIn) throws CSFGlobalException
	{
		try
		{
			moCRL = (X509CRL) CSFGlobalPKIUtil.getCertificateFactory(moPreferences, msSecurityRealm).generateCRL(foIn);
		}
		catch (GeneralSecurityException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PKI_CANNOT_IMPORT_CRL"), loException);
		}
	}

	/**
	 * Returns true if the CRL's signature verifies with the (CA's) public key.
	 */
	public boolean verify(PublicKey foPublicKey)
	{
		try
		{
			moCRL.verify(foPublicKey);
			return true;
		}
		catch (GeneralSecurityException loException)
		{
			return false;
		}
	}
}
