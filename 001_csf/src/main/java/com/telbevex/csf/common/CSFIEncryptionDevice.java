/*
 * Describes a CSFIDevice that init binds to a CSFIKeyStore entry named by alias and password. Each
 * key getter either names an alias and password itself or takes no arguments.
 */
package com.telbevex.csf.common;

import java.security.Key;

/*--------------------------------------------------------------------------------*/

public interface CSFIEncryptionDevice extends CSFIDevice
{

	public void init ( CSFIKeyStore keystore, String alias, String password ) throws CSFException;


	/**
	 * Encryption and decryption keys have separate getters, so a device can hand out different Key
	 * objects for each direction.
	 */
	public Key getEncryptionKey ( String alias, String password ) throws CSFException;

	public Key getEncryptionKey() throws CSFException;


	public Key getDecryptionKey ( String alias, String password ) throws CSFException;

	public Key getDecryptionKey() throws CSFException;

}

/*--------------------------------------------------------------------------------*/
