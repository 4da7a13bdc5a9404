package com.telbevex.csf.global;

/*****************************************************************************
 * Class Description: The root of the unchecked CSF exceptions.
 ****************************************************************************/

public class CSFGlobalRunTimeException extends RuntimeException
{

	/**
	 * Constructs a new CSFGlobalRunTimeException instance.
	 */
	public CSFGlobalRunTimeException()
	{
		super();
	}

	public CSFGlobalRunTimeException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFGlobalRunTimeException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
