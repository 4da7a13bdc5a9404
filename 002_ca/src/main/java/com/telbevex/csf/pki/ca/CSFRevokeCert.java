package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility program that revokes a certificate.
 * <p />
 * <b>Usage:</b>
 * <p />
 * CSFRevokeCert -d &lt;DN&gt; -r &lt;Revoked Certs URL&gt; [-s &lt;Security Realm&gt;]
 * <ul>
 * <li>DN is the DN of the subject that corresponds to the certificate to be revoked.
 * <li>Security Realm is a CSF Security Realm. If omitted, the default Security Realm 
 * (i.e., no name) is used instead.
 * <li>Revoked Certs URL is a URL of a file containing a list of revoked certificates; the
 * certificate to be revoked is appended to this list; each line in this file 
 * contains comma-separated revocation information: serial number,
 * date, and a third field that is always 0.
 * </ul>
 * 
 */

public class CSFRevokeCert extends CSFUtilsSuper
{ 
  public static void main(String[] foArgs)
  {
    try
    {
      String lsDN = null;
      String lsSecurityRealm = null;
      String lsRevokedCertsURL = null;
      
      Getopt loArgOptions = new Getopt(
        "CSFRevokeCert", foArgs, ":d:s:r:");
      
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
          case 'r':
          {
            lsRevokedCertsURL = loArgOptions.getOptarg();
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
      
      revokeCertificate(lsDN, lsRevokedCertsURL, lsSecurityRealm);
    }
    catch(CSFException loException)
    {
      loException.printStackTrace();
    }
  }

  public static String getUsage()
  {
    return "CSFRevokeCert -d <DN> -r <Revoked Certs URL> [-s <Security Realm>]";
  }

  /**
   * Revokes a certificate.
   * @param fsDN DN of the subject that corresponds to the certificate to be revoked.
   * @param fsRevokedCertsURL URL of the file that contains information on revoked certificates.
   * If the file doesn't exist, it is created; otherwise, the information on the new revoked certificate
   * is appended to the existing file.
   * @param fsSecurityRealm Name of the Security Realm to be used.
   */
  public static void revokeCertificate(String fsDN, String fsRevokedCertsURL, String fsSecurityRealm) throws CSFException
  {
    try
    {
      CSFICertificate loCert = CSFManager.getInstance().getCertificate(fsSecurityRealm);
      loCert.init(fsDN);
      
      X509Certificate loCertToBeRevoked = (X509Certificate)loCert.getEngine();
      
      if(loCertToBeRevoked == null)
      {
        throw new CSFException("Cannot find the certificate to be revoked.");
      }
      
      FileOutputStream loFOS = new FileOutputStream(new File(CSFUtil.getPath(fsRevokedCertsURL)), true);
      
      Writer loWriter = new OutputStreamWriter(loFOS);
      
      loWriter.write(loCertToBeRevoked.getSerialNumber().toString());
      
      loWriter.write(",");
        
      loWriter.write(new SimpleDateFormat().format(new Date()));

      loWriter.write(",");
        
      loWriter.write("0");

      loWriter.write("\n");
      
      loWriter.flush();
      
      loFOS.close();
    }
    catch(Exception loException)
    {      
      throw new CSFException("CSFRevokeCert exception:", loException);
    }
  }
}
