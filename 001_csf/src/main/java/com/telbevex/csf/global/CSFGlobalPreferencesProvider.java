package com.telbevex.csf.global;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*****************************************************************************
 * Class Description: Loads the CSF preferences: the file named by the
 * property "csf.preferences.file" (manager properties, then system
 * properties) or else the class-path resource "csf.properties". The first
 * load registers the JCA providers that CSF uses (BC, CSF).
 ****************************************************************************/

public class CSFGlobalPreferencesProvider
{
	private static final CSFGlobalPreferencesProvider moInstance = new CSFGlobalPreferencesProvider();

	private CSFGlobalPreferencesProvider()
	{
	}

	/**
	 * Returns the single instance.
	 */
	public static CSFGlobalPreferencesProvider getInstance()
	{
		return moInstance;
	}

	/**
	 * Loads the preferences.
	 *
	 * @param foClassLoader the class loader that finds "csf.properties"
	 * @param foManagerProperties the CSF manager properties
	 */
	public Properties loadPreferences(ClassLoader foClassLoader, Map foManagerProperties) throws CSFGlobalException
	{
		registerProviders();
		String lsFile = CSFGlobalUtil.getPropertyValue("csf.preferences.file", foManagerProperties, null);
		String lsSource = (lsFile == null) ? "csf.properties" : lsFile;
		Properties loProperties = new Properties();
		try (InputStream loStream = (lsFile == null) ? foClassLoader.getResourceAsStream(lsSource) : new FileInputStream(lsFile))
		{
			if (loStream == null)
			{
				throw new IOException(lsSource);
			}
			loProperties.load(loStream);
		}
		catch (IOException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_PREFS_CANNOT_LOAD", lsSource), loException);
		}
		return loProperties;
	}

	private static synchronized void registerProviders()
	{
		if (Security.getProvider("BC") == null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
		if (Security.getProvider("CSF") == null)
		{
			Security.addProvider(new CSFGlobalProvider());
		}
	}
}
