/*
 * Declares a store of named string values: create it at a URL or load it, read and write values by
 * name, then save.
 */
package com.telbevex.csf.common;

/**
 * An interface for an internal CSF-extendable data store.
 *
 * @see CSFIBaseManager#getDataStore
 */
public interface CSFIDataStore extends CSFIBaseServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void create(String fsURL) throws CSFException;

   public void load(String fsURL) throws CSFException;

   /**
    * The only load or create call that takes no URL.
    */
   public void load() throws CSFException;

   ///////////////////////////////////////////////////////////////////

   public String getData(String fsName) throws CSFException;

   /**
    * Values are strings keyed by name, and both getData and setData are declared to throw
    * CSFException.
    */
   public void setData(String fsName, String fsValue) throws CSFException;

   ///////////////////////////////////////////////////////////////////

   public void save() throws CSFException;
   }
