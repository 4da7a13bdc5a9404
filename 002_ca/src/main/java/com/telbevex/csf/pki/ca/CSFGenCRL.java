package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRLGenerator;
import com.telbevex.csf.common.CSFICRLPublisher;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class CSFGenCRL is used to Generate a Certificate Revocation List
 */

public class CSFGenCRL extends CSFUtilsSuper {

    /**
     * Command line entry point for CRL Generation
     * @param foArgs Command line arguments
     */
    public static void main(String [] foArgs) {

        try {

            String lsDN = null;
            String lsSecurityRealm = null;

            String lsRevokedCertsURL = null;
            String lsKeyStoreURL = null;
            String lsStorePassword = null;
            String lsAlias = null;
            String lsEntryPassword = null;

            Getopt loArgOptions = new Getopt("CSFGenCRL", foArgs, ":d:s:r:k:P:a:p:");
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
                        lsRevokedCertsURL = loArgOptions.getOptarg();
                        break;
                    case 'k':
                        lsKeyStoreURL = loArgOptions.getOptarg();
                        break;
                    case 'P':
                        lsStorePassword = loArgOptions.getOptarg();
                        break;
                    case 'a':
                        lsAlias = loArgOptions.getOptarg();
                        break;
                    case 'p':
                        lsEntryPassword = loArgOptions.getOptarg();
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
            generateCRL(lsDN, lsRevokedCertsURL, lsKeyStoreURL, lsStorePassword, lsAlias, lsEntryPassword, lsSecurityRealm);
        }
        catch (CSFException loException) {
            loException.printStackTrace();
        }
    }

    /**
     * This method returns the command line parameters to run CSFGenCRL.
     */
    public static String getUsage() {

        return "CSFGenCRL -d <DN> -r <Revoked Certs URL> -k <Keystore URL> -P <Keystore Password> -a <Entry Alias> -p <Entry Password> [-s <Security Realm>]";
    }

    /**
     * This method is used to generate a Certificate Revocation List
     * @param fsDN X.500 Distinguished Name of the Issuer
     * @param fsRevokedCertsURL URL to source revoked certificate data
     * @param fsKeyStoreURL URL to source certificate keystore
     * @param fsStorePassword Keystore password
     * @param fsAlias Keystore entry to use for signing
     * @param fsEntryPassword Password to access keystore entry
     * @param fsSecurityRealm Security Realm if it is defined otherwise null
     * @exception CSFException If an error occurs during CRL generation
     */
    public static void generateCRL(String fsDN, String fsRevokedCertsURL, String fsKeyStoreURL,
                                        String fsStorePassword, String fsAlias, String fsEntryPassword,
                                        String fsSecurityRealm) throws CSFException {
        try {

            // Load keystore
            CSFIKeyStore loKeyStore =
                            CSFManager.getInstance().getKeyStore(fsSecurityRealm);
            loKeyStore.init();
            loKeyStore.load(fsKeyStoreURL, fsStorePassword);

            // Load keystore entry for signing
            CSFISigningDevice loSigningDevice =
                            CSFManager.getInstance().getSigningDevice(fsSecurityRealm);
            loSigningDevice.init(loKeyStore, fsAlias, fsEntryPassword);

            // Create CRL Generator
            CSFICRLGenerator loCRLGen = CSFManager.getInstance().getCRLGenerator(fsSecurityRealm);
            loCRLGen.init();

            // Read revoked certificate data and add to CRL
            FileInputStream loFIS = new FileInputStream(new File(CSFUtil.getPath(fsRevokedCertsURL)));
            BufferedReader loReader = new BufferedReader(new InputStreamReader(loFIS));

            try {
                String lsLine = null;
                while ((lsLine = loReader.readLine()) != null) {

                    BigInteger loSerialNumber = null;
                    Date loRevocationDate = null;
                    int liReason = 0;

                    StringTokenizer loStringTokenizer = new StringTokenizer(lsLine, ",");
                    if (loStringTokenizer.hasMoreTokens()) {

                        loSerialNumber = new BigInteger(loStringTokenizer.nextToken());
                        loRevocationDate = new SimpleDateFormat().parse(loStringTokenizer.nextToken());
                        liReason = (new BigInteger(loStringTokenizer.nextToken())).intValue();

                        loCRLGen.addCRLEntry(loSerialNumber, loRevocationDate, liReason);
                    }
                }
            }
            finally {
                loFIS.close();
            }

            // Generate CRL
            X509CRL loCRL = loCRLGen.generateCRL(fsDN, loSigningDevice);

            // Publish CRL
            CSFICRLPublisher loPub = CSFManager.getInstance().getCRLPublisher(fsSecurityRealm);
            loPub.init();
            loPub.publishCRL(fsDN, loCRL);
        }
        catch (Exception loException) {
           throw new CSFException("CSFGenCRL exception:", loException);
        }
    }
}
