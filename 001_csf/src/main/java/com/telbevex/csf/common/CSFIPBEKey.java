/*
 * Declares a password-derived key. init picks the algorithm and optionally a provider; generate
 * derives the key from a password, with or without salt and an iteration count; save and load move
 * it to and from bytes.
 */
package com.telbevex.csf.common;

import java.security.spec.AlgorithmParameterSpec;

/*--------------------------------------------------------------------------------*/

public interface CSFIPBEKey extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;


/**
 * Exposes the AlgorithmParameterSpec so a cipher can be initialised with the same parameters the
 * key used.
 */
public AlgorithmParameterSpec getAlgorithmParameterSpec() throws CSFException;


public String getAlgorithm();

public String getProvider();


public void generate ( String password, byte[] salt, int iterations ) throws CSFException;

public void generate ( String password ) throws CSFException;


public byte[] save() throws CSFException;

/**
 * Load comes in two forms: a password with the saved key bytes, or a password with an explicit
 * salt and iteration count.
 */
public void load ( String password, byte[] keyData ) throws CSFException;

public void load ( String password, byte[] keySalt, int keyIterations ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
