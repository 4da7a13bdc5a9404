/*
 * Declares a key store whose entries are addressed by a String called chain. Each key is guarded
 * by its own keypairPassword, and the store as a whole by the storePassword given to load and
 * save. init chooses the store, optionally with a file and provider; create or load fills it;
 * entries are read and written by chain name; save writes it back.
 */
package com.telbevex.csf.common;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;

/*--------------------------------------------------------------------------------*/

public interface CSFIKeyStore extends CSFIBaseServices
{

	public void init ( String store ) throws CSFException;

	public void init ( String file, String provider ) throws CSFException;


	/**
	 * Unlike the load overloads, create takes a keypairPassword, which ties the new entry to the
	 * same password that getKey and setKey use.
	 */
	public void create ( String chain, String keypairPassword ) throws CSFException;


	public void load ( String storePassword, String file ) throws CSFException;

	public void load ( String chain ) throws CSFException;


	public Key getKey ( String chain, String keypairPassword ) throws CSFException;

	public void setKey ( String chain, Key key, String keypairPassword ) throws CSFException;

	/**
	 * Same as the three-argument setKey, but also stores a Certificate with the key under the same
	 * chain name.
	 */
	public void setKey ( String chain, Key key, String keypairPassword, Certificate certificate ) throws CSFException;


    public Certificate getCertificate ( String chain ) throws CSFException;

    public void setCertificate ( String chain, Certificate certificate ) throws CSFException;


    public Certificate[] getCertificateChain ( String chain ) throws CSFException;


	public PublicKey getPublicKey ( String chain ) throws CSFException;


	public void save ( String storePassword ) throws CSFException;


	/**
	 * Only getURL declares no CSFException, so it can be called freely to report where the store
	 * lives.
	 */
	public String getURL();

}

/*--------------------------------------------------------------------------------*/
