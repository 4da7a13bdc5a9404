/*
 * Declares the public key infrastructure side of a CSFManager. It holds a CSFManager and a
 * CSFIPreferences and returns scoped helpers: certificates and their generation, requests and
 * publishing, and revocation lists with their generators and publishers.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIPKIManager 
{

public CSFManager getCSFManager();

public void setCSFManager ( CSFManager csfManager ) throws CSFException;


public CSFIPreferences getPreferences();

public void setPreferences ( CSFIPreferences preferences );


public CSFICertificate getCertificate ( String scope ) throws CSFException;


public CSFICertificateGenerator getCertificateGenerator ( String scope ) throws CSFException;

public CSFICertificateRequest getCertificateRequest ( String scope ) throws CSFException;

public CSFICertificatePublisher getCertificatePublisher ( String scope ) throws CSFException;


/**
 * getCertificateExtensions is the only getter here without a scope argument, so it returns one
 * extension helper no matter which scope is in use.
 */
public CSFICertificateExtensions getCertificateExtensions() throws CSFException;


/**
 * Revocation list support is split into three scoped objects: the list itself, a generator and a
 * publisher.
 */
public CSFICRL getCRL ( String scope ) throws CSFException;


public CSFICRLGenerator getCRLGenerator ( String scope ) throws CSFException;


public CSFICRLPublisher getCRLPublisher ( String scope ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
