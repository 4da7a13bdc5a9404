package com.telbevex.csf.global;

/*****************************************************************************
 * Class Description: Hands out the LDAP services behind CSFLDAPServices. Each
 * call gives a new instance, because each CSFLDAPServices keeps its own and
 * initialises it with its own connection.
 ****************************************************************************/

public class CSFGlobalLDAPServicesManager
{
	private static final CSFGlobalLDAPServicesManager moInstance = new CSFGlobalLDAPServicesManager();

	/**
	 * Returns the single CSFGlobalLDAPServicesManager.
	 */
	public static CSFGlobalLDAPServicesManager getInstance()
	{
		return moInstance;
	}

	/**
	 * Returns new LDAP services for a security realm (null = default realm).
	 */
	public CSFIGlobalLDAPServices getServices(String fsSecurityRealm)
	{
		return new CSFGlobalLDAPServices(fsSecurityRealm);
	}
}
