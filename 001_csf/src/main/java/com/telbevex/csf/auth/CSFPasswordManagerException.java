package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * Password manager exception.
 */
public class CSFPasswordManagerException extends CSFException
{
	/**
	 * Creates a new, empty password manager exception.
	 */
	public CSFPasswordManagerException()
	{
	}

	/**
	 * Creates a new password manager exception, using the specified exception message.
	 * 
	 * @param fsMessage	the exception message
	 */
	public CSFPasswordManagerException(String fsMessage)
	{
		super(fsMessage);
	}

	/**
	 * Creates a new password manager exception, using the user-specified exception message and causing exception.
	 * 
	 * @param fsMessage	the exception message.
	 * @param foCause		Throwable that caused this exception to be generated.
	 */
	public CSFPasswordManagerException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
