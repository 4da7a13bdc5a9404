package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the KeyStore Exception messaging class.
 ****************************************************************************/

public class CSFKeyStoreException extends CSFException
{

	/**
	 * Constructs a new KeyStoreException instance.
	 */
	public CSFKeyStoreException()
	{
		super();
	}

	public CSFKeyStoreException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFKeyStoreException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
