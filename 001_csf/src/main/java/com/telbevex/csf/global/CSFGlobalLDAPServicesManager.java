package com.telbevex.csf.global;

/* SKELETON - to be implemented (issue 4) */
public class CSFGlobalLDAPServicesManager
{
	private static final CSFGlobalLDAPServicesManager moInstance = new CSFGlobalLDAPServicesManager();
	public static CSFGlobalLDAPServicesManager getInstance() { return moInstance; }
	public CSFIGlobalLDAPServices getServices(String fsSecurityRealm) { return null; }
}
