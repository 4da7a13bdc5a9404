package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
* An exception that is thrown by operations encapsulating token factory.
* 
*
*/

public class CSFTokenFactoryException extends CSFException {


/**
* Constructor for CSFTokenFactoryException.
*/
public CSFTokenFactoryException() {
	super();
}

/**
* Constructor for CSFTokenFactoryException with the specified message.
*
* @param fsMessage the exception message.
*/
public CSFTokenFactoryException(String fsMessage) {
	super(fsMessage);
}


/**
* Constructor for CSFTokenFactoryException with the specified message and root cause.
*
* @param fsMessage the exception message.
* @param foCause the base cause for the exception.
*/
public CSFTokenFactoryException(String fsMessage, Throwable foCause) {
	super(fsMessage, foCause);
}
}
