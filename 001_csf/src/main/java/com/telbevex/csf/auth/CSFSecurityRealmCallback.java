package com.telbevex.csf.auth;

import javax.security.auth.callback.Callback;

/**
* Encapsulates the security realm information used during authentication. 
* 
*
*/
public class CSFSecurityRealmCallback implements Callback {
	
	private String msSecurityRealm = null;

/**
* Sets the security realm.
*
* @param fsSecurityRealm the security realm
*/
	public void setSecurityRealm (String fsSecurityRealm) {
		msSecurityRealm = fsSecurityRealm;
	}
	
/**
* Gets the security realm.
*
* @return the security realm
*/
	public String getSecurityRealm() {
		return msSecurityRealm;
	}
}
