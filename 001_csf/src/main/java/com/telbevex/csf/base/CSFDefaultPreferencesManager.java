package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIPreferencesManager;
import com.telbevex.csf.common.CSFIPreferencesProvider;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;

/**
 * <p><code>CSFDefaultPreferencesManager</code> creates the CSF preferences once, loads them
 * from the configured preferences provider and returns the same instance afterwards.</p>
 */
public class CSFDefaultPreferencesManager implements CSFIPreferencesManager, CSFConstants
{

	private CSFManager moCSFManager = null;
	private CSFIPreferences moPreferences	= null;

	public CSFDefaultPreferencesManager()
	{
	}

	public CSFManager getCSFManager()
	{
		return moCSFManager;
	}

	public void setCSFManager(CSFManager foCSFManager)
	{
		moCSFManager = foCSFManager;
	}

	public CSFIPreferences getPreferences() throws CSFException
	{
		// This will load the Preferences Singleton(moPreferences) the first time.
		// All subsequent times, it will simply return it.

		return getPreferences("com.telbevex.csf.base.CSFPreferences");
	}

	public CSFIPreferences getPreferences(String fsPreferencesImplClass) throws CSFException
	{
		// This will load the Preferences Singleton(moPreferences) the first time.
		// All subsequent times, it will simply return it.

		if (moPreferences == null)
		{
			try
			{
				CSFIPreferences loPreferences = (CSFIPreferences) CSFUtil.manufactureObject(fsPreferencesImplClass,
					null, moCSFManager.getProperties(), "com.telbevex.csf.base.CSFPreferences", "preferences",
					null, null);

				loPreferences.loadPreferences(getPreferencesProvider());
				loPreferences.setPreferencesManager(this);
				moPreferences = loPreferences;


			}
			catch (CSFGlobalException loException)
			{
				throw new CSFException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
			}
		}

		return moPreferences;
	}

	private CSFIPreferencesProvider getPreferencesProvider() throws CSFPreferencesException
	{
		// The preferences provider property may be missing from the properties.
		// In that case, use the default provider class.
		String lsPreferencesProviderImplClass =
			CSFUtil.getPropertyValue("csf.preferences.provider", moCSFManager.getProperties(), "com.telbevex.csf.base.CSFDefaultPreferencesProvider");

		try
		{
			CSFIPreferencesProvider loPreferencesProviderInstance =
				(CSFIPreferencesProvider) CSFUtil.manufactureObject(lsPreferencesProviderImplClass,
					"csf.preferences.provider", moCSFManager.getProperties(), "com.telbevex.csf.base.CSFDefaultPreferencesProvider",
					"preferences provider", null, null);

			loPreferencesProviderInstance.setPreferencesManager(this);

			return loPreferencesProviderInstance;
		}
		catch (CSFException loException)
		{
			throw new CSFPreferencesException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
		}
	}

}
