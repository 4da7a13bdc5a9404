/*
 * Declares a message digest that init binds to an algorithm and optionally a provider. update
 * takes input as bytes, text, a FileInputStream or a File, and each input form has a matching
 * doFinal that returns the digest bytes.
 */
package com.telbevex.csf.common;

import java.io.File;
import java.io.FileInputStream;

/*--------------------------------------------------------------------------------*/

public interface CSFIMessageDigest extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;


public void update ( byte [] data ) throws CSFException;

public void update ( String data ) throws CSFException;

/**
 * Two file forms exist: one reads from an already open FileInputStream owned by the caller, the
 * other takes a File path.
 */
public void update ( FileInputStream source ) throws CSFException;

public void update ( File source ) throws CSFException;


public byte[] doFinal() throws CSFException;

public byte[] doFinal ( byte[] data ) throws CSFException;

public byte[] doFinal ( String data ) throws CSFException;

/**
 * Like update, doFinal offers a stream form and a File form, so a whole file can be hashed in one
 * call.
 */
public byte[] doFinal ( FileInputStream source ) throws CSFException;

public byte[] doFinal ( File source ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
