package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIAudit;
import com.telbevex.csf.common.CSFIDigitalSignature;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFISymCipher;
import com.telbevex.csf.common.CSFUtil;

import java.lang.reflect.Array;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class for managing secure logging and auditing of CSF applications. The
 * {@link CSFAudit}class provides a centralized facility for managing logging
 * and auditing within CSF applications. CSF uses the open source library Jakarta
 * Commons Logging (JCL) to provided a standard wrapper for logging methods,
 * which can then be directed to different logging engines (such as Log4j).
 * <p>
 * Apache Log4j is a Java-based logging utility. Log4J is an example of a logging
 * engine. The {@link CSFAudit} class extends Log4j (or some other logging engine)
 * by providing additional features, including message signing and encryption.
 * {@link CSFAudit} can be used just like any other Log4j logger to perform
 * unsecured logging by simple passing messages to the logging engine. However,
 * {@link CSFAudit} also provides a set of secure logging methods. These methods
 * provide a integrated way to log messages securely, providing integrity through
 * message signing or privacy through message encryption. This feature enables
 * secure solutions to be built around the basic tools of Log4J.
 * <p>
 * By default, {@link CSFAudit} assigns a logger to every "message class". The
 * message class can be of any Java type, but in practice is usually the class
 * of the {@link CSFAudit} object that was created to perform the logging. When
 * securing log messages, {@link CSFAudit} also assigns a secure logger to each
 * session and message class, so that a variety of logging granularity options
 * can be exploited when auditing and logging secure messages. These two loggers
 * can be used independently.
 */
public class CSFAudit
        extends CSFBaseServices
        implements
            CSFIAudit {

    private static int miTrackingNumber = 0;
    private String msAuditGranularity = null;
    private String msAuditSecurity = null;
    private Log moDefaultLogger = null;
    private Log moSecureLogger = null;

    private Object moObject = null;
    private String msFunctionalArea = null;

    /** A signing device to be used for signed audit messages */
    private CSFISigningDevice moSigningDevice = null;

    /** An encryption device to be used for encrypted audit messages */
    private CSFIEncryptionDevice moEncryptionDevice = null;

    /**
     * Creates a reference to a new {@link CSFAudit} object.
     * 
     * @param foObject the object for which the logger should be created
     * @param fsFunctionalArea the application functional area for which the
     * logger should be created
     * @param fsSecurityRealm the security realm in which this logger is to be
     * used
     */
    public CSFAudit(Object foObject, String fsFunctionalArea,
                    String fsSecurityRealm) {
        moObject = foObject;
        msFunctionalArea = fsFunctionalArea;
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    /**
     * Initializes this {@link CSFAudit} object.
     * 
     * @see com.telbevex.csf.base.CSFBaseServices#init()
     */
    public void init() throws CSFAuditException {
        try {
            msAuditGranularity = getBaseManager().getPreferences()
                    .getAuditGranularity(getSecurityRealm());
            msAuditSecurity = getBaseManager().getPreferences()
                    .getAuditSecurity(getSecurityRealm());
            moDefaultLogger = LogFactory.getLog(getLoggerName(moObject,
                    msFunctionalArea));
            moSecureLogger = isSecurityEnabled() ? LogFactory
                    .getLog(getSecureLoggerName(moObject, msFunctionalArea))
                    : moDefaultLogger;
        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_AUDIT_INIT_FAILED"),
                                        loException);
        }

        // Set Initialization state
        setState(2);
    }

    /**
     * Initializes this {@link CSFAudit} object for signed or encrypted secure
     * logging.
     * 
     * @see com.telbevex.csf.base.CSFBaseServices#init()
     * @param foSigningDevice a signing device to be used for signed audit
     * messages
     * @param foEncryptionDevice an encryption device to be used for encrypted
     * audit messages
     */
    public void init(CSFISigningDevice foSigningDevice,
                     CSFIEncryptionDevice foEncryptionDevice)
            throws CSFAuditException {
        moSigningDevice = foSigningDevice;
        moEncryptionDevice = foEncryptionDevice;
        init();
    }

    /**
     * Returns the logging engine used by this {@link CSFAudit} object. By
     * returning the logging engine used by this {@link CSFAudit} object,
     * engine-specific methods can be used to perform engine-specific logging
     * operations. If CSF secure logging is not required, this method can be
     * used to gain access to the engine, eliminating a level of overhead.
     * 
     * @see com.telbevex.csf.base.CSFBaseServices#getEngine()
     * @return the logging engine used by this {@link CSFAudit} object
     */
    public Object getEngine() {
        return moDefaultLogger;
    }

    /**
     * Determines whether trace logging is enabled.
     * 
     * @return true if trace logging is enabled, false otherwise.
     */
    public boolean isTraceEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isTraceEnabled();
    }

    /**
     * Determines if debugging is enabled.
     * 
     * @return true if debugging is enabled, false otherwise.
     */
    public boolean isDebugEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isDebugEnabled();
    }

    /**
     * Determines if information logging is enabled.
     * 
     * @return true if information logging is enabled, false otherwise.
     */
    public boolean isInfoEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isInfoEnabled();
    }

    /**
     * Determines if warning logging is enabled.
     * 
     * @return true if warning logging is enabled, false otherwise.
     */
    public boolean isWarnEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isWarnEnabled();
    }

    /**
     * Determines if error logging is enabled.
     * 
     * @return true if error logging is enabled, false otherwise.
     */
    public boolean isErrorEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isErrorEnabled();
    }

    /**
     * Determines if fatal logging is enabled.
     * 
     * @return true if fatal logging is enabled, false otherwise.
     */
    public boolean isFatalEnabled() {
        assertState(2, "audit");
        return moDefaultLogger.isFatalEnabled();
    }

    /**
     * Logs a message with trace priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logTrace(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isTraceEnabled())
            moDefaultLogger.trace(formatMessage(foObject));
    }

    /**
     * Logs a message with debug priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logDebug(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isDebugEnabled())
            moDefaultLogger.debug(formatMessage(foObject));
    }

    /**
     * Logs a message with info priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logInfo(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isInfoEnabled())
            moDefaultLogger.info(formatMessage(foObject));
    }

    /**
     * Logs a message with warn priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logWarn(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isWarnEnabled())
            moDefaultLogger.warn(formatMessage(foObject));
    }

    /**
     * Logs a message with error priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logError(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isErrorEnabled())
            moDefaultLogger.error(formatMessage(foObject));
    }

    /**
     * Logs a message with fatal priority by inserting it into the log. The
     * message object is formatted by using its {java.lang.Object#toString()}
     * method.
     * 
     * @param foObject the message object to be logged.
     */
    public void logFatal(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moDefaultLogger.isFatalEnabled())
            moDefaultLogger.fatal(formatMessage(foObject));
    }

    /**
     * Securely logs a message with trace priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject the message object to be logged.
     */
    public void logSecureTrace(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isTraceEnabled())
            moSecureLogger.trace(formatSecureMessage(foObject));
    }

    /*
     * Securely logs a message with debug priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject
     *            the message object to be logged.
     */
    public void logSecureDebug(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isDebugEnabled())
            moSecureLogger.debug(formatSecureMessage(foObject));
    }

    /**
     * Securely logs a message with info priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject the message object to be logged.
     */
    public void logSecureInfo(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isInfoEnabled())
            moSecureLogger.info(formatSecureMessage(foObject));
    }

    /**
     * Securely logs a message with warn priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject the message object to be logged.
     */
    public void logSecureWarn(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isWarnEnabled())
            moSecureLogger.warn(formatSecureMessage(foObject));
    }

    /**
     * Securely logs a message with error priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject the message object to be logged.
     */
    public void logSecureError(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isErrorEnabled())
            moSecureLogger.error(formatSecureMessage(foObject));
    }

    /**
     * Securely logs a message with fatal priority by inserting it into the log.
     * The message object is formatted by using its
     * {java.lang.Object#toString()} method. If audit security is enabled, the
     * message is secured by signing or encrypting the message before writing it
     * to the log. The corresponding inverse {@link CSFAudit} methods can be
     * used independently to verify or decrypt secure log messages.
     * 
     * @param foObject the message object to be logged.
     */
    public void logSecureFatal(Object foObject) throws CSFAuditException {
        assertState(2, "audit");
        if (moSecureLogger.isFatalEnabled())
            moSecureLogger.fatal(formatSecureMessage(foObject));
    }

    /**
     * Determines if an audit message has been cryptographically signed.
     * 
     * @param fsMessage the message to be tested
     * @return true if this message is signed, false otherwise
     */
    public boolean isMessageSigned(String fsMessage) {
        return (fsMessage.indexOf("::SignStart::") >= 0);
    }

    /**
     * Determines if an audit message has been encrypted.
     * 
     * @param fsMessage The message to be tested
     * @return true if this message is encrypted, false otherwise
     */
    public boolean isMessageEncrypted(String fsMessage) {
        return (fsMessage.indexOf("::EncStart::") >= 0);
    }

    /**
     * Verifies that a signed audit message has been signed by a specific signer
     * certificate.
     * 
     * @param fsMessage The message to be tested
     * @return true if this message is verified, false otherwise
     */
    public boolean verifyAuditMessage(String fsMessage)
            throws CSFAuditException {

        // If not signed, just return true
        if (!isMessageSigned(fsMessage))
            return (true);

        // Make sure signing device is configured
        if (moSigningDevice == null)
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_AUDIT_NO_SIGNING_DEVICE"));

        // Extract the message and signature
        String lsMessage = getMessageContent(fsMessage, "::MsgStart::",
                "::MsgEnd::");
        String lsSignature = getMessageContent(fsMessage, "::SignStart::",
                "::SignEnd::");

        // Try to verify the signature
        try {
            CSFIEncoder loCoder = getBaseManager().getCSFManager().getEncoder(
                    getSecurityRealm());
            CSFIDigitalSignature loDsig = getBaseManager().getCSFManager()
                    .getDigitalSignature(getSecurityRealm());
            loDsig.init(2, null, null, moSigningDevice);
            loDsig.update(lsMessage);
            return (loDsig.verify(loCoder.decode(lsSignature)));
        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_CANNOT_DECRYPT_MESSAGE"),
                                        loException);
        }
    }

    /**
     * Decrypt an encrypted audit message.
     * 
     * @param fsMessage The message to be decrypted
     * @return The message decrypted
     */
    public String decryptAuditMessage(String fsMessage)
            throws CSFAuditException {

        // If not encrypted, just return message
        if (!isMessageEncrypted(fsMessage))
            return (fsMessage);

        // Make sure encryption device is configured
        if (moEncryptionDevice == null)
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_AUDIT_NO_ENCRYPTION_DEVICE"));

        // Extract the encrypted message
        String lsEncMessage = getMessageContent(fsMessage, "::EncStart::",
                "::EncEnd::");

        // Try to decrypt the message
        try {
            CSFIEncoder loCoder = getBaseManager().getCSFManager().getEncoder(
                    getSecurityRealm());
            Key loKey = moEncryptionDevice.getDecryptionKey();
            Class loKeyClass = loKey.getClass();
            String lsCipherText = null;

            // Branch based on key type
            if (PrivateKey.class.isAssignableFrom(loKeyClass)
                    || PublicKey.class.isAssignableFrom(loKeyClass)) {

                CSFIAsymCipher loAsymCipher = getBaseManager().getCSFManager()
                        .getAsymCipher(getSecurityRealm());
                loAsymCipher.init();
                loAsymCipher.decrypt(loKey);
                loAsymCipher.doFinal(loCoder.decode(lsEncMessage));
                lsCipherText = new String(loAsymCipher.getCipherText());

            } else if (SecretKey.class.isAssignableFrom(loKeyClass)) {

                CSFISymCipher loSymCipher = getBaseManager().getCSFManager()
                        .getSymCipher(getSecurityRealm());
                loSymCipher.init();
                loSymCipher.decrypt(loKey);
                loSymCipher.doFinal(loCoder.decode(lsEncMessage));
                lsCipherText = new String(loSymCipher.getCipherText());

            } else {
                throw new CSFAuditException(
                                            CSFUtil.formatMessage(
                                                    "ERR_UNSUPPORTED_ENCRYPTION_KEY_TYPE",
                                                    loKeyClass.toString()));
            }

            // Return decrypted result
            return (lsCipherText);

        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_CANNOT_DECRYPT_MESSAGE"),
                                        loException);
        }
    }

    /**
     * Produces a secure version of a message for logging.
     * 
     * @param foObject the message object to be secured
     * @return the secured message of type String
     */
    private String formatSecureMessage(Object foObject)
            throws CSFAuditException {
        if (isSecurityEnabled())
            return (secureMessage(formatMessage(foObject)));
        else
            return (formatMessage(foObject));
    }

    /**
     * Generates a formatted message for logging.
     * 
     * @param foObject the message object to be formatted
     * @return the formatted message of type String
     */
    private String formatMessage(Object foObject) throws CSFAuditException {

        // If a null value, just return an indicator
        if (foObject == null)
            return ("null");

        // If an array of objects, get the string value of
        // each element and return them all
        if (foObject.getClass().isArray()) {
            StringBuffer loMessage = new StringBuffer();
            for (int liIndex = 0; liIndex < Array.getLength(foObject); liIndex++) {
                loMessage.append(String.valueOf(Array.get(foObject, liIndex)) + "\n");
            }
            // Return formatted message
            return (loMessage.toString());
        }

        // Just return string representation
        return (foObject.toString());
    }

    /**
     * Secure an audit message depending on the secure mode configured.
     * 
     * @param fsMessage The message to be secured
     * @return A secured version of the message depending on the security option
     * configured
     */
    private String secureMessage(String fsMessage) throws CSFAuditException {

        // If passthru, just return the message
        if (msAuditSecurity.equalsIgnoreCase("Passthru"))
            return (fsMessage);

        // If sign, then sign the message
        else if (msAuditSecurity.equalsIgnoreCase("Sign"))
            return (signMessage(fsMessage));

        // If encrypt, then encrypt the message
        else if (msAuditSecurity.equalsIgnoreCase("Encrypt"))
            return (encryptMessage(fsMessage));

        else
            // Default - just return the message
            return (fsMessage);
    }

    /**
     * Signs an audit message.
     * 
     * @param fsMessage The message to be signed
     * @return The signed version of the message
     */
    private String signMessage(String fsMessage) throws CSFAuditException {

        // Make sure signing device is configured
        if (moSigningDevice == null)
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_AUDIT_NO_SIGNING_DEVICE"));

        // Try to sign the message
        try {
            CSFIEncoder loCoder = getBaseManager().getCSFManager().getEncoder(
                    getSecurityRealm());
            String lsTrackingNumber = getTrackingNumber();
            CSFIDigitalSignature loDsig = getBaseManager().getCSFManager()
                    .getDigitalSignature(getSecurityRealm());
            loDsig.init(1, null, null, moSigningDevice);
            loDsig.update(lsTrackingNumber + fsMessage);
            String lsSignature = loCoder.encode(loDsig.sign());

            // Format the message with signature and return signed message
            return ("::MsgStart::" + lsTrackingNumber + fsMessage
                    + "::MsgEnd::" + "::SignStart::" + lsSignature
                    + "::SignEnd::");
        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_CANNOT_LOG_SIGNED_MESSAGE"),
                                        loException);
        }
    }

    /**
     * Encrypts an audit message.
     * 
     * @param fsMessage The message to be encrypted
     * @return The encrypted version of the message
     */
    private String encryptMessage(String fsMessage) throws CSFAuditException {

        // Make sure encryption device is configured
        if (moEncryptionDevice == null)
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_AUDIT_NO_ENCRYPTION_DEVICE"));

        // Try to encrypt the message
        try {
            CSFIEncoder loCoder = getBaseManager().getCSFManager().getEncoder(
                    getSecurityRealm());
            String lsTrackingNumber = getTrackingNumber();
            Key loKey = moEncryptionDevice.getEncryptionKey();
            Class loKeyClass = loKey.getClass();
            String lsCipherText = null;

            // Branch based on key type
            if (PrivateKey.class.isAssignableFrom(loKeyClass)
                    || PublicKey.class.isAssignableFrom(loKeyClass)) {

                CSFIAsymCipher loAsymCipher = getBaseManager().getCSFManager()
                        .getAsymCipher(getSecurityRealm());
                loAsymCipher.init();
                loAsymCipher.encrypt(loKey);
                loAsymCipher.doFinal(lsTrackingNumber + fsMessage);
                lsCipherText = loCoder.encode(loAsymCipher.getCipherText());

            } else if (SecretKey.class.isAssignableFrom(loKeyClass)) {

                CSFISymCipher loSymCipher = getBaseManager().getCSFManager()
                        .getSymCipher(getSecurityRealm());
                loSymCipher.init();
                loSymCipher.encrypt(loKey);
                loSymCipher.doFinal(lsTrackingNumber + fsMessage);
                lsCipherText = loCoder.encode(loSymCipher.getCipherText());

            } else {
                throw new CSFAuditException(
                                            CSFUtil.formatMessage(
                                                    "ERR_UNSUPPORTED_ENCRYPTION_KEY_TYPE",
                                                    loKeyClass.toString()));
            }

            // Return formatted version
            return ("::EncStart::" + lsCipherText + "::EncEnd::");

        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_CANNOT_LOG_ENCRYPTED_MESSAGE"),
                                        loException);
        }
    }

    /**
     * Determines whether audit security is enabled for this realm.
     * 
     * @return True if audit security is enabled, false otherwise
     */
    private boolean isSecurityEnabled() {
        return ((msAuditSecurity != null) && !msAuditSecurity
                .equalsIgnoreCase("None"));
    }

    /**
     * Constructs the name of the Jakarta Commons logger for this message class.
     * 
     * @param foObject the object for which the logger is to be created
     * @param fsFunctionalArea the application functional area for which the
     * logger is created
     * @return the name of the Log4J logger to use for this message class
     */
    private String getLoggerName(Object foObject, String fsFunctionalArea) {

        return (constructLoggerName("CSFAuditLog", null, fsFunctionalArea,
                getClassName(foObject)));
    }

    /**
     * Constructs the name of the Jakarta Commons secure logger for this message
     * class.
     * 
     * @param foObject the object for which the logger is to be created
     * @param fsFunctionalArea the application functional area for which the
     * logger is created
     * @return the name of the Log4J logger to use for this message class
     */
    private String getSecureLoggerName(Object foObject, String fsFunctionalArea)
            throws CSFAuditException {
        try {
            return (constructLoggerName("CSFAuditLog", getBaseManager()
                    .getCSFManager().getEncodedSessionID(), fsFunctionalArea,
                    getClassName(foObject)));
        } catch (CSFException loException) {
            throw new CSFAuditException(
                                        CSFUtil.formatMessage("ERR_CANNOT_CREATE_AUDIT_LOG"),
                                        loException);
        }
    }

    /**
     * Constructs the name of the Jakarta Commons logger for this message class.
     * 
     * @param fsRootLoggerName the name of the root CSF audit logger
     * @param fsSessionID the session ID for which the logger is created
     * @param fsFunctionalArea the application functional area for which the
     * logger is created
     * @param fsClassName the name of the class for which the logger is created
     * @return the name of the Log4J logger to use for this message class
     */
    private String constructLoggerName(String fsRootLoggerName,
                                       String fsSessionID,
                                       String fsFunctionalArea,
                                       String fsClassName) {
        StringBuffer lsLoggerName = new StringBuffer();

        //
        // Append session ID if present
        //
        if (fsSessionID != null) {
            lsLoggerName.append(fsSessionID);
            lsLoggerName.append(".");
        }

        //
        // Append the root logger name
        //
        lsLoggerName.append(fsRootLoggerName);

        // Return logger name if base application logger is to be used
        if ((msAuditGranularity == null)
                || msAuditGranularity.equalsIgnoreCase("Application"))
            return (lsLoggerName.toString());

        //
        // Determine the functional area.
        // If functional area not specified, use "Security"
        //
        String lsFunctionalArea = "Security";
        if ((fsFunctionalArea != null) && (fsFunctionalArea.trim().length() >= 1)) {
            lsFunctionalArea = fsFunctionalArea.trim();
        }

        //
        // Append Granularity based on specified level
        //
        if (msAuditGranularity.equalsIgnoreCase("FunctionalArea")) {
            lsLoggerName.append(".");
            lsLoggerName.append(lsFunctionalArea);
        } else if (msAuditGranularity.equalsIgnoreCase("Class")) {
            lsLoggerName.append(".");
            lsLoggerName.append(lsFunctionalArea);
            lsLoggerName.append(".");
            lsLoggerName.append(fsClassName);
        }

        // Return the logger name
        return (lsLoggerName.toString());
    }

    /**
     * Returns the fully qualified class name for an object.
     * 
     * @param foObject the object for which the name is to be created
     * @return the name of the object's class
     */
    private static String getClassName(Object foObject) {
        if (foObject == null)
            return ("null");

        String lsName;
        if (foObject instanceof String) {
            // If object is a String, then use it as the name
            lsName = (String) foObject;
        } else if (foObject instanceof Class) {
            // If a Class<?> object, then get the name of the class
            lsName = ((Class) foObject).getName();
        } else {
            // Otherwise, use the name of the object's class
            lsName = foObject.getClass().getName();
        }

        return (lsName);
    }

    /**
     * Returns the content part of an audit message.
     * 
     * @param fsMessage The message containing the content
     * @param fsStartDelimiter a String representing the start of the content
     * @param fsEndDelimiter a String representing the end of the content
     * @return The content part of the message
     */
    private String getMessageContent(String fsMessage,
                                     String fsStartDelimiter,
                                     String fsEndDelimiter) {

        // Determine the start and end of the message
        int liStartIndex = fsMessage.indexOf(fsStartDelimiter);
        int liMessageStart = liStartIndex + fsStartDelimiter.length();
        int liMessageEnd = fsMessage.lastIndexOf(fsEndDelimiter);

        // Return the selected substring
        if ((liStartIndex != -1) && (liMessageEnd != -1))
            return (fsMessage.substring(liMessageStart, liMessageEnd));
        else
            return (null);
    }

    /**
     * Generates a tracking number that can be used to uniquely identify signed
     * or encrypted audit messages.
     * 
     * @return A unique tracking number for the audit message as a string
     */
    private synchronized static String getTrackingNumber() {

        return ("(" + String.valueOf(++miTrackingNumber) + ")");

    }

}
