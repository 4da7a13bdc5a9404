/*
 * Converts one entry of a JKS keystore into a new PKCS12 keystore from the command line. main
 * parses options with GNU getopt and throws a bad-usage exception on an unknown option, a missing
 * option argument or extra operands; otherwise it calls convert. convert loads the source store,
 * creates the PKCS12 store, copies the private key and certificate for one alias into it, and
 * saves it. Any failure in convert is wrapped in a CSFException, which main prints as a stack
 * trace.
 */
package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;

/**
 * Utility that converts a JKS keystore to PKCS12 format.
 *    <br><br><code>Syntax: CSFJKSToPKCS12 -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> -o <PKCS12 URL> [-s <Security Realm>]</code>
 */
public class CSFJKSToPKCS12 extends CSFUtilsSuper {

  /**
   * Main utility function for the JKS to PKCS12 conversion tool.
   */
  public static void main(String args[]) {
    String securityRealm  = null;
    String jksKeyStore = null;
    String keyStorePwd    = null;
    String entryAlias     = null;
    String entryPwd       = null;
    String pkcsStore      = null;
    Getopt getopt;
    int    ch;

    try {
      // The leading ':' makes getopt return ':' for a missing option argument instead of '?', and
      // setOpterr(false) silences getopt's own messages, so the cases below do all the reporting.
      getopt = new Getopt("CSFJKSToPKCS12", args, ":s:k:P:a:p:o:");
      getopt.setOpterr(false);
      while ((ch=getopt.getopt()) != -1) {
        switch(ch) {
        case 's':
          securityRealm = getopt.getOptarg();
          break;
        case 'k':
          jksKeyStore = getopt.getOptarg();
          break;
        case 'P':
          keyStorePwd = getopt.getOptarg();
          break;
        case 'a':
          entryAlias = getopt.getOptarg();
          break;
        case 'p':
          entryPwd = getopt.getOptarg();
          break;
        case 'o':
          pkcsStore = getopt.getOptarg();
          break;
        case ':':
          System.err.println("Need an argument for option " +
                             (char)getopt.getOptopt());
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        case '?':
          System.out.println("The option '" + (char) getopt.getOptopt() + "' is not valid");
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        default:
          System.out.println("getopt() returned " + ch);
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        }
      }

      // Any operand left after the options, for example a stray word after "-o out.p12", is
      // rejected as bad usage.
      if (getopt.getOptind() < args.length) {
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
      }
      convert(jksKeyStore, keyStorePwd, entryAlias, entryPwd, pkcsStore, securityRealm);
    }
    catch (CSFException e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the usage for this utility.
   */
  public static String getUsage() {
    return "CSFJKSToPKCS12 -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> -o <PKCS12 URL> [-s <Security Realm>]";
  }

  /**
   * Converts a JKS keystore to PKCS12 format.
   */
  public static void convert(String jksKeyStore, String keyStorePwd, String entryAlias,
                             String entryPwd, String pkcsStore, String securityRealm) throws CSFException
  {
    try {
      // The source and target stores come from two separate getKeyStore calls for the same realm,
      // so each one holds its own loaded or created state.
      CSFIKeyStore myKeyStore = CSFManager.getInstance().getKeyStore(securityRealm);
      myKeyStore.init();
      File keyStoreFile = new File(CSFUtil.getPath(jksKeyStore));
      if (keyStoreFile.exists()) {
        myKeyStore.load(jksKeyStore, keyStorePwd);

        CSFIKeyStore pkcsKeyStore = CSFManager.getInstance().getKeyStore(securityRealm);
        // The target is set to PKCS12 using the "BC" provider, while the source keeps whatever
        // default type init() selects.
        pkcsKeyStore.init("PKCS12", "BC");
        // The new store is created with the JKS store password, so both files open with the same
        // password.
        pkcsKeyStore.create(pkcsStore, keyStorePwd);

        // Only the entry under entryAlias is copied: its key is read with entryPwd and stored
        // again under the same alias and password, together with its certificate.
        pkcsKeyStore.setKey(entryAlias, myKeyStore.getKey(entryAlias, entryPwd), entryPwd,
                            myKeyStore.getCertificate(entryAlias));

        pkcsKeyStore.save(keyStorePwd);
      }
      else {
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_FILE_NOT_FOUND", jksKeyStore));
      }
    }
    catch (Exception e) {
      // The file-not-found CSFUtilsException thrown above also ends up here and is wrapped like
      // any other error.
      throw new CSFException("CSFJKSToPKCS12 exception:", e);
    }
  }

}
