/*
 * Creates the authentication manager for a CSFManager by delegating instance creation to
 * CSFUtil.manufactureObject. It then hands the new object its owning CSFManager and preferences
 * before returning it.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

public abstract class CSFAuthManagerFactory implements CSFConstants
   {
   public static CSFIAuthManager getAuthManager(String fsAuthManagerImplClass,
                                                CSFManager foCSFManager,
                                                CSFIPreferences foCSFPreferences) throws CSFManagerException
      {
      CSFIAuthManager loAuthManager = null;

      try
         {
         // The created object must implement CSFIAuthManager, or this cast throws
         // ClassCastException, which the CSFException handler below does not catch.
         loAuthManager = (CSFIAuthManager) CSFUtil.manufactureObject(fsAuthManagerImplClass,
                                                                     "csf.auth.manager",
                                                                     foCSFManager.getProperties(),
                                                                     "com.telbevex.csf.auth.CSFDefaultAuthManager",
                                                                     "authentication manager", null, null);

         loAuthManager.setCSFManager(foCSFManager);
         loAuthManager.setPreferences(foCSFPreferences);

         return loAuthManager;
         }
      catch (CSFException loException)
         {
         // Failures in creation or in setCSFManager are reported as ERR_CANNOT_CREATE_OBJECT, with
         // the original exception as the cause.
         throw new CSFManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
         }
      }
   }
