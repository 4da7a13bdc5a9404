package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.pki.CSFPKIServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class CSFCertificateRequest extends CSFPKIServices implements CSFICertificateRequest {

    private String msCertDSigAlgorithm = null;
    private String msCertReqProvider = null;
    private PKCS10CertificationRequest moCertRequest = null;

    public CSFCertificateRequest(String fsSecurityRealm) {

        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    /**
     * Get the encapsulated "engine", the underlying PKCS10 certification request object
     * with which this CSF object corresponds.
     * @return java.lang.Object An object containing the CSF encapsulated implementation object
     */
    public Object getEngine() {
        return moCertRequest;
    }

    /**
     * Initialize the CSFICertificateRequest object - initialize supporting classes, etc.
     */
    public void init() {

        if (msCertDSigAlgorithm == null)
            msCertDSigAlgorithm = getPKIManager().getPreferences().getPKICertDSigAlgorithm(getSecurityRealm());
        if (msCertReqProvider == null)
            msCertReqProvider = getPKIManager().getPreferences().getPKICertReqProvider(getSecurityRealm());

        setState(2);
    }

    /**
     * Initialize the CSFICertificateRequest object with an alternative digital signing
     * algorithm.
     */
    public void init(String fsCertDSigAlgorithm) {

        msCertDSigAlgorithm = fsCertDSigAlgorithm;

        init();
    }

    /**
     * Create a PKCS10 Cert Request based on the distinguished name and using a
     * auto-generated AsymKey pair.
     * @param String X.500 Distinguished Name
     * @return byte[] a PKCS10 Cert Request Structure represented as an array of bytes in a
     * format specified by the underlying implementation
     */
    public byte[] createCertRequest(String fsDN) throws CSFCertRequestException {

        CSFIAsymKey loAsymKey = null;

        try {

            loAsymKey = getPKIManager().getCSFManager().getAsymKey();
            loAsymKey.init();
            loAsymKey.generate();
        }
        catch (CSFException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_CREATE_CERT_REQ"), loException);
        }

        return createCertRequest(fsDN, (KeyPair)loAsymKey.getEngine());
    }

    /**
     * Create a PKCS10 Cert Request base on the distinguished name and a java.security.KeyPair.
     * @param String X.500 Distinguished Name
     * @param KeyPair java.security.KeyPair
     * @return byte[] a PKCS10 Cert Request Structure represented as an array of bytes in a
     * format specified by the underlying implementation
     */
    public byte[] createCertRequest(String fsDN, KeyPair foKeyPair) throws CSFCertRequestException {

        try {

            moCertRequest = new PKCS10CertificationRequest(msCertDSigAlgorithm,
                                CSFPKIUtil.getX509PrincipalForDN(fsDN), foKeyPair.getPublic(), null,
                                foKeyPair.getPrivate(), msCertReqProvider);

            return moCertRequest.getEncoded();
        }
        catch (NoSuchAlgorithmException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_BAD_CERT_ALGORITHM", msCertDSigAlgorithm));
        }
        catch (NoSuchProviderException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_BAD_CERT_REQ_PROVIDER", msCertReqProvider));
        }
        catch (InvalidKeyException loException) {
            throw new CSFCertRequestException(CSFUtil.formatMessage("ERR_PKI_INVALID_KEY"), loException);
        }
        catch (SignatureException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_ERR_CREATING_SIGNATURE"), loException);
        }
        catch (CSFException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_CREATE_CERT_REQ"), loException);
        }
    }

    /**
     * Export the encapsulated certificate request to the specified file in either DER binary or PEM.
     */
    public void exportCertRequest(File foFile, boolean fboolBinary) throws CSFCertRequestException {

        try {

            byte[] loEncoded = moCertRequest.getEncoded();
            FileOutputStream loFOS = new FileOutputStream(foFile);

            try {
                if (fboolBinary)
                    loFOS.write(loEncoded);
                else {

                    CSFIEncoder loEncoder = getPKIManager().getCSFManager().getEncoder();
                    Writer loWriter = new OutputStreamWriter(loFOS);
                    loWriter.write("-----BEGIN NEW CERTIFICATE REQUEST-----");
                    loWriter.write("\n");
                    loWriter.write(loEncoder.encode(loEncoded));
                    loWriter.write("\n");
                    loWriter.write("-----END NEW CERTIFICATE REQUEST-----");
                    loWriter.write("\n");
                    loWriter.flush();
                }
            }
            finally {
                loFOS.close();
            }
        }
        catch (CSFException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE_REQUEST"), loException);
        }
        catch (IOException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE_REQUEST"), loException);
        }
    }

    /**
     * Import a certificate request from the specified file in either DER binary or PEM format.
     */
    public void importCertRequest(File foFile, boolean fboolBinary) throws CSFCertRequestException {

        try {

            byte[] loEncoded = null;
            FileInputStream loFIS = new FileInputStream(foFile);

            try {
                if (fboolBinary) {

                    loEncoded = new byte[(int)foFile.length()];
                    int liOffset = 0;
                    int liNumRead = 0;

                    while ((liOffset < loEncoded.length) && ((liNumRead = loFIS.read(loEncoded, liOffset, loEncoded.length - liOffset)) >= 0))
                        liOffset += liNumRead;
                
                    if (liOffset < loEncoded.length)
                        throw new CSFCertRequestException(CSFUtil.formatMessage("ERR_READ_INCOMPLETE"));
                }
                else {

                    BufferedReader loReader = new BufferedReader(new InputStreamReader(loFIS));
                    String lsLine = null;
                    boolean lboolProcess = false;
                    StringBuffer loData = new StringBuffer();

                    while ((lsLine = loReader.readLine()) != null) {

                        if (lsLine.indexOf("-----END NEW CERTIFICATE REQUEST-----") != -1)
                            lboolProcess = false;
                        if (lboolProcess)
                            loData.append(lsLine);
                        if (lsLine.indexOf("-----BEGIN NEW CERTIFICATE REQUEST-----") != -1)
                            lboolProcess = true;
                    }

                    CSFIEncoder loEncoder = getPKIManager().getCSFManager().getEncoder();
                    loEncoded = loEncoder.decode(loData.toString());
                }
            }
            finally {
                loFIS.close();
            }

            moCertRequest = new PKCS10CertificationRequest(loEncoded);
        }
        catch (CSFException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_IMPORT_CERTIFICATE_REQUEST"), loException);
        }
        catch (IOException loException) {
            throw new CSFCertRequestException(
                        CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_IMPORT_CERTIFICATE_REQUEST"), loException);
        }
    }

    /**
     * Import the raw encoded bytes representing a certificate request into the CSF object
     */
    public void importCertRequest(byte[] foCertRequest) throws CSFCertRequestException {

        moCertRequest = new PKCS10CertificationRequest(foCertRequest);
    }
}
