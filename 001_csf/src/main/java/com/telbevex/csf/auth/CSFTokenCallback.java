package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFIToken;

import javax.security.auth.callback.Callback;

public class CSFTokenCallback implements Callback {

	private CSFIToken moToken = null;

/**
* Sets the token.
*
* @param foToken the token
*/
	public void setToken (CSFIToken foToken) {
		moToken = foToken;
	}

/**
* Gets the token.
*
* @return the token
*/
	public CSFIToken getToken() {
		return moToken;
	}

/**
* Clears the token.
*
*/
	public void clearToken() {
		moToken = null;
	}
}
