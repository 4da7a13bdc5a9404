/*
 * Loads preferences by handing the global preferences provider singleton this class's class loader
 * and the properties of the CSF manager, which is reached through the stored preferences manager;
 * global failures come back as CSFException, and refreshing is a no-op.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPreferencesManager;
import com.telbevex.csf.common.CSFIPreferencesProvider;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFGlobalPreferencesProvider;

import java.util.Properties;

public class CSFDefaultPreferencesProvider implements CSFIPreferencesProvider, CSFConstants {
    /**
     * Must be set through setPreferencesManager before loadPreferences, which dereferences it and
     * its CSF manager directly.
     */
    private CSFIPreferencesManager moPreferencesManager = null;

    @Override
    public CSFIPreferencesManager getPreferencesManager() {
        return (moPreferencesManager);
    }

    @Override
    public void setPreferencesManager(CSFIPreferencesManager foPreferencesManager) {
        moPreferencesManager = foPreferencesManager;
    }

    @Override
    public Properties loadPreferences() throws CSFException {
        try {
            return (CSFGlobalPreferencesProvider.getInstance().loadPreferences(this.getClass().getClassLoader(), getPreferencesManager().getCSFManager().getProperties()));
        } catch (CSFGlobalException loException) {
            // Keeps the global exception as the cause so its stack trace is not lost.
            throw new CSFException(loException.getMessage(), loException);
        }
    }

    /**
     * Always returns null, never a reloaded Properties object.
     */
    @Override
    public Properties refreshPreferences() throws CSFException {
    	// Noop
    	return (null);
    }
}
