/*
 * Wraps a key store. init picks the store type and optionally a provider, and create or load binds
 * the store to a URL with a store password. Keys and certificates are then read and written by
 * alias, and save writes the store back under a password. The load overload without a URL,
 * together with getURL, shows that the location is kept as object state between calls.
 */
package com.telbevex.csf.common;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;

/*--------------------------------------------------------------------------------*/

public interface CSFIKeyStore extends CSFIBaseServices
{

	public void init ( String type ) throws CSFException;

	public void init ( String type, String provider ) throws CSFException;


	public void create ( String url, String storePassword ) throws CSFException;


	public void load ( String url, String storePassword ) throws CSFException;

	public void load ( String storePassword ) throws CSFException;


	/**
	 * Each key entry takes its own password, separate from the store password that create, load
	 * and save use.
	 */
	public Key getKey ( String alias, String keypairPassword ) throws CSFException;

	public void setKey ( String alias, Key key, String keypairPassword ) throws CSFException;

	public void setKey ( String alias, Key key, String keypairPassword, Certificate certificate ) throws CSFException;


    public Certificate getCertificate ( String alias ) throws CSFException;

    public void setCertificate ( String alias, Certificate certificate ) throws CSFException;


    public Certificate[] getCertificateChain ( String alias ) throws CSFException;


	public PublicKey getPublicKey ( String alias ) throws CSFException;


	public void save ( String storePassword ) throws CSFException;


	public String getURL();

}

/*--------------------------------------------------------------------------------*/
