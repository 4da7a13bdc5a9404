/*
 * Declares a keyed message authentication code. init picks the algorithm, optionally a provider
 * and raw key bytes; update feeds data; a doFinal overload returns the MAC bytes, and its
 * argument, if any, is the final chunk of input.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIMessageAuthCode extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider, byte[] keyData ) throws CSFException;


public void update ( byte [] data ) throws CSFException;

public void update ( String data ) throws CSFException;


public byte[] doFinal() throws CSFException;

public byte[] doFinal ( byte[] data ) throws CSFException;

public byte[] doFinal ( String data ) throws CSFException;


/**
 * Returns the key as raw bytes, and the three-argument init accepts raw bytes too, so a key read
 * here can be passed back later.
 */
public byte[] getKeyData() throws CSFException;
}

/*--------------------------------------------------------------------------------*/
