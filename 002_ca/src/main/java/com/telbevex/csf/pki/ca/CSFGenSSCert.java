package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificateExtensions;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Utility program that generates a self-signed certificate.
 * <p />
 * <b>Usage:</b>
 * <p />
 * CSFGenSSCert -d &lt;DN&gt; -k &lt;Keystore URL&gt; -P &lt;Keystore Password&gt; -a &lt;Entry Alias&gt; -p &lt;Entry Password&gt; [-s &lt;Security Realm&gt;]
 * <ul>
 * <li>DN is a string with the Distinguished Name, such as "CN=Example User,O=Example Org,C=US".
 * <li>Security Realm is a CSF Security Realm. If omitted, the default Security Realm 
 * (i.e., no name) is used instead.
 * <li>Keystore URL is the URL of the destination Keystore.
 * <li>Keystore Password is the password for the Keystore.
 * <li>Entry Alias is the Alias to be associated with the new certificate.
 * <li>Entry Password is the password that can be used to access the private key.
 * </ul>
 *
 */

public class CSFGenSSCert extends CSFUtilsSuper
{ 
  public static void main(String[] foArgs)
  {
    try
    {
      String lsDN = null;
      String lsSecurityRealm = null;
      String lsKeyStoreURL = null;
      String lsStorePassword = null;
      String lsAlias = null;
      String lsEntryPassword = null;
      
      Getopt loArgOptions = new Getopt(
        "CSFGenSSCert", foArgs, ":d:s:k:P:a:p:");
      
      loArgOptions.setOpterr(false);
      int liOption = -1;
      while((liOption = loArgOptions.getopt()) != -1)
      {
        switch(liOption)
        {
          case 'd':
          {
            lsDN = loArgOptions.getOptarg();
            break;
          }
          case 's':
          {
            lsSecurityRealm = loArgOptions.getOptarg();
            break;
          }
          case 'k':
          {
            lsKeyStoreURL = loArgOptions.getOptarg();
            break;
          }
          case 'P':
          {
            lsStorePassword = loArgOptions.getOptarg();
            break;
          }
          case 'a':
          {
            lsAlias = loArgOptions.getOptarg();
            break;
          }
          case 'p':
          {
            lsEntryPassword = loArgOptions.getOptarg();
            break;
          }
          case ':':
          {
            System.err.println("Need an argument for option " + (char)loArgOptions.getOptopt());
            throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
          }
          case '?':
          {
            System.out.println("The option '" + (char)loArgOptions.getOptopt() + "' is not valid");
            throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
          }
          default:
          {
            System.out.println("getopt() returned " + liOption);
            throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
          }
        }
      }
      
      if(loArgOptions.getOptind() < foArgs.length)
      {
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
      }
      
      generateSSCertificate(lsDN, lsKeyStoreURL, lsStorePassword, lsAlias, lsEntryPassword, lsSecurityRealm);
    }
    catch(CSFException loException)
    {
      loException.printStackTrace();
    }
  }

  public static String getUsage()
  {
    return "CSFGenSSCert -d <DN> -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> [-s <Security Realm>]";
  }

  /**
   * Generates a self-signed certificate with a newly generated key pair, publishes it,
   * and stores it in an existing Keystore or a newly created one.
   * @param fsDN Name of the new Subject.
   * @param fsKeyStoreURL URL of the Keystore where the selfsigned certificate will be stored.
   * @param fsStorePassword Password to be used to load/create a Keystore.
   * @param fsAlias Alias to be associated with the new certificate.
   * @param fsEntryPassword Entry password to be used to set the key.
   * @param fsSecurityRealm Name of the SecurityRealm to be used.
   */
  public static void generateSSCertificate(String fsDN, String fsKeyStoreURL, String fsStorePassword, String fsAlias, String fsEntryPassword, String fsSecurityRealm) throws CSFException
  {
    try
    {
      CSFIAsymKey loAsymKey = CSFManager.getInstance().getAsymKey(fsSecurityRealm);
      
      loAsymKey.init();
      
      loAsymKey.generate();
      
      CSFICertificateExtensions loExtensions = CSFManager.getInstance().getCertificateExtensions();
      
      // Key usage and basic constraints extensions
      loExtensions.setExtn(CSFICertificateExtensions.KEY_USAGE_EXTN, 166, true);
      loExtensions.setExtn(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN, CSFICertificateExtensions.BASIC_CONSTRAINTS_CA, true);
      
      CSFICertificateGenerator loCertGen = CSFManager.getInstance().getCertificateGenerator(fsSecurityRealm);
      
      loCertGen.init();
      loCertGen.setExtensions(loExtensions);
      
      Certificate loCert = loCertGen.generateSelfSignedCertificate(fsDN, (KeyPair)loAsymKey.getEngine());
      
      CSFICertificatePublisher loPub = CSFManager.getInstance().getCertificatePublisher(fsSecurityRealm);
      
      loPub.init();
      loPub.publishCertificate(loCert);
      
      CSFIKeyStore loKeyStore = CSFManager.getInstance().getKeyStore(fsSecurityRealm);
      
      loKeyStore.init();
      
      File loFile = new File(CSFUtil.getPath(fsKeyStoreURL));
      
      if(loFile.exists())
      {
        loKeyStore.load(fsKeyStoreURL, fsStorePassword);
      }
      else
      {
        loKeyStore.create(fsKeyStoreURL, fsStorePassword);
      }
      
      loKeyStore.setKey(fsAlias, loAsymKey.getPrivateKey(), fsEntryPassword, loCert);
      
      loKeyStore.save(fsStorePassword);
    }    
    catch(Exception loException)
    {
      throw new CSFException("CSFGenSSCert exception:", loException);
    }
  }
}
