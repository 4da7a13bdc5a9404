package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the Encryption Device Exception messaging class.
 ****************************************************************************/
public class CSFEncryptionDeviceException extends CSFException
{
	/**
	 * Constructs a new EncryptionDeviceException instance.
	 */
	public CSFEncryptionDeviceException()
	{
		super();
	}

	public CSFEncryptionDeviceException(String fsMessage)
	{
		super(fsMessage);
	}

	public CSFEncryptionDeviceException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
