package com.telbevex.csf.global;

import java.io.File;
import java.security.cert.Certificate;
import java.util.List;

/* SKELETON - to be implemented (issue 3) */
public class CSFGlobalCertificate
{
	public CSFGlobalCertificate(String fsSecurityRealm) { }
	public void setLDAPConnection(CSFILDAPConnection foConnection) { }
	public void setPreferences(CSFIGlobalPreferences foPreferences) { }
	public Object getEngine() { return null; }
	public void init(Certificate foCertificate) { }
	public void init(String fsDN) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void init(byte[] foData) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void init(File foFile) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public boolean verify(List foErrors) { return false; }
}
