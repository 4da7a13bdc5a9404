/*
 * Contract for an audit logger bound to signing and encryption devices through init. Each of six
 * levels, trace through fatal, has an enabled check, a plain log method and a logSecure variant.
 * Four further methods inspect, verify or decrypt a single logged line given as a String.
 */
package com.telbevex.csf.common;

/**
 * An interface for an auditor.
 *
 * @see CSFIBaseManager#getAudit
 */
public interface CSFIAudit extends CSFIBaseServices
   {
   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public void init(CSFISigningDevice foSigningDevice,
                    CSFIEncryptionDevice foEncryptionDevice) throws CSFException;

   //---------------------------------------------------------------

   public boolean isTraceEnabled();

   public boolean isDebugEnabled();

   public boolean isInfoEnabled();

   public boolean isWarnEnabled();

   public boolean isErrorEnabled();

   public boolean isFatalEnabled();

   //---------------------------------------------------------------

   public void logTrace(Object foMessage) throws CSFException;

   public void logDebug(Object foMessage) throws CSFException;

   public void logInfo(Object foMessage) throws CSFException;

   public void logWarn(Object foMessage) throws CSFException;

   public void logError(Object foMessage) throws CSFException;

   public void logFatal(Object foMessage) throws CSFException;

   //---------------------------------------------------------------

   public void logSecureTrace(Object foMessage) throws CSFException;

   public void logSecureDebug(Object foMessage) throws CSFException;

   public void logSecureInfo(Object foMessage) throws CSFException;

   public void logSecureWarn(Object foMessage) throws CSFException;

   public void logSecureError(Object foMessage) throws CSFException;

   public void logSecureFatal(Object foMessage) throws CSFException;

   //---------------------------------------------------------------

   public boolean isMessageSigned(String fsLine);

   public boolean isMessageEncrypted(String fsLine);

   public boolean verifyAuditMessage(String fsLine) throws CSFException;

   public String decryptAuditMessage(String fsLine) throws CSFException;
   }
