/*
 * Declares a certificate request service: init sets the signing algorithm, createCertRequest
 * builds a request for a distinguished name and returns it as bytes, and the request can be
 * exported to or imported from a file in binary or non-binary form.
 */
package com.telbevex.csf.common;

import java.io.File;
import java.security.KeyPair;

/**
 * An interface for a certificate request.
 */
public interface CSFICertificateRequest extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(String fsSigningAlgorithm);

   //---------------------------------------------------------------

   public byte[] createCertRequest(String fsDN) throws CSFException;

   /**
    * Uses the caller's key pair; the single-argument form is given none.
    */
   public byte[] createCertRequest(String fsDN, KeyPair foKeyPair) throws CSFException;

   //---------------------------------------------------------------

   public void exportCertRequest(File foCertRequestFile, boolean fbBinary) throws CSFException;

   public void importCertRequest(File foCertRequestFile, boolean fbBinary) throws CSFException;

   /**
    * Takes bytes, the same type createCertRequest returns and
    * CSFICertificateGenerator.generateCertificate accepts.
    */
   public void importCertRequest(byte[] faCertRequest) throws CSFException;
   }
