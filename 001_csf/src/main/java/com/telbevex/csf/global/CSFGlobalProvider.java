package com.telbevex.csf.global;

import java.security.Provider;

/*****************************************************************************
 * Class Description: The JCA provider "CSF". It serves the KeyManagerFactory
 * "CSF" (CSFGlobalKeyManagerFactory) and the TrustManagerFactory "CSF"
 * (CSFGlobalTrustManagerFactory) that CSFSocketProvider asks for.
 * CSFGlobalPreferencesProvider registers it.
 ****************************************************************************/

public class CSFGlobalProvider extends Provider
{
	/**
	 * Constructs the provider "CSF" with its two services.
	 */
	public CSFGlobalProvider()
	{
		super("CSF", "1.0", "CSF key and trust manager factories");
		put("KeyManagerFactory.CSF", CSFGlobalKeyManagerFactory.class.getName());
		put("TrustManagerFactory.CSF", CSFGlobalTrustManagerFactory.class.getName());
	}
}
