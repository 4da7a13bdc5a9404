/*
 * Declares XML encryption over streams on top of CSFIXMLServices. init gives an alias, password,
 * algorithm and signature version, and encrypt and decrypt read from an InputStream and write to
 * an OutputStream.
 */
package com.telbevex.csf.common;

import java.io.InputStream;
import java.io.OutputStream;

/*--------------------------------------------------------------------------------*/

public interface CSFIXMLEncryption extends CSFIXMLServices
{

public void init ( String alias, String password, String algorithm, String signatureVersion ) throws CSFException;

/**
 * This init overload also takes a CSFIEncryptionDevice, the same device type that supplies
 * encryption and decryption keys for a key store entry.
 */
public void init ( String alias, String password, String algorithm, String signatureVersion, CSFIEncryptionDevice cryptoDevice ) throws CSFException;

public void encrypt ( InputStream is, OutputStream os ) throws CSFException;


public void decrypt ( InputStream is, OutputStream os ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
