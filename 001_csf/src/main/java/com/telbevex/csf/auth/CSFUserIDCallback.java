package com.telbevex.csf.auth;

import javax.security.auth.callback.Callback;

public class CSFUserIDCallback implements Callback {
	
	private String msUserID = null;

/**
* Sets the userID.
*
* @param fsUserID the userID
*/
	public void setUserID (String fsUserID) {
		msUserID = fsUserID;
	}

/**
* Gets the userID.
*
* @return the userID
*/
	public String getUserID() {
		return msUserID;
	}
}
