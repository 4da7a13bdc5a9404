/*
 * Declares a buffer that protects data. update and doFinal feed bytes or text; getSecureData and
 * getData return the processed and plain forms; clear empties it.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFISecureData extends CSFIBaseServices
{


public void update ( byte[] data ) throws CSFException;

public void update ( String data ) throws CSFException;



public void doFinal() throws CSFException;

public void doFinal ( byte[] data ) throws CSFException;

public void doFinal ( String data ) throws CSFException;



/**
 * The getters and clear declare no exception, unlike update and doFinal.
 */
public byte[] getSecureData();

public byte[] getData();



public void clear();



}

/*--------------------------------------------------------------------------------*/
