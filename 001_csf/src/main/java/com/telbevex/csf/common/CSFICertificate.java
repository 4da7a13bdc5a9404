/*
 * Declares a certificate service that is loaded by an init overload from a Certificate, a
 * distinguished name, bytes or a file, then checked with verify, which takes a List for errors and
 * returns a boolean, and written out by exportCertificate in binary or non-binary form.
 */
package com.telbevex.csf.common;

import java.io.File;
import java.security.cert.Certificate;
import java.util.List;

/**
 * An interface for controling certificates.
 */
public interface CSFICertificate extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(Certificate foCertificate);

   /**
    * Only the Certificate overload omits CSFException; the name, byte and file forms may fail
    * while loading.
    */
   public void init(String fsDN) throws CSFException;

   public void init(byte[] faCertificate) throws CSFException;

   public void init(File foCertFile) throws CSFException;

   //---------------------------------------------------------------

   public boolean verify(List foErrors);

   //---------------------------------------------------------------

   public void exportCertificate(File foCertFile,
                                 boolean fbBinary) throws CSFException;
   }
