package com.telbevex.csf.global;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;

/* SKELETON - to be implemented (issue 3) */
public class CSFGlobalKeyStore
{
	public CSFGlobalKeyStore(String fsSecurityRealm) { }
	public void setPreferences(CSFIGlobalPreferences foPreferences) { }
	public void setType(String fsType) { }
	public void setProvider(String fsProvider) { }
	public void setURL(String fsURL) { }
	public String getType() { return null; }
	public String getProvider() { return null; }
	public String getURL() { return null; }
	public void init() throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public Object getEngine() { return null; }
	public void create(String fsURL, String fsStorePassword) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void load(String fsURL, String fsStorePassword) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public Key getKey(String fsAlias, String fsKeyPassword) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public PublicKey getPublicKey(String fsAlias) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public Certificate getCertificate(String fsAlias) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public Certificate[] getCertificateChain(String fsAlias) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void setKey(String fsAlias, Key foKey, String fsStorePassword, String fsKeyPassword) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void setKey(String fsAlias, Key foKey, String fsStorePassword, String fsKeyPassword, Certificate foCertificate) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void setCertificate(String fsStorePassword, String fsAlias, Certificate foCertificate) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public void save(String fsStorePassword) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
}
