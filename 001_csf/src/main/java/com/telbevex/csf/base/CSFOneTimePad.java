package com.telbevex.csf.base;

/*****************************************************************************
 * Class Description: One time pad. The data bytes are masked with (and
 * unmasked by) the pad bytes of the same index: data[i] ^= pad[i], in place,
 * for i in [offset, offset + length).
 ****************************************************************************/

public final class CSFOneTimePad
{

	private CSFOneTimePad()
	{
	}

	/**
	 * Masks the data with the pad.
	 */
	public static void doPad(byte[] foData, byte[] foPad, int fiOffset, int fiLength)
	{
		for (int liIndex = fiOffset; liIndex < fiOffset + fiLength; liIndex++)
		{
			foData[liIndex] ^= foPad[liIndex];
		}
	}

	/**
	 * Unmasks the data that doPad masked with the same pad.
	 */
	public static void undoPad(byte[] foData, byte[] foPad, int fiOffset, int fiLength)
	{
		doPad(foData, foPad, fiOffset, fiLength);
	}
}
