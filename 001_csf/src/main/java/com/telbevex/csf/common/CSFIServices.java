/*
 * Declares the base service contract: a version String, the underlying engine as an Object, init,
 * and dump and log for diagnostics.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIServices
{

public String getVersion();


public Object getEngine();

public void init() throws CSFException;


public void dump();

/**
 * log takes any Object and an int level, so message type and level meaning are up to each
 * implementation.
 */
public void log ( Object o, int level );

}

/*--------------------------------------------------------------------------------*/
