/*
 * Declares certificate creation: init picks the signing algorithm and optionally a provider,
 * setExtensions supplies extensions, and the generate methods return either a self-signed
 * certificate for a distinguished name or one issued from a request and signed through the CA's
 * signing device.
 */
package com.telbevex.csf.common;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * An interface for a certificate generator.
 */
public interface CSFICertificateGenerator extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(String fsSigningAlgorithm) throws CSFException;

   public void init(String fsSigningAlgorithm, String fsProvider) throws CSFException;

   //---------------------------------------------------------------

   public void setExtensions(CSFICertificateExtensions foCSFExtns);

   //---------------------------------------------------------------

   public Certificate generateSelfSignedCertificate(String fsDN) throws CSFException;

   /**
    * Takes the key pair to certify from the caller; the one-argument form is given none.
    */
   public Certificate generateSelfSignedCertificate(String fsDN,
                                                    KeyPair foKeyPair) throws CSFException;

   /**
    * Accepts the request as bytes; the next overload takes a CSFICertificateRequest object.
    */
   public Certificate generateCertificate(byte[] faCertRequest,
                                          CSFISigningDevice foCASigningDevice) throws CSFException;

   public Certificate generateCertificate(CSFICertificateRequest foCertRequest,
                                          CSFISigningDevice foCASigningDevice) throws CSFException;
   }
