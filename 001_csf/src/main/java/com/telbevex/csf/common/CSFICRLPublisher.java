package com.telbevex.csf.common;

import java.security.cert.X509CRL;

/**
 * An interface for an internal implementation of a possible CRL publisher.
 */
public interface CSFICRLPublisher extends CSFIPKIServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void publishCRL(X509CRL foCRL) throws CSFException;

   public void publishCRL(String fsDN, X509CRL foCRL) throws CSFException;
   }
