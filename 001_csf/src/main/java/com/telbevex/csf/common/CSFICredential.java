package com.telbevex.csf.common;

/**
 * An interface for a credential.
 */
public interface CSFICredential
   {
   public void init(int fiType, Object foValue) throws CSFException;

   public String getPassword();
   }
