package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;

/**
 * Exception indicating an error occurred during CRL generation.
 */

public class CSFCRLGeneratorException extends CSFException {

	public CSFCRLGeneratorException() {
		super();
	}
	
	/**
	* Exception indicating an error occurred during CRL generation.
	*
	* @param fsMessage The exception message.
	*/
	public CSFCRLGeneratorException(String fsMessage)  {
		super(fsMessage);
	}

	/**
	* Exception indicating an error occurred during CRL generation.
	*
	* @param fsMessage The exception message.
	* @param foCause The exception trace.
	*/
	public CSFCRLGeneratorException(String fsMessage, Throwable foCause)  {
		super(fsMessage,foCause);
	}
	
}
