package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Utility program that publishes a certificate.
 * <p />
 * <b>Usage:</b>
 * <p />
 * CSFPublishCert -c &lt;Cert URL&gt; [-s &lt;Security Realm&gt;]
 * <ul>
 * <li>Cert URL is a URL of the file containing the certificate.
 * <li>Security Realm is a CSF Security Realm. If omitted, the default Security Realm 
 * (i.e., no name) is used instead.
 * </ul>
 * 
 */

public class CSFPublishCert extends CSFUtilsSuper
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
        "CSFPublishCert", foArgs, ":c:s:");
      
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
      
      publishCert(lsCertURL, lsSecurityRealm);
    }
    catch(CSFException loException)
    {
      loException.printStackTrace();
    }
  }

  public static String getUsage()
  {
    return "CSFPublishCert -c <Cert URL> [-s <Security Realm>]";
  }

  /**
   * Imports a certificate from a file and publishes it.
   * @param fsCertURL URL of the file containing the certificate.
   * @param fsSecurityRealm Name of the SecurityRealm to be used.
   */
  public static void publishCert(String fsCertURL, String fsSecurityRealm) throws CSFException
  {
    try
    {
      CSFICertificate loCert = CSFManager.getInstance().getCertificate(fsSecurityRealm);
      loCert.init(new File(CSFUtil.getPath(fsCertURL)));
      
      CSFICertificatePublisher loPub = CSFManager.getInstance().getCertificatePublisher(fsSecurityRealm);
      loPub.init();
      loPub.publishCertificate((Certificate)loCert.getEngine());
    }
    catch(Exception loException)
    {      
      throw new CSFException("CSFPublishCert exception:", loException);
    }
  }
}
