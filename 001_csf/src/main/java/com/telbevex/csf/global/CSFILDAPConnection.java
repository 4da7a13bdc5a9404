/*
 * Declares the settings of one LDAP connection, each set through a setter and read back through a
 * matching getter.
 */
package com.telbevex.csf.global;

/*****************************************************************************
 * Interface Description: The settings of a connection to an LDAP server.
 ****************************************************************************/

public interface CSFILDAPConnection
{
	public void setBaseDN(String fsBaseDN);
	public String getBaseDN();
	/**
	 * The URL is set from a separate host and port but is read back as a single String.
	 */
	public void setURL(String fsHost, int fiPort);
	public String getURL();
	public void setTracing(boolean fboolTracing);
	public boolean getTracing();
	public void setEnableSSL(boolean fboolEnableSSL);
	public boolean getEnableSSL();
	public void setEnableConnectionPooling(boolean fboolEnableConnectionPooling);
	public boolean getEnableConnectionPooling();
	public void setReferralType(String fsReferralType);
	public String getReferralType();
	public void setUserDN(String fsUserDN);
	public String getUserDN();
	/**
	 * The password is set as a String and can be rejected with CSFGlobalException; it is read back
	 * as a char array.
	 */
	public void setPassword(String fsPassword) throws CSFGlobalException;
	public char[] getPassword();
	public void clearPasswords();
}
