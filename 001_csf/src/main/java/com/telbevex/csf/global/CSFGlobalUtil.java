package com.telbevex.csf.global;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 *  The static helpers of the CSF global layer: messages, byte and string
 *  helpers, durations, file locks, JCA provider listings and the JAAS
 *  shared-state helpers. CSFUtil extends this class; callers use CSFUtil.x.
 */
public abstract class CSFGlobalUtil {

  private static final String MESSAGES = "com.telbevex.csf.global.CSFMessages";
  private static final String LOCK_SUFFIX = ".lck";
  private static final String SHARED_USERNAME = "com.telbevex.csf.username";
  private static final String SHARED_AUTH_METHOD = "com.telbevex.csf.authentication.method";
  private static final String SHARED_ATTRIBUTES = "com.telbevex.csf.attributes";
  private static final String SHARED_LOGIN_ERRORS = "com.telbevex.csf.login.errors";

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  //***********************************************************************
  /**
   * Returns the text of a message key from the CSF message bundle with
   * its arguments filled in; the key (trimmed) and its arguments where
   * the bundle has no text. Never throws.
   */
  //***********************************************************************
  public static String formatMessage(String fsKey, Object... foArgs) {
    String lsKey = (fsKey == null) ? "" : fsKey.trim();
    Object[] loArgs = (foArgs == null) ? new Object[0] : foArgs.clone();
    // a placeholder that no argument fills stays empty
    Object[] loFilled = new Object[Math.max(3, loArgs.length)];
    Arrays.fill(loFilled, "");
    for (int liIndex = 0; liIndex < loArgs.length; liIndex++) {
      if (loArgs[liIndex] instanceof Throwable) {
        loArgs[liIndex] = ((Throwable) loArgs[liIndex]).getMessage();
      }
    }
    try {
      System.arraycopy(loArgs, 0, loFilled, 0, Math.min(loArgs.length, loFilled.length));
      return MessageFormat.format(ResourceBundle.getBundle(MESSAGES).getString(lsKey), loFilled).trim();
    } catch (MissingResourceException | IllegalArgumentException loException) {
      StringBuffer loBuffer = new StringBuffer(lsKey);
      for (int liIndex = 0; liIndex < loArgs.length; liIndex++) {
        loBuffer.append(' ').append(loArgs[liIndex]);
      }
      return loBuffer.toString();
    }
  }

  /**
   * Returns the local file path of a "file:" URL or a plain path; null
   * for any other URL.
   */
  public static String getPath(String fsURL) {
    if (strIsEmpty(fsURL)) {
      return null;
    }
    if (fsURL.startsWith("file:")) {
      try {
        String lsPath = URLDecoder.decode(new URL(fsURL).getPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        return strIsEmpty(lsPath) ? null : lsPath;
      } catch (IOException | IllegalArgumentException loException) {
        return null;
      }
    }
    return (fsURL.indexOf("://") > 0) ? null : fsURL;
  }

  /**
   * Returns the value of a property: the map's value, else the system
   * property of that key, else the default.
   */
  public static String getPropertyValue(String fsKey, Map foProperties, String fsDefault) {
    if (fsKey == null) {
      return fsDefault;
    }
    Object loValue = (foProperties == null) ? null : foProperties.get(fsKey);
    if (loValue == null) {
      loValue = System.getProperty(fsKey);
    }
    return (loValue == null) ? fsDefault : (String) loValue;
  }

  /**
   * Returns the class name of the CSF manager implementation.
   */
  public static String getCSFManagerImplClass() {
    return "com.telbevex.csf.common.CSFDefaultManager";
  }

  /** Big-endian decode of 4 bytes. */
  public static int toInt(byte[] foBytes) {
    return (int) toNumber(foBytes, 4);
  }

  /** Big-endian decode of 8 bytes. */
  public static long toLong(byte[] foBytes) {
    return toNumber(foBytes, 8);
  }

  /** Big-endian decode of 2 bytes. */
  public static short toShort(byte[] foBytes) {
    return (short) toNumber(foBytes, 2);
  }

  /** Decode of 1 byte. */
  public static byte toByte(byte[] foBytes) {
    return foBytes[0];
  }

  /** Big-endian encode into 4 bytes. */
  public static byte[] convertIntToByteArray(int fiValue) {
    return toBytes(fiValue, 4);
  }

  /** Big-endian encode into 8 bytes. */
  public static byte[] convertLongToByteArray(long flValue) {
    return toBytes(flValue, 8);
  }

  /**
   * Returns a reversed copy of the bytes; the input stays as it is.
   */
  public static byte[] reverseByteArray(byte[] foBytes) {
    byte[] loReverse = new byte[foBytes.length];
    for (int liIndex = 0; liIndex < foBytes.length; liIndex++) {
      loReverse[liIndex] = foBytes[foBytes.length - 1 - liIndex];
    }
    return loReverse;
  }

  /**
   * Returns a String with one char for each byte.
   */
  public static String toString(byte[] foBytes) {
    return new String(foBytes, StandardCharsets.ISO_8859_1);
  }

  /**
   * Returns the algorithm of a transformation ("AES/ECB/PKCS5Padding" gives "AES").
   */
  public static String getAlgorithmFromTransformation(String fsTransformation) {
    int liIndex = fsTransformation.indexOf('/');
    return (liIndex < 0) ? fsTransformation : fsTransformation.substring(0, liIndex);
  }

  public static boolean strIsEmpty(String fsString) {
    return (fsString == null) || (fsString.length() == 0);
  }

  public static boolean strEquals(String fsString1, String fsString2) {
    return (fsString1 == null) ? (fsString2 == null) : fsString1.equals(fsString2);
  }

  /**
   * Returns the first char of the string that is in the char set, else '\uffff'.
   */
  public static char contains(String fsString, String fsCharSet) {
    if ((fsString != null) && (fsCharSet != null)) {
      for (int liIndex = 0; liIndex < fsString.length(); liIndex++) {
        if (fsCharSet.indexOf(fsString.charAt(liIndex)) >= 0) {
          return fsString.charAt(liIndex);
        }
      }
    }
    return '\uffff';
  }

  /**
   * Does the password hold the pattern, case left aside?
   */
  public static boolean matches(String fsPassword, String fsPattern) {
    return (fsPassword != null) && (fsPattern != null)
      && fsPassword.toUpperCase().contains(fsPattern.toUpperCase());
  }

  /**
   * Returns [0] the number of chars of the string in the char set, [1] the
   * longest run of consecutive chars in the set, [2] the longest run of one
   * repeated char of the set.
   */
  public static int[] numInCharSet(String fsString, String fsCharSet) {
    int[] loStats = new int[3];
    int liRun = 0;
    int liRepeat = 0;
    for (int liIndex = 0; (fsString != null) && (fsCharSet != null) && (liIndex < fsString.length()); liIndex++) {
      char lcChar = fsString.charAt(liIndex);
      if (fsCharSet.indexOf(lcChar) >= 0) {
        loStats[0]++;
        liRun++;
        liRepeat = ((liIndex > 0) && (fsString.charAt(liIndex - 1) == lcChar)) ? liRepeat + 1 : 1;
      } else {
        liRun = 0;
        liRepeat = 0;
      }
      loStats[1] = Math.max(loStats[1], liRun);
      loStats[2] = Math.max(loStats[2], liRepeat);
    }
    return loStats;
  }

  /**
   * Returns the number of distinct chars of the string.
   */
  public static int numOfUniqueChars(String fsString) {
    Set loChars = new HashSet();
    for (int liIndex = 0; (fsString != null) && (liIndex < fsString.length()); liIndex++) {
      loChars.add(Character.valueOf(fsString.charAt(liIndex)));
    }
    return loChars.size();
  }

  /**
   * Parses the int value of the named setting.
   */
  public static int convertToNumber(String fsName, String fsValue) throws CSFGlobalException {
    try {
      return Integer.parseInt(fsValue.trim());
    } catch (RuntimeException loException) {
      throw new CSFGlobalException(formatMessage("ERR_BAD_NUMBER", fsName, fsValue), loException);
    }
  }

  /**
   * Returns the date plus a duration "&lt;number&gt;&lt;unit&gt;", unit s, m, h or d;
   * null or empty is zero.
   */
  public static Date addDuration(Date foDate, String fsDuration) throws CSFGlobalException {
    return new Date(foDate.getTime() + toMillis(fsDuration));
  }

  /**
   * Returns the date less a duration (see addDuration).
   */
  public static Date subtractDuration(Date foDate, String fsDuration) throws CSFGlobalException {
    return new Date(foDate.getTime() - toMillis(fsDuration));
  }

  /**
   * Locks a file for this and every other process, with a lock file beside it.
   * Returns false if the file is locked already.
   */
  public static boolean lockFile(String fsPath) throws CSFGlobalException {
    try {
      return new File(fsPath + LOCK_SUFFIX).createNewFile();
    } catch (IOException loException) {
      throw new CSFGlobalException(formatMessage("ERR_IO_EXCEPTION"), loException);
    }
  }

  /**
   * Unlocks a file that lockFile locked. Returns false if it was not locked.
   */
  public static boolean unlockFile(String fsPath) {
    return new File(fsPath + LOCK_SUFFIX).delete();
  }

  /**
   * Returns the class and the instance fields of an object, for debugging.
   */
  public static String dumpObject(Object foObject) {
    StringBuffer loBuffer = new StringBuffer(foObject.getClass().getName());
    for (Class loClass = foObject.getClass(); loClass != null; loClass = loClass.getSuperclass()) {
      Field[] loFields = loClass.getDeclaredFields();
      for (int liIndex = 0; liIndex < loFields.length; liIndex++) {
        if (!Modifier.isStatic(loFields[liIndex].getModifiers())) {
          loBuffer.append(' ').append(loFields[liIndex].getName());
        }
      }
    }
    return loBuffer.toString();
  }

  /** Returns the names of the installed JCA providers. */
  public static String[] listProviders() {
    List loList = new ArrayList();
    Provider[] loProviders = Security.getProviders();
    for (int liIndex = 0; liIndex < loProviders.length; liIndex++) {
      loList.add(loProviders[liIndex].getName());
    }
    return (String[]) loList.toArray(new String[0]);
  }

  /** Returns name, version and info of each installed JCA provider. */
  public static String[] listProviderInfo() {
    List loList = new ArrayList();
    Provider[] loProviders = Security.getProviders();
    for (int liIndex = 0; liIndex < loProviders.length; liIndex++) {
      loList.add(loProviders[liIndex].getName() + " " + loProviders[liIndex].getVersionStr()
                 + ": " + loProviders[liIndex].getInfo());
    }
    return (String[]) loList.toArray(new String[0]);
  }

  /** Returns each installed JCA provider with its services. */
  public static String[] listDetailedProviderInfo() {
    List loList = new ArrayList();
    Provider[] loProviders = Security.getProviders();
    for (int liIndex = 0; liIndex < loProviders.length; liIndex++) {
      loList.add(loProviders[liIndex].getName() + " " + loProviders[liIndex].getVersionStr()
                 + ": " + loProviders[liIndex].getInfo());
      Iterator loServices = loProviders[liIndex].getServices().iterator();
      while (loServices.hasNext()) {
        Provider.Service loService = (Provider.Service) loServices.next();
        loList.add("  " + loService.getType() + "." + loService.getAlgorithm() + " " + loService.getClassName());
      }
    }
    return (String[]) loList.toArray(new String[0]);
  }

  /** Returns the service types of all installed JCA providers. */
  public static String[] listServiceTypes() {
    return listServiceTypes(null);
  }

  /** Returns the service types of one JCA provider (all if null). */
  public static String[] listServiceTypes(String fsProvider) {
    Set loTypes = new TreeSet();
    Provider[] loProviders = Security.getProviders();
    for (int liIndex = 0; liIndex < loProviders.length; liIndex++) {
      if ((fsProvider == null) || fsProvider.equals(loProviders[liIndex].getName())) {
        Iterator loServices = loProviders[liIndex].getServices().iterator();
        while (loServices.hasNext()) {
          loTypes.add(((Provider.Service) loServices.next()).getType());
        }
      }
    }
    return (String[]) loTypes.toArray(new String[0]);
  }

  /** Returns the implementations of a service type, as "algorithm (provider)". */
  public static String[] listServiceImpls(String fsServiceType) {
    List loList = new ArrayList();
    Provider[] loProviders = Security.getProviders();
    for (int liIndex = 0; liIndex < loProviders.length; liIndex++) {
      Iterator loServices = loProviders[liIndex].getServices().iterator();
      while (loServices.hasNext()) {
        Provider.Service loService = (Provider.Service) loServices.next();
        if (loService.getType().equals(fsServiceType)) {
          loList.add(loService.getAlgorithm() + " (" + loProviders[liIndex].getName() + ")");
        }
      }
    }
    return (String[]) loList.toArray(new String[0]);
  }

  /**
   * Returns the user ID of an asserted user ID "user[|assertionID]".
   */
  public static String getUserIDFromAssertedUserID(String fsAssertedUserID) {
    int liIndex = fsAssertedUserID.indexOf('|');
    return (liIndex < 0) ? fsAssertedUserID : fsAssertedUserID.substring(0, liIndex);
  }

  /**
   * Returns the assertion ID of an asserted user ID "user|assertionID", else null.
   */
  public static String getAssertionIDFromAssertedUserID(String fsAssertedUserID) {
    int liIndex = fsAssertedUserID.indexOf('|');
    return (liIndex < 0) ? null : fsAssertedUserID.substring(liIndex + 1);
  }

  //////////////////// JAAS shared state helpers ////////////////////////

  public static void setUsername(Map foSharedState, String fsUsername) {
    foSharedState.put(SHARED_USERNAME, fsUsername);
  }

  public static String getUsername(Map foSharedState) {
    return (String) foSharedState.get(SHARED_USERNAME);
  }

  public static void setAuthenticationMethod(Map foSharedState, int fiMethod) {
    foSharedState.put(SHARED_AUTH_METHOD, Integer.valueOf(fiMethod));
  }

  public static int getAuthenticationMethod(Map foSharedState) {
    Integer loMethod = (Integer) foSharedState.get(SHARED_AUTH_METHOD);
    return (loMethod == null) ? 0 : loMethod.intValue();
  }

  public static void setAttributes(Map foSharedState, HashMap foAttributes) {
    foSharedState.put(SHARED_ATTRIBUTES, foAttributes);
  }

  public static HashMap getAttributes(Map foSharedState) {
    return (HashMap) foSharedState.get(SHARED_ATTRIBUTES);
  }

  public static void addLoginError(Map foSharedState, String fsError) {
    String lsErrors = getLoginErrorMessages(foSharedState);
    foSharedState.put(SHARED_LOGIN_ERRORS, strIsEmpty(lsErrors) ? fsError : lsErrors + "; " + fsError);
  }

  public static String getLoginErrorMessages(Map foSharedState) {
    String lsErrors = (String) foSharedState.get(SHARED_LOGIN_ERRORS);
    return (lsErrors == null) ? "" : lsErrors;
  }

  ///////////////////////////////////////////////////////////////////////
  //                         Private methods                           //
  ///////////////////////////////////////////////////////////////////////

  private static long toNumber(byte[] foBytes, int fiSize) {
    long llValue = 0;
    for (int liIndex = 0; liIndex < fiSize; liIndex++) {
      llValue = (llValue << 8) | (foBytes[liIndex] & 0xff);
    }
    return llValue;
  }

  private static byte[] toBytes(long flValue, int fiSize) {
    byte[] loBytes = new byte[fiSize];
    for (int liIndex = fiSize - 1; liIndex >= 0; liIndex--) {
      loBytes[liIndex] = (byte) flValue;
      flValue >>= 8;
    }
    return loBytes;
  }

  private static long toMillis(String fsDuration) throws CSFGlobalException {
    if (strIsEmpty(fsDuration) || strIsEmpty(fsDuration.trim())) {
      return 0;
    }
    String lsDuration = fsDuration.trim();
    int liUnit = "smhd".indexOf(lsDuration.charAt(lsDuration.length() - 1));
    try {
      if (liUnit < 0) {
        throw new NumberFormatException(lsDuration);
      }
      long[] loMillis = {1000L, 60000L, 3600000L, 86400000L};
      return Long.parseLong(lsDuration.substring(0, lsDuration.length() - 1)) * loMillis[liUnit];
    } catch (NumberFormatException loException) {
      throw new CSFGlobalException(formatMessage("ERR_BAD_DURATION", fsDuration), loException);
    }
  }
}
