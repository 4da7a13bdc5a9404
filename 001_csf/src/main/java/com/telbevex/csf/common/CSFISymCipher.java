/*
 * Declares a symmetric cipher. init picks the algorithm and optionally a provider; encrypt or
 * decrypt sets the direction with a key as raw bytes, as a Key or with neither; update and doFinal
 * feed data; getCipherText and getKeyData read the results.
 */
package com.telbevex.csf.common;

import java.security.Key;

/*--------------------------------------------------------------------------------*/

public interface CSFISymCipher extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;


/**
 * Encrypt and decrypt each come in the same three forms: no key, raw key bytes, or a
 * java.security.Key.
 */
public void encrypt() throws CSFException;

public void encrypt ( byte[] keyData ) throws CSFException;

public void encrypt ( Key key ) throws CSFException;


public void decrypt() throws CSFException;

public void decrypt ( byte[] keyData ) throws CSFException;

public void decrypt ( Key key ) throws CSFException;


public void update ( byte[] data ) throws CSFException;

public void update ( String data ) throws CSFException;


/**
 * doFinal returns void, so output is read afterward through getCipherText.
 */
public void doFinal() throws CSFException;

public void doFinal ( byte[] data ) throws CSFException;

public void doFinal ( String data ) throws CSFException;


public byte[] getCipherText() throws CSFException;

public byte[] getKeyData() throws CSFException;

}

/*--------------------------------------------------------------------------------*/
