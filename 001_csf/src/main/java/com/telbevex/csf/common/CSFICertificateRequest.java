/*
 * Contract for a certificate signing request. init takes the principal name, and createCertRequest
 * returns the request bytes built with a digest algorithm and optionally a supplied key pair. The
 * request can be exported to or imported from a file, optionally as Base64, or imported from
 * bytes.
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

   public void init(String fsPrincipalName);

   //---------------------------------------------------------------

   public byte[] createCertRequest(String fsDigestAlgorithm) throws CSFException;

   public byte[] createCertRequest(String fsDigestAlgorithm, KeyPair foKeyPair) throws CSFException;

   //---------------------------------------------------------------

   public void exportCertRequest(File foCertRequestFile, boolean fbConvertToBase64) throws CSFException;

   public void importCertRequest(File foCertRequestFile, boolean fbConvertToBase64) throws CSFException;

   public void importCertRequest(byte[] faCertRequest) throws CSFException;
   }
