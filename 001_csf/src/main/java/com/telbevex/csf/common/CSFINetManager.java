/*
 * Declares the network side of a CSFManager: it holds a CSFManager and a CSFIPreferences, hands
 * out socket providers by scope and supplies the host name check used for SSL connections.
 */
package com.telbevex.csf.common;

import javax.net.ssl.HostnameVerifier;

/*--------------------------------------------------------------------------------*/

public interface CSFINetManager
{

public CSFManager getCSFManager();

public void setCSFManager ( CSFManager csfManager ) throws CSFException;


public CSFIPreferences getPreferences();

public void setPreferences ( CSFIPreferences preferences );


/**
 * Scope is a String key, so each named configuration can yield its own CSFISocketProvider.
 */
public CSFISocketProvider getSocketProvider ( String scope ) throws CSFException;


public HostnameVerifier getSSLHostnameVerifier() throws CSFException;


}

/*--------------------------------------------------------------------------------*/
