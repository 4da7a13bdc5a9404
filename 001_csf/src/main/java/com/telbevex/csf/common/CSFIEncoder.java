/*
 * Declares a two-way text encoding: encode turns a String or a byte array into a String, and
 * decode maps a String back to bytes.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIEncoder extends CSFIBaseServices
{

public String encode ( String data ) throws CSFException;

public String encode ( byte[] data ) throws CSFException;

public byte[] decode ( String data ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
