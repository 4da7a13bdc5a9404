/*
 * Declares a password-based cipher. init picks the algorithm and optionally a provider, and
 * encrypt or decrypt starts work from a password together with either key data or a salt and an
 * iteration count. update then feeds in data, as bytes or as a String, and doFinal completes it.
 * These methods return void, so the output stays in the object and is read through getCipherText
 * and getKeyData.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIPBECipher extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;


public void encrypt ( String password ) throws CSFException;

public void encrypt ( String password, byte[] keyData ) throws CSFException;

public void encrypt ( String password, byte[] salt, int iterations ) throws CSFException;


public void decrypt() throws CSFException;

public void decrypt ( String password, byte[] keyData ) throws CSFException;

public void decrypt ( String password, byte[] salt, int iterations ) throws CSFException;


public void update ( byte[] data ) throws CSFException;

public void update ( String data ) throws CSFException;


public void doFinal() throws CSFException;

public void doFinal ( byte[] data ) throws CSFException;

public void doFinal ( String data ) throws CSFException;


public byte[] getCipherText() throws CSFException;

public byte[] getKeyData() throws CSFException;

}

/*--------------------------------------------------------------------------------*/
