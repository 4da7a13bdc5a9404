package com.telbevex.csf.global;

/*****************************************************************************
 * Class Description: The root of the checked CSF exceptions.
 ****************************************************************************/

public class CSFGlobalException extends Exception
{

	/**
	 * Constructs a new CSFGlobalException instance.
	 */
	public CSFGlobalException()
	{
		super();
	}

	public CSFGlobalException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFGlobalException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
