/*
 * Creates the base manager through CSFUtil.manufactureObject, passing the requested class name,
 * the property key, the CSFManager's properties and a default class name. It then wires in the
 * CSFManager and preferences before returning the manager.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

public abstract class CSFBaseManagerFactory implements CSFConstants
   {
   //----------------------------------------------------------------------------
   // Public Methods
   //----------------------------------------------------------------------------

   public static CSFIBaseManager getBaseManager(String fsBaseManagerImplClass,
                                                CSFManager foCSFManager,
                                                CSFIPreferences foCSFPreferences) throws CSFManagerException
      {
      CSFIBaseManager loBaseManager = null;

      try
         {
         // A created object that does not implement CSFIBaseManager fails this cast with
         // ClassCastException, which falls outside the CSFException handler.
         loBaseManager = (CSFIBaseManager) CSFUtil.manufactureObject(fsBaseManagerImplClass,
                                                                     "csf.base.manager",
                                                                     foCSFManager.getProperties(),
                                                                     "com.telbevex.csf.base.CSFDefaultBaseManager",
                                                                     "base manager", null, null);

         // setCSFManager runs before setPreferences and may throw CSFException, which is wrapped
         // the same way as a creation failure.
         loBaseManager.setCSFManager(foCSFManager);
         loBaseManager.setPreferences(foCSFPreferences);

         return loBaseManager;
         }
      catch (CSFException loException)
         {
         throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
         }
      }
   }
