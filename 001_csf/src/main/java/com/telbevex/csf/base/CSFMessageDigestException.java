package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the MessageDigest Exception messaging class.
 ****************************************************************************/

public class CSFMessageDigestException extends CSFException
{

	/**
	 * Constructs a new CSFMessageDigestException instance.
	 */
	public CSFMessageDigestException()
	{
		super();
	}

	public CSFMessageDigestException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFMessageDigestException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
