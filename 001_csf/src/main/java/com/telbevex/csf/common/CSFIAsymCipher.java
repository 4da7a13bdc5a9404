/*
 * Contract for an asymmetric cipher service. init picks a cipher transformation and optionally a
 * provider. encrypt and decrypt each accept no key, raw key bytes or a java.security.Key. Data
 * goes in through update and doFinal as bytes or strings, and getCipherText and getKeyData return
 * byte arrays.
 */
package com.telbevex.csf.common;

import java.security.Key;

/**
 * An interface for asymmetric ciphers.
 */
public interface CSFIAsymCipher extends CSFIBaseServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init (String fsCipherTransform) throws CSFException;
   public void init (String fsCipherTransform,
                     String fsProvider) throws CSFException;

   //---------------------------------------------------------------

   public void encrypt() throws CSFException;
   /**
    * Because encrypt and decrypt come in the same three forms, key material can be supplied either
    * as a Key object or as a byte array.
    */
   public void encrypt(byte[] faKeyData) throws CSFException;
   public void encrypt(Key foKey) throws CSFException;

   //---------------------------------------------------------------

   public void decrypt() throws CSFException;
   public void decrypt(byte[] faKeyData) throws CSFException;
   public void decrypt(Key foKey) throws CSFException;

   //---------------------------------------------------------------

   public void update(byte[] faInput) throws CSFException;
   public void update(String fsInput) throws CSFException;

   //---------------------------------------------------------------

   public void doFinal() throws CSFException;
   public void doFinal(byte[] faInput) throws CSFException;
   public void doFinal(String fsInput) throws CSFException;

   //---------------------------------------------------------------

   public byte[] getCipherText() throws CSFException;
   public byte[] getKeyData() throws CSFException;

   }
