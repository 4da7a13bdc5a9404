/*
 * Declares a revocation list generator: init picks the signing algorithm, addCRLEntry records a
 * revoked serial number with its revocation date and reason code, and each generateCRL overload
 * returns an X509CRL for an issuer.
 */
package com.telbevex.csf.common;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;

/**
 * An interface for a certificate revocation list generator.
 */
public interface CSFICRLGenerator extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(String fsSigningAlgorithm) throws CSFException;
   /**
    * fsProvider names the security provider to use along with the algorithm.
    */
   public void init(String fsSigningAlgorithm, String fsProvider) throws CSFException;

   //---------------------------------------------------------------

   public void addCRLEntry(BigInteger foSerialNumber, Date foRevocationDate, int fiReason);

   //---------------------------------------------------------------

   public X509CRL generateCRL(String fsDN,
                              KeyPair foKeyPair) throws CSFException;

   /**
    * Takes a signing device in place of a key pair, so the caller passes no private key.
    */
   public X509CRL generateCRL(String fsDN,
                              CSFISigningDevice foSigningDevice) throws CSFException;

   /**
    * The fullest form names the issuer as a principal, takes both keys and the this-update and
    * next-update dates, and carries its own signing algorithm as a parameter.
    */
   public X509CRL generateCRL(X509Principal foIssuer,
                              PublicKey foPublicKey,
                              PrivateKey foPrivateKey,
                              Date foThisUpdate,
                              Date foNextUpdate,
                              String fsSigningAlgorithm) throws CSFException;
   }
