/*
 * Declares a symmetric key that init binds to an algorithm and optionally a provider. generate
 * makes a key, with or without a size in bits; save and load move it to and from bytes or a Key.
 */
package com.telbevex.csf.common;

import java.security.Key;

/*--------------------------------------------------------------------------------*/

public interface CSFISymKey extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;


public String getAlgorithm();

public String getProvider();


public void generate() throws CSFException;

public void generate ( int keysize ) throws CSFException;


/**
 * save returns raw bytes that the byte array load overload can accept again.
 */
public byte[] save() throws CSFException;

public void load ( byte[] keyData ) throws CSFException;

public void load ( Key key ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
