package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the Preferences Exception messaging class.
 ****************************************************************************/

public class CSFPreferencesException extends CSFException
{

	/**
	 * Constructs a new CSFPreferencesException instance.
	 */
	public CSFPreferencesException()
	{
		super();
	}

	public CSFPreferencesException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFPreferencesException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
