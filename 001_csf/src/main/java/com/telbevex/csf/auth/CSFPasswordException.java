package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * Password exception.
 */
public class CSFPasswordException extends CSFException
{
	/**
	 * Creates a new, empty password exception.
	 */
	public CSFPasswordException()
	{
	}

	/**
	 * Creates a new password exception, using the specified exception message.
	 * 
	 * @param fsMessage	the exception message
	 */
	public CSFPasswordException(String fsMessage)
	{
		super(fsMessage);
	}

	/**
	 * Creates a new password exception, using the user-specified exception message and causing exception.
	 * 
	 * @param fsMessage		the exception message
	 * @param foCause			Throwable that caused this exception to be generated.
	 */
	public CSFPasswordException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
