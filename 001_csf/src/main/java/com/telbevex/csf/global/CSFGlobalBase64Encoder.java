package com.telbevex.csf.global;

import java.util.Base64;

/*****************************************************************************
 * Class Description: Base64 encoding; an encoded text is one line with no
 * CR/LF, a decoded text may hold line breaks.
 ****************************************************************************/

public class CSFGlobalBase64Encoder
{

	/**
	 * Constructs a new CSFGlobalBase64Encoder instance.
	 */
	public CSFGlobalBase64Encoder()
	{
	}

	public String encode(byte[] foData) throws CSFGlobalException
	{
		try
		{
			return Base64.getEncoder().encodeToString(foData);
		}
		catch (RuntimeException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_BAD_TOKEN_DATA"), loException);
		}
	}

	public byte[] decode(String fsData) throws CSFGlobalException
	{
		try
		{
			return Base64.getMimeDecoder().decode(fsData);
		}
		catch (RuntimeException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_BAD_TOKEN_DATA"), loException);
		}
	}
}
