/*
 * Declares a signing and verifying contract on top of CSFIBaseServices. An init overload picks a
 * mode and, optionally, an algorithm, a provider and a CSFISigningDevice; update feeds bytes or
 * text; sign or verify closes the exchange, in the same init, update, finish shape as
 * java.security.Signature.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIDigitalSignature extends CSFIBaseServices
{

	public void init ( int mode ) throws CSFException;

	public void init ( int mode, String algorithm ) throws CSFException;

	public void init ( int mode, String algorithm, String provider ) throws CSFException;

	public void init ( int mode, String algorithm, String provider, CSFISigningDevice device ) throws CSFException;


	public void update ( byte[] data ) throws CSFException;

	public void update ( String data ) throws CSFException;


	public byte[] sign() throws CSFException;

	/**
	 * The caller passes the signature bytes to check, and a match comes back as a boolean, while
	 * errors arrive as CSFException.
	 */
	public boolean verify ( byte[] sig ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
