package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
* An exception that is thrown by operations encapsulating tokens.
* 
*
*/

public class CSFTokenException extends CSFException {


/**
* Constructor for CSFTokenException.
*/
public CSFTokenException() {
	super();
}

/**
* Constructor for CSFTokenException with the specified message.
*
* @param fsMessage the exception message.
*/
public CSFTokenException(String fsMessage) {
	super(fsMessage);
}


/**
* Constructor for CSFTokenException with the specified message and root cause.
*
* @param fsMessage the exception message.
* @param foCause the base cause for the exception.
*/
public CSFTokenException(String fsMessage, Throwable foCause) {
	super(fsMessage, foCause);
}
}
