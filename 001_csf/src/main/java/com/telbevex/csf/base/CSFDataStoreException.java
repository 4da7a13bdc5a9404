/*
 * Subclass of CSFException that adds no state; each constructor passes its arguments unchanged to
 * the matching superclass constructor.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

public class CSFDataStoreException
	extends CSFException
{
	public CSFDataStoreException()
	{
		super();
	}
	
	public CSFDataStoreException(String fsMessage)
	{
		super(fsMessage);
	}
	
	public CSFDataStoreException(String fsMessage, Throwable foCause)
	{
		super(fsMessage, foCause);
	}
}
