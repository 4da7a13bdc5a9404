package com.telbevex.csf.auth;

import java.io.Serializable;
import java.security.Principal;

/**
* Provides a principal for representing the user. This principal uses the 
* userID given during the login process to construct and return the name of the 
* principal.
* <p>
* 
*
*/

public class CSFUserIDPrincipal implements Principal, Serializable {
	
	private String msUserID;

	/**
	* Constructs a new CSFUserIDPrincipal using the userID specified.
	*
	* @param fsUserID the established userID
	*/
	private CSFUserIDPrincipal (String fsUserID) {
		msUserID = fsUserID;
	}
	
	/**
	* Gets an instance of the UserID principal.
	*
	* @param fsUserID the userID
	* @return an instance of the UserID principal	
	*/
	public static CSFUserIDPrincipal getInstance (String fsUserID) {
		return new CSFUserIDPrincipal (fsUserID);
	}
	
	/**
	* @see java.security.Principal#equals(Object) Principal.equals()
	*/
	public boolean equals(Object foObject) {
		CSFUserIDPrincipal loOther;
		
		if (!(foObject instanceof CSFUserIDPrincipal)) {
			return false;
		}
		
		loOther = (CSFUserIDPrincipal)foObject;
		
		if (msUserID.equals(loOther.getName())) {
			return true;
		}
		
		return false;
		
	}

	/**
	* @see java.security.Principal#getName() Principal.getName().
	*/
	public String getName() {
		return msUserID;
	}
	
	/**
	* @see java.security.Principal#hashCode() Principal.hashCode()
	*/
	public int hashCode() {
		return msUserID.hashCode();
	}
	
	/**
	* @see java.security.Principal#toString() Principal.toString();
	*/
	public String toString () {
		return getName();
	}
}
