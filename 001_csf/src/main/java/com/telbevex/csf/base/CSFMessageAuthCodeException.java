package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/**
 * The generic <code>CSFMessageAuthCodeException</code> is the exception thrown by the Message Authentication Code
 * component. The details of this exception are specified by the message.
 * 
 */
public class CSFMessageAuthCodeException extends CSFException {

		/**
	 * Creates a <code>CSFMessageAuthCodeException</code>.
	 */
	public CSFMessageAuthCodeException () {
		super();
	}

	/**
	 * Creates a <code>CSFMessageAuthCodeException</code> with the specified detail message.
	 * @param fsMessage java.lang.String The detail message.
	 */
	public CSFMessageAuthCodeException (String fsMessage) {
		super(fsMessage);
	}

	/**
	 * Creates a <code>CSFMessageAuthCodeException</code> with the specified detail message and cause.
	 * @param fsMessage java.lang.String The detail message.
	 * @param foCause java.lang.Throwable The cause.
	 */
	public CSFMessageAuthCodeException (String fsMessage, Throwable foCause) {
		super(fsMessage,foCause);
	}
}
