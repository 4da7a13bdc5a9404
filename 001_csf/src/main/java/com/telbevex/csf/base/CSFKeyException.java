package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the SecurityKey Exception messaging class.
 ****************************************************************************/

public class CSFKeyException extends CSFException
{

	/**
	 * Constructs a new CSFKeyException instance.
	 */
	public CSFKeyException()
	{
		super();
	}

	public CSFKeyException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFKeyException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
