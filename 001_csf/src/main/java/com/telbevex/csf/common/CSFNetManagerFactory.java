package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class implements the abstract factory pattern and is intended
 *  to serve as a factory for creating CSFINetManager instances. This
 *  class cannot be instantiated directly. <p>
 *
 *  This class is responsible for the instantiation of the configured
 *  CSFINetManager. It looks up the CSF manager properties for a
 *  configured property value corresponding to the key,
 *  "csf.net.manager". The value corresponding to this key is the fully
 *  qualified name of the CSFINetManager implementation for the CSF net
 *  manager. Unless overridden, if this property key is not specified,
 *  the default implementation assumed by the CSF is
 *  com.telbevex.csf.net.CSFDefaultNetManager. </p>
 *
 *
 */
public abstract class CSFNetManagerFactory implements CSFConstants {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  public static CSFINetManager getNetManager(String fsNetManagerImplClass,
                                             CSFManager foCSFManager,
                                             CSFIPreferences foCSFPreferences)
    throws CSFManagerException {

    CSFINetManager loNetManager = null;

    try {

      // Get the instance of the net manager
      // (com.telbevex.csf.net.CSFDefaultNetManager is the default)
      loNetManager = (CSFINetManager)
        CSFUtil.manufactureObject(fsNetManagerImplClass,
                                  "csf.net.manager",
                                  foCSFManager.getProperties(),
                                  "com.telbevex.csf.net.CSFDefaultNetManager",
                                  "net manager",
                                  null,
                                  null);

      // Set the CSFManager & CSFIPreferences references
      loNetManager.setCSFManager(foCSFManager);
      loNetManager.setPreferences(foCSFPreferences);

      return loNetManager;

    } catch (CSFException loException) {

      throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                                    loException);

    }

  }

}
