package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;

/**
 * Exception indicating an error occurred during CRL publishing.
 */

public class CSFCRLPublisherException extends CSFException {

	public CSFCRLPublisherException() {
		super();
	}
	
	/**
	* Exception indicating an error occurred during CRL publishing.
	*
	* @param fsMessage The exception message.
	*/
	public CSFCRLPublisherException(String fsMessage)  {
		super(fsMessage);
	}

	/**
	* Exception indicating an error occurred during CRL publishing.
	*
	* @param fsMessage The exception message.
	* @param foCause The exception trace.
	*/
	public CSFCRLPublisherException(String fsMessage, Throwable foCause)  {
		super(fsMessage,foCause);
	}
	
}
