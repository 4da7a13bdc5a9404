/*
 * Services that carry an authentication manager, readable and replaceable through a getter and
 * setter.
 */
package com.telbevex.csf.common;

public interface CSFIAuthServices extends CSFIServices
   {
   public CSFIAuthManager getAuthManager();

   public void setAuthManager(CSFIAuthManager foAuthManager);
   }
