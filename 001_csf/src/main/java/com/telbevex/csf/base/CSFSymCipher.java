package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISymCipher;
import com.telbevex.csf.common.CSFISymKey;
import com.telbevex.csf.common.CSFUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** Implements symmetric cipher "class". <BR>
* <BR>
* The object provides several (nearly identical) ways of performing cryptographic services,
* wrapping a JCE Cipher object. <BR>
* <BR>
* In addition, there are services to retrieve the key information once an encryption operation has
* started. <BR>
* <BR>
*/
public class CSFSymCipher extends CSFBaseServices implements CSFISymCipher
{
    // ________________________________ instance globals ___________________________________
    private String              msTransformation = null;
    private String              msProvider = null;

    private Cipher              moCipher = null;
    private CSFISymKey          moKey = null;
    private CSFIRandomNumberGenerator   moRandomNumberGenerator = null;

    private byte[]  moCipherText;

    // ________________________________ Constructor(s) _____________________________________
    /** Standard constructor.
    */
    public CSFSymCipher(String   fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    // __________________________________ Methods __________________________________________
    /** Provides access to the underlying engine. */
    public Object getEngine()
    {
        return moCipher;
    }

    /** Must be called before performing any encryption/decrytption operations. */
    public void init()
    throws CSFCipherException
    {
        if (msTransformation == null)
            msTransformation = getBaseManager().getPreferences().getSymCipherTransformation(getSecurityRealm());

        if (msProvider == null)
            msProvider = getBaseManager().getPreferences().getSymCipherProvider(getSecurityRealm());

        // Create and initialize a cipher (but don't call init()yet).
        try {
            moCipher = Cipher.getInstance(msTransformation,msProvider);
        }
        catch (NoSuchAlgorithmException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_ALGORITHM",
                    msTransformation
            ));
        }
        catch (NoSuchProviderException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PROVIDER",
                    msProvider
            ));
        }
        catch (NoSuchPaddingException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PADDING"
            ));
        }

        try {
            moRandomNumberGenerator = getBaseManager().getCSFManager().getRandomNumberGenerator(
                getSecurityRealm());

            moRandomNumberGenerator.init();
        }
        catch (CSFException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }

        setState(2);
    }

    /** Must be called before performing any encryption/decrytption operations.
    * @param fsTransformation - the cipher transformation to use
    * @exception CSFCipherException
    */
    public void init(String fsTransformation)
    throws CSFCipherException
    {
        msTransformation = fsTransformation;
        init();
    }

    /** Must be called before performing any encryption/decrytption operations.
    * @param fsTransformation - the cipher transformation to use
    * @param fsProvider - the cipher provider to use
    * @exception CSFCipherException
    */
    public void init(String fsTransformation,
                     String fsProvider)
    throws CSFCipherException
    {
        msTransformation = fsTransformation;
        msProvider = fsProvider;

        init();
    }

    /** Encrypts all data added to this cipher.
    * @exception CSFCipherException
    */
    public void encrypt()
    throws CSFCipherException
    {
        assertState(2,"symmetric cipher");

        // Create a new random key, if one not provided.
        try {
            if (moKey == null) {
                moKey = getBaseManager().getCSFManager().getSymKey(getSecurityRealm());
                moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
                moKey.generate();
            }
        }
        catch (CSFException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }

        try {
            moCipher.init(Cipher.ENCRYPT_MODE,(Key)moKey.getEngine(),(SecureRandom)moRandomNumberGenerator.getEngine());
        }
        catch (InvalidKeyException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_INVALID_KEY"
            ));
        }

        moCipherText = null;
        setState(32);
    }

    /** Encrypts all data added to this cipher.
    * @param foKeyData - the key data to use in the process
    * @exception CSFCipherException
    */
    public void encrypt(byte[] foKeyData)
    throws CSFCipherException
    {
        constructKey(foKeyData);
        encrypt();
    }

    /** Encrypts all data added to this cipher.
    * @param foKey - the key to use in the process
    * @exception CSFCipherException
    */
    public void encrypt(Key foKey)
    throws CSFCipherException
    {
        constructKey(foKey);

        encrypt();
    }

    /** Decrypts all data added to this cipher.
    * @exception CSFCipherException
    */
    public void decrypt()
    throws CSFCipherException
    {
        assertState(2,"symmetric cipher");

        if (moKey == null)
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_NO_KEY_PROVIDED"
            ));

        try {
            moCipher.init(Cipher.DECRYPT_MODE,(Key)moKey.getEngine(),(SecureRandom)moRandomNumberGenerator.getEngine());
        }
        catch (InvalidKeyException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_INVALID_KEY"
            ));
        }

        moCipherText = null;
        setState(32);
    }

    /** Decrypts all data added to this cipher.
    * @param foKeyData - the key data to use in the process
    * @exception CSFCipherException
    */
    public void decrypt(byte[] foKeyData)
    throws CSFCipherException
    {
        constructKey(foKeyData);

        decrypt();

        // Release the cipher text bytes for the garbage collector
        moCipherText = null;
    }

    /** Decrypts all data added to this cipher.
    * @param foKey - the key to use in the process
    * @exception CSFCipherException
    */
    public void decrypt(Key foKey)
    throws CSFCipherException
    {
        constructKey(foKey);

        decrypt();

        // Release the cipher text bytes for the garbage collector
        moCipherText = null;
    }

    /** Update the cipher processing with more data. */
    public void update(byte[] foBytes)
    throws CSFCipherException
    {
        assertState(32,"symmetric cipher");

        collectCipherText(moCipher.update(foBytes));

        setState(64);
    }

    /** Updates the cipher processing with a string of data. */
    public void update(String fsString)
    throws CSFCipherException
    {
        update(fsString.getBytes());
    }

    /** Ends processing (effectively locks the cipher object from further processing). */
    public void doFinal()
    throws CSFCipherException
    {
        assertState(32,"symmetric cipher");

        try {
            collectCipherText(moCipher.doFinal());
        }
        catch (IllegalStateException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ILLEGAL_STATE"
            ));
        }
        catch (IllegalBlockSizeException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ILLEGAL_BSIZE"
            ));
        }
        catch (BadPaddingException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PADDING"
            ));
        }

        setState(4);
    }

    /** Ends processing. */
    public void doFinal(byte[] foBytes)
    throws CSFCipherException
    {
        update(foBytes);
        doFinal();
    }

    /** Ends processing. */
    public void doFinal(String fsString)
    throws CSFCipherException
    {
        update(fsString);
        doFinal();
    }

    /** Retreives the created CipherText. */
    public byte[] getCipherText()
    throws CSFCipherException
    {
        assertState(4,"symmetric cipher");

        return moCipherText;
    }

    /** Returns the byte array representation of the secret key.
    * This information would be needed to recreate the same
    * key used for secret key cryptography.
    */
    public byte[] getKeyData()
    throws  CSFPBECipherException
    {
        assertState(32,"symmetric cipher");

        try {
            return moKey.save();
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_PBE_CANNOT_RETRIEVE_INFO"
            ),loException);
        }
    }

    /*
    * Collects cipher text processing.
    */
    private void collectCipherText(byte[] foBlock)
    throws CSFCipherException
    {
        if (foBlock == null)
            return;

        if (moCipherText == null) {
            moCipherText = foBlock;
        }
        else {
            byte[]  loTemp = new byte[moCipherText.length + foBlock.length];
            System.arraycopy(moCipherText,0,loTemp,0,moCipherText.length);
            System.arraycopy(foBlock,0,loTemp,moCipherText.length,foBlock.length);

            moCipherText = loTemp;
        }
    }

    /*
    * Reconstructs a key from a byte array.
    */
    private void constructKey(byte[] foKeyData)
    throws CSFCipherException
    {
        try {
            moKey = getBaseManager().getCSFManager().getSymKey(getSecurityRealm());
            moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
            moKey.load(foKeyData);
        }
        catch (CSFException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }
    }

    /*
    * Reconstructs a key from a "real" Key object.
    */
    private void constructKey(Key foKey)
    throws CSFCipherException
    {
        try {
            moKey = getBaseManager().getCSFManager().getSymKey(getSecurityRealm());
            moKey.init(CSFUtil.getAlgorithmFromTransformation(msTransformation),msProvider);
            moKey.load(foKey);
        }
        catch (CSFException loException) {
            throw new CSFCipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }
    }
}
