package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFIPBEKey;
import com.telbevex.csf.common.CSFUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** Implements the password-based encryption (PBE) cipher "class". <BR>
* <BR>
* The cipher wraps a JCE Cipher object and a {@link CSFPBEKey}. Encrypting with a password alone
* makes a fresh salt; {@link #getKeyData()} then returns the key data (salt and iteration count)
* that, with the same password, decrypts the cipher text again. <BR>
* <BR>
*/
public class CSFPBECipher extends CSFBaseServices implements CSFIPBECipher
{
    // ________________________________ instance globals ___________________________________
    private String              msAlgorithm = null;
    private String              msProvider = null;

    private Cipher              moCipher = null;
    private CSFIPBEKey          moKey = null;

    private byte[]  moCipherText;

    // ________________________________ Constructor(s) _____________________________________
    /** Standard constructor.
    * @param fsSecurityRealm - the security realm of the preferences to use
    */
    public CSFPBECipher(String   fsSecurityRealm)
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

    /** Must be called before performing any encryption/decryption operations.
    * Without an algorithm the PBE key's default algorithm and provider are used.
    * @exception CSFPBECipherException
    */
    public void init()
    throws CSFPBECipherException
    {
        try {
            moKey = getBaseManager().getCSFManager().getPBEKey(getSecurityRealm());
            if (msAlgorithm == null)
                moKey.init();
            else if (msProvider == null)
                moKey.init(msAlgorithm);
            else
                moKey.init(msAlgorithm,msProvider);
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }

        msAlgorithm = moKey.getAlgorithm();
        msProvider = moKey.getProvider();

        try {
            moCipher = Cipher.getInstance(msAlgorithm,msProvider);
        }
        catch (NoSuchAlgorithmException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_ALGORITHM",
                    msAlgorithm
            ));
        }
        catch (NoSuchProviderException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PROVIDER",
                    msProvider
            ));
        }
        catch (NoSuchPaddingException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PADDING"
            ));
        }

        setState(2);
    }

    /** Must be called before performing any encryption/decryption operations.
    * @param fsAlgorithm - the PBE algorithm to use
    * @exception CSFPBECipherException
    */
    public void init(String fsAlgorithm)
    throws CSFPBECipherException
    {
        msAlgorithm = fsAlgorithm;
        init();
    }

    /** Must be called before performing any encryption/decryption operations.
    * @param fsAlgorithm - the PBE algorithm to use
    * @param fsProvider - the provider to use
    * @exception CSFPBECipherException
    */
    public void init(String fsAlgorithm,
                     String fsProvider)
    throws CSFPBECipherException
    {
        msAlgorithm = fsAlgorithm;
        msProvider = fsProvider;
        init();
    }

    /** Encrypts all data added to this cipher with a key made from the password and a new salt.
    * @param fsPassword - the password
    * @exception CSFPBECipherException
    */
    public void encrypt(String fsPassword)
    throws CSFPBECipherException
    {
        assertState(2,"pbe cipher");

        try {
            moKey.generate(fsPassword);
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }

        setupCipher(Cipher.ENCRYPT_MODE);
    }

    /** Encrypts all data added to this cipher.
    * @param fsPassword - the password
    * @param foKeyData - the key data of getKeyData() / CSFIPBEKey.save()
    * @exception CSFPBECipherException
    */
    public void encrypt(String fsPassword,
                        byte[] foKeyData)
    throws CSFPBECipherException
    {
        constructKey(fsPassword,foKeyData);
        setupCipher(Cipher.ENCRYPT_MODE);
    }

    /** Encrypts all data added to this cipher.
    * @param fsPassword - the password
    * @param foSalt - the salt
    * @param fiIterations - the iteration count
    * @exception CSFPBECipherException
    */
    public void encrypt(String fsPassword,
                        byte[] foSalt,
                        int fiIterations)
    throws CSFPBECipherException
    {
        constructKey(fsPassword,foSalt,fiIterations);
        setupCipher(Cipher.ENCRYPT_MODE);
    }

    /** Decrypts all data added to this cipher with the key of the last encrypt or decrypt.
    * @exception CSFPBECipherException
    */
    public void decrypt()
    throws CSFPBECipherException
    {
        assertState(2,"pbe cipher");

        if (moKey.getEngine() == null)
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_NO_KEY_PROVIDED"
            ));

        setupCipher(Cipher.DECRYPT_MODE);
    }

    /** Decrypts all data added to this cipher.
    * @param fsPassword - the password
    * @param foKeyData - the key data of getKeyData() / CSFIPBEKey.save()
    * @exception CSFPBECipherException
    */
    public void decrypt(String fsPassword,
                        byte[] foKeyData)
    throws CSFPBECipherException
    {
        constructKey(fsPassword,foKeyData);
        setupCipher(Cipher.DECRYPT_MODE);
    }

    /** Decrypts all data added to this cipher.
    * @param fsPassword - the password
    * @param foSalt - the salt
    * @param fiIterations - the iteration count
    * @exception CSFPBECipherException
    */
    public void decrypt(String fsPassword,
                        byte[] foSalt,
                        int fiIterations)
    throws CSFPBECipherException
    {
        constructKey(fsPassword,foSalt,fiIterations);
        setupCipher(Cipher.DECRYPT_MODE);
    }

    /** Update the cipher processing with more data. */
    public void update(byte[] foBytes)
    throws CSFPBECipherException
    {
        assertState(32,"pbe cipher");

        collectCipherText(moCipher.update(foBytes));

        setState(64);
    }

    /** Updates the cipher processing with a string of data. */
    public void update(String fsString)
    throws CSFPBECipherException
    {
        update(fsString.getBytes());
    }

    /** Ends processing. */
    public void doFinal()
    throws CSFPBECipherException
    {
        assertState(32,"pbe cipher");

        try {
            collectCipherText(moCipher.doFinal());
        }
        catch (IllegalStateException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ILLEGAL_STATE"
            ));
        }
        catch (IllegalBlockSizeException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ILLEGAL_BSIZE"
            ));
        }
        catch (BadPaddingException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_BAD_PADDING"
            ));
        }

        setState(4);
    }

    /** Ends processing. */
    public void doFinal(byte[] foBytes)
    throws CSFPBECipherException
    {
        update(foBytes);
        doFinal();
    }

    /** Ends processing. */
    public void doFinal(String fsString)
    throws CSFPBECipherException
    {
        update(fsString);
        doFinal();
    }

    /** Retrieves the created cipher text (the plain text after a decryption). */
    public byte[] getCipherText()
    throws CSFPBECipherException
    {
        assertState(4,"pbe cipher");

        return moCipherText;
    }

    /** Returns the key data (salt and iteration count) of the key in use; with the
    * password it makes the same key again.
    */
    public byte[] getKeyData()
    throws CSFPBECipherException
    {
        assertState(32,"pbe cipher");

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
    * Initializes the JCE cipher with the key and its salt and iteration count.
    */
    private void setupCipher(int fiMode)
    throws CSFPBECipherException
    {
        try {
            moCipher.init(fiMode,(Key)moKey.getEngine(),moKey.getAlgorithmParameterSpec());
        }
        catch (InvalidKeyException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_INVALID_KEY"
            ));
        }
        catch (InvalidAlgorithmParameterException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_INVALID_KEY"
            ));
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }

        moCipherText = null;
        setState(32);
    }

    /*
    * Collects cipher text processing.
    */
    private void collectCipherText(byte[] foBlock)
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
    * Makes the key from the password and the key data.
    */
    private void constructKey(String fsPassword,
                              byte[] foKeyData)
    throws CSFPBECipherException
    {
        assertState(2,"pbe cipher");

        try {
            moKey.load(fsPassword,foKeyData);
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }
    }

    /*
    * Makes the key from the password, the salt and the iteration count.
    */
    private void constructKey(String fsPassword,
                              byte[] foSalt,
                              int fiIterations)
    throws CSFPBECipherException
    {
        assertState(2,"pbe cipher");

        try {
            moKey.load(fsPassword,foSalt,fiIterations);
        }
        catch (CSFException loException) {
            throw new CSFPBECipherException(
                CSFUtil.formatMessage(
                    "ERR_CIPHER_ENGINE_SETUP_ERROR"
                ),loException);
        }
    }
}
