package com.telbevex.csf.global;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;

/* SKELETON - to be implemented (issue 3) */
public class CSFGlobalCRL
{
	public CSFGlobalCRL(String fsSecurityRealm) { }
	public void setLDAPConnection(CSFILDAPConnection foConnection) { }
	public void setPreferences(CSFIGlobalPreferences foPreferences) { }
	public Object getEngine() { return null; }
	public void init(String fsDN) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void init(byte[] foData) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void init(File foFile) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void init(InputStream foIn) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public boolean verify(PublicKey foPublicKey) { return false; }
}
