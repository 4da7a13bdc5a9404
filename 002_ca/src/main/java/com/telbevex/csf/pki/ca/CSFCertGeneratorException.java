package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;

/**
 * Exception indicating an error occurred during certificate generation
 */
public class CSFCertGeneratorException extends CSFException {

	public CSFCertGeneratorException() {
		super();
	}
	
	/**
	* Exception indicating an error occurred during certificate generation
	*
	* @param fsMessage The exception message.
	*/
	public CSFCertGeneratorException(String fsMessage)  {
		super(fsMessage);
	}

	/**
	* Exception indicating an error occurred during certificate generation
	*
	* @param fsMessage The exception message.
	* @param foCause The exception trace.
	*/
	public CSFCertGeneratorException(String fsMessage, Throwable foCause)  {
		super(fsMessage,foCause);
	}
	
}
