/*
 * Checked exception for system-credential retrieval failures; its constructors pass straight to
 * CSFException.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

public class CSFSystemCredentialProviderException extends CSFException
   {
   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   public CSFSystemCredentialProviderException()
      {
      super();
      }

   public CSFSystemCredentialProviderException(String fsMessage)
      {
      super(fsMessage);
      }

   /**
    * CSFSystemCredentialProvider2 uses this form so the underlying network or configuration error
    * stays attached as the cause.
    */
   public CSFSystemCredentialProviderException(String fsMessage,
                                               Throwable foCause)
      {
      super(fsMessage, foCause);
      }
   }
