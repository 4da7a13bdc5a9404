/*
 * Declares a CSFIDevice that init binds to a CSFIKeyStore entry by alias and password. It supplies
 * a signing key and the matching verification key, DN and Certificate, each either for a named
 * alias or with no arguments.
 */
package com.telbevex.csf.common;

import java.security.Key;
import java.security.cert.Certificate;

/*--------------------------------------------------------------------------------*/

public interface CSFISigningDevice extends CSFIDevice
{

	public void init ( CSFIKeyStore keystore, String alias, String password ) throws CSFException;


	/**
	 * Only the signing key needs a password; every verification getter takes just an alias.
	 */
	public Key getSigningKey ( String alias, String password ) throws CSFException;

	public Key getSigningKey() throws CSFException;


	public Key getVerificationKey ( String alias ) throws CSFException;

	public Key getVerificationKey() throws CSFException;


	/**
	 * The DN is returned as a plain String, apart from the Certificate returned by
	 * getVerificationCertificate.
	 */
	public String getVerificationDN ( String alias ) throws CSFException;

	public String getVerificationDN() throws CSFException;


	public Certificate getVerificationCertificate ( String alias ) throws CSFException;

	public Certificate getVerificationCertificate() throws CSFException;

}

/*--------------------------------------------------------------------------------*/
