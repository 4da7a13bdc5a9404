package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class implements the abstract factory pattern and is intended
 *  to serve as a factory for creating CSFIPKIManager instances. This
 *  class cannot be instantiated directly. <p>
 *
 *  This class is responsible for the instantiation of the configured
 *  CSFIPKIManager. It looks up the CSF manager properties for a
 *  configured property value corresponding to the key,
 *  "csf.pki.manager". The value corresponding to this key is the fully
 *  qualified name of the CSFIPKIManager implementation for the CSF PKI
 *  manager. Unless overridden, if this property key is not specified,
 *  the default implementation assumed by the CSF is
 *  com.telbevex.csf.pki.CSFDefaultPKIManager. </p>
 *
 *
 */
public abstract class CSFPKIManagerFactory implements CSFConstants {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  public static CSFIPKIManager getPKIManager(String fsPKIManagerImplClass,
                                             CSFManager foCSFManager,
                                             CSFIPreferences foCSFPreferences)
    throws CSFManagerException {

    CSFIPKIManager loPKIManager = null;

    try {

      // Get the instance of the PKI manager (com.telbevex.csf.pki.CSFDefaultPKIManager
      // is the default implementation assumed)
      loPKIManager = (CSFIPKIManager)
        CSFUtil.manufactureObject(fsPKIManagerImplClass,
                                  "csf.pki.manager",
                                  foCSFManager.getProperties(),
                                  "com.telbevex.csf.pki.CSFDefaultPKIManager",
                                  "pki manager",
                                  null,
                                  null);

      // Set the CSFManager & CSFIPreferences references
      loPKIManager.setCSFManager(foCSFManager);
      loPKIManager.setPreferences(foCSFPreferences);

      return loPKIManager;

    } catch (CSFException loException) {

      throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                                    loException);

    }

  }

}
