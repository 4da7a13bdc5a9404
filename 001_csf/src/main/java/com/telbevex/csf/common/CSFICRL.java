/*
 * Declares a revocation list service that is loaded by one init overload, then checked with verify
 * against a public key, which reports the outcome as a boolean, and written to a file by exportCRL
 * in binary or non-binary form.
 */
package com.telbevex.csf.common;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509CRL;

/**
 * An interface for controlling certificate revocation lists.
 */
public interface CSFICRL extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(X509CRL foCRL);

   /**
    * Except the X509CRL overload, every init is declared to throw CSFException, since each loads
    * from a name, bytes, file or stream.
    */
   public void init(String fsDN) throws CSFException;

   public void init(byte[] faCRL) throws CSFException;

   public void init(File foCRLFile) throws CSFException;

   public void init(InputStream foCRLInputStream) throws CSFException;

   //---------------------------------------------------------------

   public boolean verify(PublicKey foPublicKey);

   //---------------------------------------------------------------

   public void exportCRL(File foCRLFile,
                          boolean fbBinary) throws CSFException;
   }
