package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the PBE Cipher Exception messaging class.
 ****************************************************************************/

public class CSFPBECipherException extends CSFException
{

	/**
	 * Constructs a new CSFPBECipherException instance.
	 */
	public CSFPBECipherException()
	{
		super();
	}

	public CSFPBECipherException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFPBECipherException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
