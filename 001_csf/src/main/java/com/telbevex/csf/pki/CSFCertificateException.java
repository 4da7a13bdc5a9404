package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;

/**
 *
 * A subclass of CSFException used to indicate certificate related errors.
 * <p>
 *
 */

public class CSFCertificateException extends CSFException
{
   /**
    * Constructs a new CSFCertificateException with no detail message.
    */
   public CSFCertificateException() { super(); }


   /**
    * Constructs a new CSFCertificateException with a detail message.
    */
   public CSFCertificateException(String fsMessage) { super(fsMessage); }


   /**
    * Constructs a new CSFCertificateException with a detail message and nested exception.
    */
   public CSFCertificateException(String fsMessage, Throwable foCause) { super(fsMessage, foCause); }

}
