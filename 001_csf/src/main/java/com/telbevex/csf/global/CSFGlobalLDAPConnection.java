package com.telbevex.csf.global;

/* SKELETON - to be implemented (issue 4) */
public class CSFGlobalLDAPConnection implements CSFILDAPConnection
{
	public CSFGlobalLDAPConnection() { }
	public void setBaseDN(String fsBaseDN) { }
	public String getBaseDN() { return null; }
	public void setURL(String fsHost, int fiPort) { }
	public String getURL() { return null; }
	public void setTracing(boolean fboolTracing) { }
	public boolean getTracing() { return false; }
	public void setEnableSSL(boolean fboolEnableSSL) { }
	public boolean getEnableSSL() { return false; }
	public void setEnableConnectionPooling(boolean fboolEnableConnectionPooling) { }
	public boolean getEnableConnectionPooling() { return false; }
	public void setReferralType(String fsReferralType) { }
	public String getReferralType() { return null; }
	public void setUserDN(String fsUserDN) { }
	public String getUserDN() { return null; }
	public void setPassword(String fsPassword) throws CSFGlobalException { }
	public char[] getPassword() { return null; }
	public void clearPasswords() { }
}
