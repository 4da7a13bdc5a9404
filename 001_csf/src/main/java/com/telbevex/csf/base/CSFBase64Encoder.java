package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.global.CSFGlobalBase64Encoder;
import com.telbevex.csf.global.CSFGlobalException;

/**
 * The CSFBase64Encoder class performs Base64 encoding and decoding of byte
 * arrays and Strings. Base64 encoding is used to represent binary data by using
 * only a relatively small set of characters, but in a way that is independent
 * of any specific character set.
 * 
 */
public class CSFBase64Encoder
        extends
            CSFBaseServices
        implements
            CSFIEncoder {

    /** A Global BASE64 encoder engine instance */
    private CSFGlobalBase64Encoder moGlobalEncoder = new CSFGlobalBase64Encoder();

    /**
     * Constructor for the CSFBase64Encoder class
     * 
     * @param fsSecurityRealm The security realm in which this encoder will be
     * used.
     */
    public CSFBase64Encoder(String fsSecurityRealm) {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
        init();
    }

    /**
     * Returns the Base64 encoding engine used by this CSF Base64 encoder
     * 
     * @return An Object reference to the Base64 encoding engine
     */
    public Object getEngine() {
        return (this);
    }

    /** Completes the initialization of this CSF Base64 encoder */
    public void init() {
        setState(2);
    }

    /*
     * Encodes a String into a Base64 Base64 does not compress or encrypt data
     * 
     * @param fsString The data to be encoded
     * @return A Base64 encoded representation of the data passed as input
     */
    public String encode(String fsString) throws CSFEncoderException {
        return (encode(fsString.getBytes()));
    }

    /**
     * Encodes a byte array into a Base64 Base64 does not compress or encrypt
     * data
     * 
     * @param foData The data to be encoded
     * @return A Base64 encoded representation of the data passed as input
     */
    public String encode(byte[] foData) throws CSFEncoderException {

        try {
            assertState(2, "base64 encoder");
            return (moGlobalEncoder.encode(foData));
        } catch (CSFGlobalException loException) {
            throw new CSFEncoderException(loException.getMessage(),
                    loException);
        }
    }

    /**
     * Decodes a Base64 encoded String to a byte array
     * 
     * @param fsData A Base64 encoded String
     * @return A byte array with the decoded data.
     */
    public byte[] decode(String fsData) throws CSFEncoderException {

        try {
            assertState(2, "base64 encoder");
            return (moGlobalEncoder.decode(fsData));
        } catch (CSFGlobalException loException) {
            throw new CSFEncoderException(loException.getMessage(),
                    loException);
        }

    }

}
