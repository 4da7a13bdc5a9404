package com.telbevex.csf.common;

/**
 * An interface for common provider services.
 *
 * @see CSFIServices
 */
public interface CSFIBaseServices extends CSFIServices
   {
   public CSFIBaseManager getBaseManager();

   public void setBaseManager(CSFIBaseManager foBaseManager);
   }
