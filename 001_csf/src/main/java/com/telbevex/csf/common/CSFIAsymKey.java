/*
 * Contract for an asymmetric key pair service. It is shaped like the symmetric key handled by
 * CSFSymKey, but has separate accessors, save methods and load methods for the public and private
 * halves.
 */
package com.telbevex.csf.common;

import java.security.Key;

/**
 * An interface for asymmetric keys.
 */
public interface CSFIAsymKey extends CSFIBaseServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(String fsAlgorithm) throws CSFException;
   public void init(String fsAlgorithm, String fsProvider) throws CSFException;

   //---------------------------------------------------------------

   public Key getPublicKey();
   public Key getPrivateKey();

   public String getAlgorithm();
   public String getProvider();

   //---------------------------------------------------------------

   public void generate() throws CSFException;
   /**
    * generate() takes no size while generate(int) takes one explicitly; CSFSymKey's counterpart
    * reads its default size from the realm preferences.
    */
   public void generate(int fiKeySize) throws CSFException;

   //---------------------------------------------------------------

   public byte[] save() throws CSFException;
   public byte[] savePublicKey() throws CSFException;
   public byte[] savePrivateKey() throws CSFException;

   //---------------------------------------------------------------

   public void load(byte[] faKeyData) throws CSFException;
   public void load(Key foKey) throws CSFException;

   //---------------------------------------------------------------

   public void loadPublicKey(byte[] faKeyData) throws CSFException;
   public void loadPrivateKey(byte[] faKeyData) throws CSFException;
   }
