package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class implements the abstract factory pattern and is intended
 *  to serve as a factory for creating com.telbevex.csf.common.CSFIPreferencesManager instances.
 *  This class cannot be instantiated directly. <p>
 *
 *  This class is responsible for the instantiation of the configured
 *  CSFIPreferencesManager. It looks up the CSF manager properties
 *  for a configured property value corresponding to the key,
 *  "csf.preferences.manager". The value corresponding to this key is
 *  the fully qualified name of the CSFIPreferencesManager
 *  implementation for the CSF preferences manager. Unless overridden,
 *  if this property key is not specified, the default implementation
 *  assumed by the CSF is com.telbevex.csf.base.CSFDefaultPreferencesManager.
 *  </p>
 *
 *
 */
public abstract class CSFPreferencesManagerFactory implements CSFConstants {

  //***********************************************************************
  /**
   * Get an instance of the PreferencesManager.
   *
   * @param  fsPreferencesManagerImplClass
   * @param  foCSFManager
   * @return
   * @throws CSFManagerException
   */
  //***********************************************************************
  public static CSFIPreferencesManager getPreferencesManager(String fsPreferencesManagerImplClass,
                                                             CSFManager foCSFManager)
    throws CSFManagerException {

    CSFIPreferencesManager loPreferencesManager = null;

    try {

      // Get the instance of the PreferencesManager. Default implementation
      // is CSFDefaultPreferencesManager; unless overridden in the properties
      loPreferencesManager = (CSFIPreferencesManager)
        CSFUtil.manufactureObject(fsPreferencesManagerImplClass,
                                  "csf.preferences.manager",
                                  foCSFManager.getProperties(),
                                  "com.telbevex.csf.base.CSFDefaultPreferencesManager",
                                  "preferences manager",
                                  null,
                                  null);

      // Set the CSFManager reference
      loPreferencesManager.setCSFManager(foCSFManager);

      return loPreferencesManager;

    } catch (CSFException loException) {

      throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                                    loException);

    }

  }

}
