/*
 * Extends the global preferences contract with a back-reference to a preferences manager and with
 * loading from a preferences provider. Both load and refresh take the provider and report failure
 * as CSFGlobalException, not CSFException.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFIGlobalPreferences;

/*--------------------------------------------------------------------------------*/

public interface CSFIPreferences extends CSFIGlobalPreferences
{

	public CSFIPreferencesManager getPreferencesManager();

	public void setPreferencesManager ( CSFIPreferencesManager csfPreferencesManager );


	public void loadPreferences ( CSFIPreferencesProvider preferencesProvider ) throws CSFGlobalException;

	public void refreshPreferences ( CSFIPreferencesProvider preferencesProvider ) throws CSFGlobalException;

}

/*--------------------------------------------------------------------------------*/
