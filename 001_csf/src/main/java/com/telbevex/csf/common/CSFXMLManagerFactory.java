package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class implements the abstract factory pattern and is intended
 *  to serve as a factory for creating CSFIXMLManager instances. This
 *  class cannot be instantiated directly. <p>
 *
 *  This class is responsible for the instantiation of the configured
 *  CSFIXMLManager. It looks up the CSF manager properties for a
 *  configured property value corresponding to the key,
 *  "csf.xml.manager". The value corresponding to this key is the fully
 *  qualified name of the CSFIXMLManager implementation for the CSF XML
 *  manager. Unless overridden, if this property key is not specified,
 *  the default implementation assumed by the CSF is
 *  com.telbevex.csf.xml.CSFDefaultXMLManager. </p>
 *
 *
 */
public abstract class CSFXMLManagerFactory implements CSFConstants {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  public static CSFIXMLManager getXMLManager(String fsXMLManagerImplClass,
                                             CSFManager foCSFManager,
                                             CSFIPreferences foCSFPreferences)
    throws CSFManagerException {

    CSFIXMLManager loXMLManager = null;

    try {

      // Get the instance of the XML manager
      // (com.telbevex.csf.xml.CSFDefaultXMLManager is the default)
      loXMLManager = (CSFIXMLManager)
        CSFUtil.manufactureObject(fsXMLManagerImplClass,
                                  "csf.xml.manager",
                                  foCSFManager.getProperties(),
                                  "com.telbevex.csf.xml.CSFDefaultXMLManager",
                                  "xml manager",
                                  null,
                                  null);

      // Set the CSFManager & CSFIPreferences references
      loXMLManager.setCSFManager(foCSFManager);
      loXMLManager.setPreferences(foCSFPreferences);

      return loXMLManager;

    } catch (CSFException loException) {

      throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                                    loException);

    }

  }

}
