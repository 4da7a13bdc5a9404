/*
 * Declares a random value source. init picks the algorithm and optionally a provider; getters
 * return bytes, shorts, ints, longs or a String.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIRandomNumberGenerator extends CSFIBaseServices
{

public void init ( String algorithmName ) throws CSFException;

public void init ( String algorithmName, String algorithmProvider ) throws CSFException;



/**
 * The size argument to both the byte array getter and the String getter is an int count.
 */
public byte[] getRandomByteArray ( int arraySize ) throws CSFException;

public byte getRandomByte() throws CSFException;

public short getRandomShort() throws CSFException;

/**
 * Ranged overloads take a min and max of the same primitive type; no overload checks min against
 * max here.
 */
public short getRandomShort ( short rangeMin, short rangeMax ) throws CSFException;

public int getRandomInt() throws CSFException;

public int getRandomInt ( int rangeMin, int rangeMax ) throws CSFException;

public long getRandomLong() throws CSFException;

public long getRandomLong ( long rangeMin, long rangeMax ) throws CSFException;

public String getRandomString ( int arraySize ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
