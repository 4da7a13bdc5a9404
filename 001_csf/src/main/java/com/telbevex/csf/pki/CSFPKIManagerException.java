package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;

/**
 *
 * A subclass of CSFException, thrown when any CSFPKIManager internal errors occur.
 * <p>
 *
 */

public class CSFPKIManagerException extends CSFException
{
   /**
    * Constructs a new CSFPKIManagerException with no detail message.
    */
   public CSFPKIManagerException() { super(); }


   /**
    * Constructs a new CSFPKIManagerException with a detail message.
    */
   public CSFPKIManagerException(String fsMessage) { super(fsMessage); }


   /**
    * Constructs a new CSFPKIManagerException with a detail message and nested exception.
    */
   public CSFPKIManagerException(String fsMessage, Throwable foCause) { super(fsMessage, foCause); }
}
