package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.KeyPair;

/**
 * This class CSFGenCertReq is used to generate a certificate request
 */

public class CSFGenCertReq extends CSFUtilsSuper {


    /**
     * Generate a Key and Certificate request which can be used further to
     * procure a certificate from an authorized CA.
     * @param foArgs Command line arguments
     */
    public static void main(String [] foArgs) {

        try {

            String lsDN = null;
            String lsSecurityRealm = null;

            String lsCSRURL = null;
            String lsKeyURL = null;
            String lsPassword = null;

            Getopt loArgOptions = new Getopt("CSFGenCertReq", foArgs, ":d:s:r:k:p:");
            loArgOptions.setOpterr(false);

            for (int liOption = loArgOptions.getopt(); liOption != -1; liOption = loArgOptions.getopt()) {

                switch(liOption) {

                    case 'd':
                        lsDN = loArgOptions.getOptarg();
                        break;
                    case 's':
                        lsSecurityRealm = loArgOptions.getOptarg();
                        break;
                    case 'r':
                        lsCSRURL = loArgOptions.getOptarg();
                        break;
                    case 'k':
                        lsKeyURL = loArgOptions.getOptarg();
                        break;
                    case 'p':
                        lsPassword = loArgOptions.getOptarg();
                        break;
                    case ':':
                        System.err.println("Need an argument for option " + (char)loArgOptions.getOptopt());
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
                    case '?':
                        System.out.println("The option '" + (char)loArgOptions.getOptopt() + "' is not valid");
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
                    default:
                        System.out.println("getopt() returned " + liOption);
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
                }
            }

            if (loArgOptions.getOptind() < foArgs.length)
                throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));

            // Call helper method to do heavy lifting
            generateCertReq(lsDN, lsCSRURL, lsKeyURL, lsPassword, lsSecurityRealm);
        }
        catch (CSFException loException) {
            loException.printStackTrace();
        }
    }

    /**
     * This method returns the command line parameters to run CSFGenCertReq.
     */
    public static String getUsage() {

        return "CSFGenCertReq -d <DN> -r <Request URL> -k <Key URL> -p <Password> [-s <Security Realm>]";
    }

    /**
     * This method generates the Certificate Request and the password protected key file
     * @param fsDN X.500 Distinguished Name
     * @param fsCSRURL URL to write certificate request data
     * @param fsKeyURL URL to write key data
     * @param fsPassword Password protecting the private key
     * @param fsSecurityRealm Security Realm if it is defined otherwise null
     * @exception CSFException If an error occurs during certificate request generation
     */
    public static void generateCertReq(String fsDN, String fsCSRURL, String fsKeyURL,
                                                String fsPassword, String fsSecurityRealm) throws CSFException {
        try {

            // Create and initialize an asymmetric key
            CSFIAsymKey loAsymKey = CSFManager.getInstance().getAsymKey(fsSecurityRealm);
            loAsymKey.init();
            loAsymKey.generate();

            // Create and initialize a CSFICertificateRequest object
            CSFICertificateRequest loCertReq = CSFManager.getInstance().getCertificateRequest(fsSecurityRealm);
            loCertReq.init();
            // create the certificate request and export to a file
            loCertReq.createCertRequest(fsDN, (KeyPair)loAsymKey.getEngine());
            loCertReq.exportCertRequest(new File(CSFUtil.getPath(fsCSRURL)), false);

            // store password protected private key
            CSFIPBECipher loPBECipher = CSFManager.getInstance().getPBECipher(fsSecurityRealm);
            loPBECipher.init();
            loPBECipher.encrypt(fsPassword);
            loPBECipher.doFinal(loAsymKey.savePrivateKey());
            byte[] loPBECipherText = loPBECipher.getCipherText();
            byte[] loPBEKeyData = loPBECipher.getKeyData();

            CSFIEncoder loEncoder = CSFManager.getInstance().getEncoder(fsSecurityRealm);
            FileOutputStream loFOS = new FileOutputStream(CSFUtil.getPath(fsKeyURL));
            Writer loWriter = new OutputStreamWriter(loFOS);

            try {
                loWriter.write(loEncoder.encode(loPBEKeyData));
                loWriter.write("\n");
                loWriter.write(loEncoder.encode(loPBECipherText));
                loWriter.write("\n");

                loWriter.flush();
            }
            finally {
                loFOS.close();
            }
        }
        catch (Exception loException) {
           throw new CSFException("CSFGenCertReq exception: ", loException);
        }
    }
}
