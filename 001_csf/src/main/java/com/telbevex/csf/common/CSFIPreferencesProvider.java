/*
 * Declares a source of preference values. loadPreferences and refreshPreferences each return a
 * java.util.Properties, and the provider keeps a link to its CSFIPreferencesManager.
 */
package com.telbevex.csf.common;

import java.util.Properties;

/*--------------------------------------------------------------------------------*/

public interface CSFIPreferencesProvider
{

	public CSFIPreferencesManager getPreferencesManager();

	public void setPreferencesManager ( CSFIPreferencesManager preferencesManager );


	public Properties loadPreferences() throws CSFException;

	public Properties refreshPreferences() throws CSFException;

}

/*--------------------------------------------------------------------------------*/
