package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;

/**
 * Exception indicating an error occurred during certificate requesting.
 */

public class CSFCertRequestException extends CSFException {

	public CSFCertRequestException() {
		super();
	}
	
	/**
	* Exception indicating an error occurred during certificate requesting.
	*
	* @param fsMessage The exception message.
	*/
	public CSFCertRequestException(String fsMessage)  {
		super(fsMessage);
	}

	/**
	* Exception indicating an error occurred during certificate requesting.
	*
	* @param fsMessage The exception message.
	* @param foCause The exception trace.
	*/
	public CSFCertRequestException(String fsMessage, Throwable foCause)  {
		super(fsMessage,foCause);
	}
	
}
