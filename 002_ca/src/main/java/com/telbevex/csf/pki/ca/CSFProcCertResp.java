package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.cert.Certificate;

/**
 * Utility program that processes a certificate response.
 * <p />
 * <b>Usage:</b>
 * <p />
 * CSFProcCertResp -c &lt;Cert URL&gt; -K &lt;Key URL&gt; -d &lt;Key Password&gt; -k &lt;Keystore URL&gt; -P &lt;Keystore Password&gt; -a &lt;Entry Alias&gt; -p &lt;Entry Password&gt; [-s &lt;Security Realm&gt;]
 * <ul>
 * <li>Cert URL is a URL of the file containing the certificate part of the response.
 * <li>Security Realm is a CSF Security Realm. If omitted, the default Security Realm 
 * (i.e., no name) is used instead.
 * <li>Key URL is the URL of the encoded PBE key data and the ciphertext of the encrypted private key.
 * <li>Key Password is a string with the PBE password.
 * <li>Keystore URL is the URL of the destination Keystore.
 * <li>Keystore Password is the password for the Keystore.
 * <li>Entry Alias is the Alias to be associated with the new private key/certificate.
 * <li>Entry Password is the password that can be used to access the private key.
 * </ul>
 * 
 */

public class CSFProcCertResp extends CSFUtilsSuper
{ 
  public static void main(String[] foArgs)
  {
    try
    {
      String lsCertURL = null;
      String lsSecurityRealm = null;
      String lsKeyURL = null;
      String lsKeyPassword = null;
      String lsKeyStoreURL = null;
      String lsStorePassword = null;
      String lsAlias = null;
      String lsEntryPassword = null;
      
      Getopt loArgOptions = new Getopt(
        "CSFProcCertResp", foArgs, ":c:s:K:d:k:P:a:p:");
      
      loArgOptions.setOpterr(false);
      int liOption = -1;
      while((liOption = loArgOptions.getopt()) != -1)
      {
        switch(liOption)
        {
          case 'c':
          {
            lsCertURL = loArgOptions.getOptarg();          
            break;
          }
          case 's':
          {
            lsSecurityRealm = loArgOptions.getOptarg();
            break;
          }
          case 'K':
          {
            lsKeyURL = loArgOptions.getOptarg();
            break;
          }
          case 'd':
          {
            lsKeyPassword = loArgOptions.getOptarg();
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
      
      processCertResp(lsCertURL, lsKeyURL, lsKeyPassword, lsKeyStoreURL, lsStorePassword, lsAlias, lsEntryPassword, lsSecurityRealm);
    }
    catch(CSFException loException)
    {
      loException.printStackTrace();
    }
  }

  public static String getUsage()
  {
    return "CSFProcCertResp -c <Cert URL> -K <Key URL> -d <Key Password> -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> [-s <Security Realm>]";
  }

  /**
   * Imports a certificate from a file, publishes it, imports an encoded/PBE-encrypted
   * private key from another file, decrypts the key by using a password and the decoded
   * PBE key data, and stores the key/certificate in an existing or a newly created Keystore.
   * @param fsCertURL URL of the file containing the certificate.
   * @param fsKeyURL URL of the file containing the encrypted key and the PBE key data.
   * @param fsKeyPassword Password to be used to decrypt the key.
   * @param fsKeyStoreURL URL of the Keystore where the key and certificate will be stored.
   * @param fsStorePassword Password to be used to load/create a Keystore.
   * @param fsAlias Alias to be associated with the new certificate.
   * @param fsEntryPassword Entry password to be used to set the key.
   * @param fsSecurityRealm Name of the SecurityRealm to be used.
   */
  public static void processCertResp(String fsCertURL, String fsKeyURL, String fsKeyPassword, String fsKeyStoreURL, String fsStorePassword, String fsAlias, String fsEntryPassword, String fsSecurityRealm) throws CSFException
  {
    try
    {
      CSFICertificate loCert = CSFManager.getInstance().getCertificate(fsSecurityRealm);
      loCert.init(new File(CSFUtil.getPath(fsCertURL)));
      
      CSFICertificatePublisher loPub = CSFManager.getInstance().getCertificatePublisher(fsSecurityRealm);
      loPub.init();
      loPub.publishCertificate((Certificate)loCert.getEngine());
      
      CSFIEncoder loEncoder = CSFManager.getInstance().getEncoder(fsSecurityRealm);
      
      FileInputStream loFIS = new FileInputStream(new File(CSFUtil.getPath(fsKeyURL)));
      BufferedReader loReader = new BufferedReader(new InputStreamReader(loFIS));
      
      byte[] loPBEKeyData = null;
      byte[] loPBECipherText = null;
      String lsLine = null;
      StringBuffer loData = new StringBuffer();
      
      // The first line is the PBE Key data; the remaining lines are the ciphertext.
      
      boolean lboolReadKD = true;
      
      try
      {
        while((lsLine = loReader.readLine()) != null)
        {
          if(lboolReadKD)
          {
            loPBEKeyData = loEncoder.decode(lsLine);
            
            lboolReadKD = false;
          }
          else
          {
            loData.append(lsLine);
          }
        }
        
        loPBECipherText = loEncoder.decode(loData.toString());
      }
      finally
      {
        loFIS.close();
      }
      
      CSFIPBECipher loPBECipher = CSFManager.getInstance().getPBECipher(fsSecurityRealm);
      
      loPBECipher.init();
      loPBECipher.decrypt(fsKeyPassword, loPBEKeyData);
      loPBECipher.doFinal(loPBECipherText);
      
      byte[] loPrivateKey = loPBECipher.getCipherText();
      
      CSFIAsymKey loAsymKey = CSFManager.getInstance().getAsymKey(fsSecurityRealm);
      
      loAsymKey.init();
      loAsymKey.loadPrivateKey(loPrivateKey);
      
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
      
      loKeyStore.setKey(fsAlias, loAsymKey.getPrivateKey(), fsEntryPassword, (Certificate)loCert.getEngine());
      
      loKeyStore.save(fsStorePassword);
    }
    catch(Exception loException)
    {      
      throw new CSFException("CSFProcCertResp exception:", loException);
    }
  }
}
