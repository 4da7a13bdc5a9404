package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;

/**
 *
 * A subclass of CSFException used to indicate CRL related errors.
 * <p>
 *
 */

public class CSFCRLException extends CSFException
{
   /**
    * Constructs a new CSFCRLException with no detail message.
    */
   public CSFCRLException() { super(); }


   /**
    * Constructs a new CSFCRLException with a detail message.
    */
   public CSFCRLException(String fsMessage) { super(fsMessage); }


   /**
    * Constructs a new CSFCRLException with a detail message and nested exception.
    */
   public CSFCRLException(String fsMessage, Throwable foCause) { super(fsMessage, foCause); }

}
