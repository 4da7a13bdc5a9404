/*
 * Base checked exception of the common package, extending CSFGlobalException, with a shared log4j
 * logger named CSF for reporting instances.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFGlobalException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class CSFException extends CSFGlobalException
   {
   //----------------------------------------------------------------------------
   // Data Members
   //----------------------------------------------------------------------------

   private static final String CSF = "CSF";
   /**
    * The logger is static, so every CSFException and subclass logs through the one logger that
    * getExceptionLogger returns.
    */
   private static Category moLogger = Logger.getLogger(CSF);

   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   public CSFException()
      {
      super();
      }

   public CSFException(String fsMessage)
      {
      super(fsMessage);
      }

   public CSFException(String fsMessage,
                       Throwable foCause)
      {
      super(fsMessage, foCause);
      }

   //----------------------------------------------------------------------------
   // Methods
   //----------------------------------------------------------------------------

   public static Category getExceptionLogger()
      {
      return moLogger;
      }

   public void logException(Object message)
      {
      moLogger.error(message, this);
      // Logs at error level with this exception as the throwable, so its stack trace is written.
      // It then clears the log4j nested diagnostic context for the current thread.
      NDC.clear();
      }
   }
