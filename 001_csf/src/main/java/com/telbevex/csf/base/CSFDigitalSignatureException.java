package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the DigitalSignature Exception messaging class.
 ****************************************************************************/

public class CSFDigitalSignatureException extends CSFException
{

	/**
	 * Constructs a new DigitalSignatureException instance.
	 */
	public CSFDigitalSignatureException()
	{
		super();
	}

	public CSFDigitalSignatureException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFDigitalSignatureException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
