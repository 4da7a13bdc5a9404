package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the Exception messaging class for the ByteEncoder.
 ****************************************************************************/

public class CSFEncoderException extends CSFException
{

	/**
	 * Constructs a new CSFEncoderException instance.
	 */
	public CSFEncoderException()
	{
		super();
	}

	public CSFEncoderException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFEncoderException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
