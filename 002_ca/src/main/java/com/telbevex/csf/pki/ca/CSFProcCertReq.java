package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFICertificateExtensions;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Utility program that processes a certificate request and generates a signed certificate,
 * which will be based on some values imported from the certificate request.
 * <p />
 * <b>Usage:</b>
 * <p />
 * CSFProcCertReq -r &lt;CSR URL&gt; -k &lt;Keystore URL&gt; -P &lt;Keystore Password&gt; -a &lt;Entry Alias&gt; -p &lt;Entry Password&gt; -c &lt;Cert URL&gt; -i [-s &lt;Security Realm&gt;]
 * <ul>
 * <li>CSR URL is the URL of the file containing the Certificate Signing Request.
 * <li>Security Realm is a CSF Security Realm. If omitted, the default Security Realm 
 * (i.e., no name) is used instead. 
 * <li>Keystore URL is the URL of the Keystore holding the signing key.
 * <li>Keystore Password is the password for the Keystore.
 * <li>Entry Alias is the Alias of the signing certificate.
 * <li>Entry Password is the password that can be used to access the signing key.
 * <li>Cert URL - URL that contains the resulting Certificate.
 * <li>if the -i option is included, the new certificate is marked as an intermediate CA.
 * </ul>
 * 
 */

public class CSFProcCertReq extends CSFUtilsSuper
{ 
  public static void main(String[] foArgs)
  {
    try
    {
      String lsCSRURL = null;
      String lsSecurityRealm = null;
      String lsKeyStoreURL = null;
      String lsStorePassword = null;
      String lsAlias = null;
      String lsEntryPassword = null;
      String lsCertURL = null;
      boolean lboolIntermediate = false;
      
      Getopt loArgOptions = new Getopt(
        "CSFProcCertReq", foArgs, ":r:s:k:P:a:p:c:i");
      
      loArgOptions.setOpterr(false);
      int liOption = -1;
      while((liOption = loArgOptions.getopt()) != -1)
      {
        switch(liOption)
        {
          case 'r':
          {
            lsCSRURL = loArgOptions.getOptarg();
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
          case 'c':
          {
            lsCertURL = loArgOptions.getOptarg();
            break;
          }
          case 'i':
          {
            lboolIntermediate = true;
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
      
      processCertRequest(lsCSRURL, lsKeyStoreURL, lsStorePassword, lsAlias, lsEntryPassword, lsCertURL, lboolIntermediate, lsSecurityRealm);
    }
    catch(CSFException loException)
    {
      loException.printStackTrace();
    }
  }

  public static String getUsage()
  {
    return "CSFProcCertReq -r <CSR URL> -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> -c <Cert URL> -i [-s <Security Realm>]";
  }

  /**
   * Processes a certificate request and generates a certificate signed by a signing device
   * that uses a certificate from a Keystore based on the parameters passed; the new
   * certificate gets a key usage extension and, for an intermediate CA, a basic constraints
   * extension. The certificate is saved to a file.
   * @param fsCSRURL URL of the file containing the certificate request.
   * @param fsKeyStoreURL URL of the Keystore to be used by the signing device.
   * @param fsStorePassword Password to load the Keystore.
   * @param fsAlias Alias that corresponds to the signing certificate.
   * @param fsEntryPassword Password to access the signing key.
   * @param fsCertURL URL of the file to save the new certificate to.
   * @param fboolIntermediate If true, the new certificate is an intermediate CA (not a leaf certificate).
   * @param fsSecurityRealm Name of the SecurityRealm to be used.
   */
  public static void processCertRequest(String fsCSRURL, String fsKeyStoreURL, String fsStorePassword, String fsAlias, String fsEntryPassword, String fsCertURL, boolean fboolIntermediate, String fsSecurityRealm) throws CSFException
  {
    try
    {
      CSFIAsymKey loAsymKey = CSFManager.getInstance().getAsymKey(fsSecurityRealm);
      loAsymKey.init();
      loAsymKey.generate();
      
      CSFICertificateRequest loCertReq = CSFManager.getInstance().getCertificateRequest(fsSecurityRealm);
      loCertReq.init();
      loCertReq.importCertRequest(new File(CSFUtil.getPath(fsCSRURL)), false);
      
      CSFIKeyStore loKeyStore = CSFManager.getInstance().getKeyStore(fsSecurityRealm);
      loKeyStore.init();
      loKeyStore.load(fsKeyStoreURL, fsStorePassword);
      
      CSFISigningDevice loSigningDevice = CSFManager.getInstance().getSigningDevice(fsSecurityRealm);
      loSigningDevice.init(loKeyStore, fsAlias, fsEntryPassword);
      
      CSFICertificateExtensions loExtensions = CSFManager.getInstance().getCertificateExtensions();
      
      // Key usage extension, plus basic constraints for an intermediate CA
      loExtensions.setExtn(CSFICertificateExtensions.KEY_USAGE_EXTN, 166, true);
      if(fboolIntermediate)
      {
        loExtensions.setExtn(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN, CSFICertificateExtensions.BASIC_CONSTRAINTS_INTERMEDIATE, true);
      }
      
      CSFICertificateGenerator loCertGen = CSFManager.getInstance().getCertificateGenerator(fsSecurityRealm);
      loCertGen.init();
      loCertGen.setExtensions(loExtensions);
      
      Certificate loSignedCert = loCertGen.generateCertificate(loCertReq, loSigningDevice);
      
      CSFICertificate loCert = CSFManager.getInstance().getCertificate(fsSecurityRealm);
      loCert.init(loSignedCert);
      loCert.exportCertificate(new File(CSFUtil.getPath(fsCertURL)), false);
    }
    catch(Exception loException)
    {
      throw new CSFException("CSFProcCertReq exception: ", loException);
    }
  }
}
