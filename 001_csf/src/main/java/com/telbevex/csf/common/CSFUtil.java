package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalUtil;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.security.auth.Subject;

import org.apache.log4j.NDC;

/**
 *  This class contains a set of static methods that can be used by
 *  callers to perform several useful (frequently used) tasks. This
 *  class cannot be instantiated.
 *
 *
 */
public abstract class CSFUtil extends CSFGlobalUtil
  implements CSFConstants {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  //***********************************************************************
  /**
   * This method takes a key (string) and generates a surrogate (long)
   * for the same.
   *
   * @param  fsData
   * @param  fsSecurityRealm
   * @return
   * @throws CSFException
   */
  //***********************************************************************
  public static long generateSurrogate(String fsData,
                                       String fsSecurityRealm)
    throws CSFException {

    try {

      // Get a message digest object for the security realm
      CSFIMessageDigest loMD = CSFManager.getInstance(getCSFManagerImplClass()).
        getMessageDigest(fsSecurityRealm);

      loMD.init();

      loMD.update(fsData);
      byte []loDigest = loMD.doFinal();

      // reverse the bytes of the digest
      byte[] loDigestReverse = reverseByteArray(loDigest);

      CRC32 loCRC = new CRC32();

      // Calculate the crc value
      loCRC.reset();
      loCRC.update(loDigest);
      long llCRC = loCRC.getValue();
      byte[] loCRCBytes = convertLongToByteArray(llCRC);

      loCRC.reset();
      loCRC.update(loDigestReverse);
      long llCRCReverse = loCRC.getValue();
      byte[] loCRCReverseBytes = convertLongToByteArray(llCRCReverse);

      byte[] loSurrogateBytes = new byte[8];

      System.arraycopy(loCRCBytes, 4, loSurrogateBytes, 0, 4);
      System.arraycopy(loCRCReverseBytes, 4, loSurrogateBytes, 4, 4);

      return toLong(loSurrogateBytes);

    } catch (CSFException loException) {
      throw loException;
    }

  }

  //***********************************************************************
  /**
   * This method fills the passed-in StringBuffer object with fiNumOfChars
   * characters picked from the passed-in character set, foCharSet
   * StringBuffer.
   *
   * @param  foString
   * @param  foCharSet
   * @param  fiNumOfChars
   * @param  foPRNG
   * @return
   * @throws CSFException
   */
  //***********************************************************************
  public static StringBuffer fillFromCharSet(StringBuffer foString,
                                             StringBuffer foCharSet,
                                             int          fiNumOfChars,
                                             CSFIRandomNumberGenerator foPRNG)
    throws CSFException {

    if ((foString == null) || (foCharSet == null)) {
      return foString;
    }

    for (int liIndex=0; liIndex < fiNumOfChars; liIndex++) {

      if (foCharSet.length() > 0) {
        // pick a char from the char set
        boolean lboolSearch = true;
        while (lboolSearch && foCharSet.length() > 0) {

          short lshCharIndex = foPRNG.getRandomShort((short)0,
                                                     (short)(foCharSet.length() - 1));
          char  lcCharFound = foCharSet.charAt(lshCharIndex);

          // if the char found at lshCharIndex value is not in foString, append it
          if (foString.indexOf(Character.toString(lcCharFound)) == -1) {

            // Append the char that we found
            foString.append(lcCharFound);
            // Remove the char at lshCharIndex
            foCharSet.deleteCharAt(lshCharIndex);
            lboolSearch = false;

          } else {
            // Remove the char at lshCharIndex
            foCharSet.deleteCharAt(lshCharIndex);
          }

        }

      }

    } // end of for loop

    return foString;

  }

  //***********************************************************************
  /**
   * This method provides a means of randomizing the passed-in
   * StringBuffer object (replaces (swaps) the characters with other
   * characters in the passed in StringBuffer object.).
   *
   * @param  foString
   * @param  foPRNG
   * @return
   * @throws CSFException
   */
  //***********************************************************************
  public static StringBuffer randomize(StringBuffer foString,
                                       CSFIRandomNumberGenerator foPRNG)
    throws CSFException {

    for (int liIndex=foString.length()-1; liIndex > 0; liIndex--) {

      short lshSwapIndex = foPRNG.getRandomShort((short)0,
                                                 (short)liIndex);

      if (lshSwapIndex != liIndex) {

        // Swap the chars
        char lcSwapChar = foString.charAt(lshSwapIndex);
        foString.setCharAt(lshSwapIndex,
                           foString.charAt(liIndex));
        foString.setCharAt(liIndex,
                           lcSwapChar);

      }

    }

    return foString;

  }

  //***********************************************************************
  /**
   * This method constructs an instance of the corresponding object
   * corresponding to the fsClassImplName argument. If fsClassImplName is
   * specified as null, then the fsDefaultClassImplName argument is used
   * for object instantiation if the fsClassPropertyKey cannot be looked
   * up in the property table passed in.
   *
   * @param  fsClassImplName
   * @param  fsClassPropertyKey
   * @param  foProperties
   * @param  fsDefaultClassImplName
   * @param  fsObjectType
   * @param  foParamTypes
   * @param  foParams
   * @return
   * @throws CSFException
   */
  //***********************************************************************
  public static Object manufactureObject(String           fsClassImplName,
                                         String           fsClassPropertyKey,
                                         Map              foProperties,
                                         String           fsDefaultClassImplName,
                                         String           fsObjectType,
                                         Class[]          foParamTypes,
                                         Object[]         foParams)
    throws CSFException {

    Object loObject = null;
    String lsClassImplName = null;

    if (fsClassImplName == null) {

      // Class property key's value takes precedence over the defaults
      lsClassImplName = getPropertyValue(fsClassPropertyKey,
                                         foProperties,
                                         fsDefaultClassImplName);

    } else {

      lsClassImplName = fsClassImplName;

    }

    // Push this context in the Java Logging Context stack
    NDC.push("Object instantiation : " + fsClassImplName);

    if (lsClassImplName != null) {

      try {

        Class loClass = Class.forName(lsClassImplName);

        if (loClass == null) {
          throw new CSFException(formatMessage("ERR_BAD_CLASS",
                                               fsObjectType,
                                               lsClassImplName));
        }

        if (foParamTypes == null) {

          loObject = loClass.newInstance();

        } else {

          Constructor loConstructor = loClass.getConstructor(foParamTypes);
          loObject = loConstructor.newInstance(foParams);

        }

        if (loObject == null) {
          throw new CSFException(formatMessage("ERR_CANNOT_INSTANTIATE_CLASS",
                                               fsObjectType,
                                               lsClassImplName));
        }

        // Pop this context off
        NDC.pop();

      } catch (Throwable t) {

        NDC.pop();
        throw new CSFException(formatMessage("ERR_CANNOT_INSTANTIATE_CLASS",
                                             fsObjectType,
                                             lsClassImplName),
                               t);

      }

    } else {

      NDC.pop();
      throw new CSFException(formatMessage("ERR_NULL_CLASS_IMPL_NAME",
                                           fsObjectType));

    }

    return(loObject);

  }

  /**
   * This method stores the csf token in the subject.
   *
   * @param foSubject
   * @param foToken
   */
  public static void addToken(Subject   foSubject,
                              CSFIToken foToken) {

    foSubject.getPrivateCredentials().add(foToken);

  }

  //***********************************************************************
  /**
   * This method gets the csf token from the subject.
   *
   * @param  foSubject
   * @throws CSFException
   */
  //***********************************************************************
  public static CSFIToken getToken(Subject foSubject)
    throws CSFException {

    Set loSet = foSubject.getPrivateCredentials(CSFIToken.class);
    CSFIToken loToken = null;

    for (Iterator loIterator = loSet.iterator(); loIterator.hasNext();) {

      if (loToken != null) {
        throw new CSFException(formatMessage("ERR_MULTIPLE_TOKENS_FOUND"));
      }
      loToken = (CSFIToken)loIterator.next();

    }

    return loToken;

  }

  //***********************************************************************
  /**
   * This method checks the passed in fsString to see if it is an
   * encrypted declarative CSF token and if so, extracts the user
   * principal name from the declarative token before returning it.
   *
   * @param  fsString
   */
  //***********************************************************************
  public static String getUserPrincipalName(String fsString) {

    try {

      String lsTempEncryptedUserID = null;

      if ((fsString != null) && (fsString.startsWith("@@$!ENC!$@@"))) {

        lsTempEncryptedUserID = fsString.substring("@@$!ENC!$@@".length());
        String lsData = CSFManager.getInstance(getCSFManagerImplClass()).
          decryptSessionData(lsTempEncryptedUserID);

        for (int liIndex=0; liIndex < TOKEN_TYPES_SUPPORTED.length; liIndex++) {
          if (lsData.startsWith(TOKEN_TYPES_SUPPORTED[liIndex])) {
            return getUserIDFromAssertedUserID(lsData.substring(TOKEN_TYPES_SUPPORTED[liIndex].length()));
          }
        }

        return fsString;

      } else {

        return fsString;

      }

    } catch (CSFException loException) {
      // Not a decryptable token; fall back to the passed-in string
    }

    return fsString;

  }

}
