package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;

/**
 * Exception indicating an error occurred during certificate publishing.
 */

public class CSFCertPublisherException extends CSFException {

	public CSFCertPublisherException() {
		super();
	}
	
	/**
	* Exception indicating an error occurred during certificate publishing.
	*
	* @param fsMessage The exception message.
	*/
	public CSFCertPublisherException(String fsMessage)  {
		super(fsMessage);
	}

	/**
	* Exception indicating an error occurred during certificate publishing.
	*
	* @param fsMessage The exception message.
	* @param foCause The exception trace.
	*/
	public CSFCertPublisherException(String fsMessage, Throwable foCause)  {
		super(fsMessage,foCause);
	}
	
}
