package com.telbevex.csf.global;

import java.util.Arrays;

/*****************************************************************************
 * Class Description: The settings of a connection to an LDAP server: base
 * DN, host and port (as an ldap:// URL), tracing, SSL, connection pooling,
 * referral handling and the DN and password to bind with. The services read
 * the password through getPassword(), which a subclass may override.
 ****************************************************************************/

public class CSFGlobalLDAPConnection implements CSFILDAPConnection
{
	private String msBaseDN = null;
	private String msURL = null;
	private boolean mboolTracing = false;
	private boolean mboolEnableSSL = false;
	private boolean mboolEnableConnectionPooling = false;
	private String msReferralType = null;
	private String msUserDN = null;
	private char[] moPassword = null;

	/**
	 * Constructs a new CSFGlobalLDAPConnection instance with no settings.
	 */
	public CSFGlobalLDAPConnection()
	{
	}

	public void setBaseDN(String fsBaseDN)
	{
		msBaseDN = fsBaseDN;
	}

	public String getBaseDN()
	{
		return msBaseDN;
	}

	/**
	 * Sets the server as the URL ldap://host:port.
	 */
	public void setURL(String fsHost, int fiPort)
	{
		msURL = "ldap://" + fsHost + ":" + fiPort;
	}

	public String getURL()
	{
		return msURL;
	}

	public void setTracing(boolean fboolTracing)
	{
		mboolTracing = fboolTracing;
	}

	public boolean getTracing()
	{
		return mboolTracing;
	}

	public void setEnableSSL(boolean fboolEnableSSL)
	{
		mboolEnableSSL = fboolEnableSSL;
	}

	public boolean getEnableSSL()
	{
		return mboolEnableSSL;
	}

	public void setEnableConnectionPooling(boolean fboolEnableConnectionPooling)
	{
		mboolEnableConnectionPooling = fboolEnableConnectionPooling;
	}

	public boolean getEnableConnectionPooling()
	{
		return mboolEnableConnectionPooling;
	}

	/**
	 * Sets the JNDI referral handling: follow, ignore or throw.
	 */
	public void setReferralType(String fsReferralType)
	{
		msReferralType = fsReferralType;
	}

	public String getReferralType()
	{
		return msReferralType;
	}

	public void setUserDN(String fsUserDN)
	{
		msUserDN = fsUserDN;
	}

	public String getUserDN()
	{
		return msUserDN;
	}

	/**
	 * Sets the password to bind with.
	 */
	public void setPassword(String fsPassword) throws CSFGlobalException
	{
		moPassword = (fsPassword == null) ? null : fsPassword.toCharArray();
	}

	/**
	 * Returns a copy of the password to bind with, or null if none was set.
	 */
	public char[] getPassword()
	{
		return (moPassword == null) ? null : moPassword.clone();
	}

	/**
	 * Overwrites the password in memory.
	 */
	public void clearPasswords()
	{
		if (moPassword != null)
		{
			Arrays.fill(moPassword, '\0');
		}
	}
}
