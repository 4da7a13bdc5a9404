/*
 * Declares certificate publishing, split into general, CA and user forms; only the CA form also
 * has an overload taking a distinguished name.
 */
package com.telbevex.csf.common;

import java.security.cert.Certificate;

/**
 * An interface for an internal implementation of a possible certificate publisher.
 */
public interface CSFICertificatePublisher extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void publishCertificate(Certificate foCertificate) throws CSFException;

   public void publishCACertificate(Certificate foCertificate) throws CSFException;

   /**
    * Same as the one-argument CA form but with an explicit distinguished name, as CSFICRLPublisher
    * also offers for CRLs.
    */
   public void publishCACertificate(String fsDN, Certificate foCertificate) throws CSFException;

   public void publishUserCertificate(Certificate foCertificate) throws CSFException;
   }
