/*
 * Holds one asymmetric key pair for a security realm and moves it through a fixed order:
 * construction, then an init overload that fixes the algorithm and provider, then generate or one
 * of the load methods, after which the key getters and save methods can be used. setState records
 * each step and assertState checks it, so the calls must come in that order. Generation takes its
 * randomness from the realm's random number generator. Saving writes each key's standard encoding
 * behind a length prefix, and loading reverses this through a KeyFactory for the same algorithm
 * and provider. Loading a single key merges it into any pair already held, through storeKeys.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class CSFAsymKey extends CSFBaseServices implements CSFIAsymKey {
    /**
     * Null until an init overload runs; init then fills it from the realm preferences unless a
     * caller supplied a value.
     */
    private String msAlgorithm = null;
    private String msProvider = null;
    /**
     * Null until generate or a load succeeds; after a single-key load one half may still be null.
     */
    private KeyPair moKeyPair = null;

    public CSFAsymKey(String fsSecurityRealm) {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    /**
     * Returns the KeyPair itself, so callers see null before generate or load.
     */
    @Override public Object getEngine() {
        return moKeyPair;
    }

    @Override public void init() throws CSFKeyException {
        // The preferences are read only for values still null, so values passed to the init
        // overloads take precedence over the realm defaults.
        if (msAlgorithm == null) {
            msAlgorithm = getBaseManager().getPreferences().getASymKeyAlgorithm(getSecurityRealm());
        }

        if (msProvider == null) {
            msProvider = getBaseManager().getPreferences().getASymKeyProvider(getSecurityRealm());
        }

        // State 2 is the precondition that generate and both load methods assert.
        setState(2);
    }

    @Override public void init(String fsAlgorithm) throws CSFKeyException {
        msAlgorithm = fsAlgorithm;
        init();
    }

    @Override public void init(String fsAlgorithm, String fsProvider) throws CSFKeyException {
        msAlgorithm = fsAlgorithm;
        msProvider = fsProvider;
        init();
    }

    @Override public Key getPublicKey() {
        // Only passes once generate or a load has set state 128.
        assertState(128, "asymmetric key");
        return moKeyPair.getPublic();
    }

    @Override public Key getPrivateKey() {
        assertState(128, "asymmetric key");
        return moKeyPair.getPrivate();
    }

    @Override public String getAlgorithm() {
        return msAlgorithm;
    }

    @Override public String getProvider() {
        return msProvider;
    }

    @Override public void generate() throws CSFKeyException {
        int liKeySize;

        try {
            // The key size comes from realm preferences; a lookup failure is rethrown as a
            // key-generation error with the cause attached.
            liKeySize = getBaseManager().getPreferences().getASymKeySize(getSecurityRealm());
        } catch (CSFGlobalException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
        }

        generate(liKeySize);
    }

    @Override public void generate(int fiKeySize) throws CSFKeyException {
        // Requires init to have run, so msAlgorithm and msProvider are already fixed here.
        assertState(2, "asymmetric key");
        KeyPairGenerator loKeyPairGenerator = null;

        try {
            loKeyPairGenerator = KeyPairGenerator.getInstance(msAlgorithm, msProvider);
        } catch (NoSuchAlgorithmException loException) {
            // The lookup exception is not attached as a cause; only the algorithm name reaches the
            // message.
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_ALGORITHM", msAlgorithm));
        } catch (NoSuchProviderException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_PROVIDER", msProvider));
        }

        try {
            CSFIRandomNumberGenerator loRandomNumberGenerator = getBaseManager().getCSFManager()
                    .getRandomNumberGenerator(getSecurityRealm());
            // The realm's generator is initialised before its engine is handed to the JDK
            // generator.
            loRandomNumberGenerator.init();
            // getEngine must return a SecureRandom here, or the cast throws ClassCastException,
            // which the CSFException catch below does not translate.
            loKeyPairGenerator.initialize(fiKeySize, (SecureRandom) loRandomNumberGenerator.getEngine());
            moKeyPair = loKeyPairGenerator.genKeyPair();
        } catch (CSFException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
        }

        // Reached only when a pair was produced, so a failed generate leaves the earlier state and
        // pair untouched.
        setState(128);
    }

    @Override public byte[] save() throws CSFKeyException {
        // Public block first, then private block, which is the order load reads them back in.
        byte[] loPublicKey = savePublicKey();
        byte[] loPrivateKey = savePrivateKey();

        // Example: a 294-byte public encoding and a 1218-byte private one, each with a 4-byte
        // prefix, give 298 + 1222 = 1520 bytes.
        byte[] loKeyData = new byte[loPublicKey.length + loPrivateKey.length];
        int liCurrPosition = 0;

        System.arraycopy(loPublicKey, 0, loKeyData, liCurrPosition, loPublicKey.length);
        liCurrPosition += loPublicKey.length;

        System.arraycopy(loPrivateKey, 0, loKeyData, liCurrPosition, loPrivateKey.length);

        return loKeyData;
    }


    @Override public byte[] savePublicKey() throws CSFKeyException {
        assertState(128, "asymmetric key");
        // getEncoded on a public key is the X.509 form that loadPublicKey and load parse with
        // X509EncodedKeySpec.
        byte[] loPublicKeyData = moKeyPair.getPublic().getEncoded();
        byte[] loPublicKeyDataLength = CSFUtil.convertIntToByteArray(loPublicKeyData.length);

        // Output is the encoded key prefixed with its length
        byte[] loKeyData = new byte[loPublicKeyDataLength.length + loPublicKeyData.length];
        int liCurrPosition = 0;

        System.arraycopy(loPublicKeyDataLength, 0, loKeyData, liCurrPosition, loPublicKeyDataLength.length);
        liCurrPosition += loPublicKeyDataLength.length;

        System.arraycopy(loPublicKeyData, 0, loKeyData, liCurrPosition, loPublicKeyData.length);

        return loKeyData;
    }

    @Override public byte[] savePrivateKey() throws CSFKeyException {
        assertState(128, "asymmetric key");
        // This is the PKCS#8 form the load paths parse; it needs a private half to have been
        // stored, since a public-only load leaves it null.
        byte[] loPrivateKeyData = moKeyPair.getPrivate().getEncoded();
        byte[] loPrivateKeyDataLength = CSFUtil.convertIntToByteArray(loPrivateKeyData.length);

        // Output is the encoded key prefixed with its length
        byte[] loKeyData = new byte[loPrivateKeyDataLength.length + loPrivateKeyData.length];
        int liCurrPosition = 0;

        System.arraycopy(loPrivateKeyDataLength, 0, loKeyData, liCurrPosition, loPrivateKeyDataLength.length);
        liCurrPosition += loPrivateKeyDataLength.length;

        System.arraycopy(loPrivateKeyData, 0, loKeyData, liCurrPosition, loPrivateKeyData.length);

        return loKeyData;
    }

    @Override public void load(byte[] foKeyData) throws CSFKeyException {
        // Like generate, it needs init first so the KeyFactory lookups below have an algorithm and
        // provider.
        assertState(2, "asymmetric key");

        // Layout: 4-byte length, public key, 4-byte length, private key
        byte[] loPublicKeyDataLength = new byte[4];
        byte[] loPrivateKeyDataLength = new byte[4];

        int liCurrPosition = 0;

        // Short or truncated input makes System.arraycopy throw IndexOutOfBoundsException, which
        // is not converted to CSFKeyException.
        System.arraycopy(foKeyData, liCurrPosition, loPublicKeyDataLength, 0, 4);
        liCurrPosition += 4;

        // The prefix must decode to a non-negative length within the array; with the 1520-byte
        // example it reads 294, so the public key spans bytes 4 to 297.
        int liPublicKeyDataLength = CSFUtil.toInt(loPublicKeyDataLength);
        byte[] loPublicKeyData = new byte[liPublicKeyDataLength];
        System.arraycopy(foKeyData, liCurrPosition, loPublicKeyData, 0, liPublicKeyDataLength);
        liCurrPosition += liPublicKeyDataLength;

        // With the example, the private prefix sits at bytes 298 to 301 and the private key spans
        // bytes 302 to 1519.
        System.arraycopy(foKeyData, liCurrPosition, loPrivateKeyDataLength, 0, 4);
        liCurrPosition += 4;

        int liPrivateKeyDataLength = CSFUtil.toInt(loPrivateKeyDataLength);
        byte[] loPrivateKeyData = new byte[liPrivateKeyDataLength];
        System.arraycopy(foKeyData, liCurrPosition, loPrivateKeyData, 0, liPrivateKeyDataLength);

        try {
            // Both keys are parsed before storeKeys runs, so an invalid spec in either leaves the
            // held pair unchanged.
            PKCS8EncodedKeySpec loPrivateKeySpec = new PKCS8EncodedKeySpec(loPrivateKeyData);
            KeyFactory loPrivateKeyFactory = KeyFactory.getInstance(msAlgorithm, msProvider);
            PrivateKey loPrivateKey = loPrivateKeyFactory.generatePrivate(loPrivateKeySpec);

            X509EncodedKeySpec loPublicKeySpec = new X509EncodedKeySpec(loPublicKeyData);
            KeyFactory loPublicKeyFactory = KeyFactory.getInstance(msAlgorithm, msProvider);
            PublicKey loPublicKey = loPublicKeyFactory.generatePublic(loPublicKeySpec);

            // storeKeys receives both halves here, so the loaded pair fully replaces any previous
            // one.
            storeKeys(loPublicKey, loPrivateKey);
        } catch (NoSuchAlgorithmException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_ALGORITHM", msAlgorithm));
        } catch (NoSuchProviderException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_PROVIDER", msProvider));
        } catch (InvalidKeySpecException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_INVALID_KEY"), loException);
        }

        setState(128);
    }

    @Override public void load(Key foKey) throws CSFKeyException {
        assertState(2, "asymmetric key");

        // Dispatches on the key's interface type; only one half is passed, and storeKeys keeps the
        // other half from the current pair.
        if (foKey instanceof PublicKey) {
            storeKeys((PublicKey) foKey, null);
        } else if (foKey instanceof PrivateKey) {
            storeKeys(null, (PrivateKey) foKey);
        } else {
            // Any other kind of Key, such as a secret key, is rejected and leaves the state
            // unchanged.
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_INVALID_KEY"));
        }

        setState(128);
    }

    @Override public void loadPublicKey(byte[] foKeyData) throws CSFKeyException {
        // Reads the single-key layout written by savePublicKey: one 4-byte length, then the X.509
        // bytes, with any trailing data ignored.
        byte[] loPublicKeyDataLength = new byte[4];

        int liCurrPosition = 0;

        System.arraycopy(foKeyData, liCurrPosition, loPublicKeyDataLength, 0, 4);
        liCurrPosition += 4;

        int liPublicKeyDataLength = CSFUtil.toInt(loPublicKeyDataLength);
        byte[] loPublicKeyData = new byte[liPublicKeyDataLength];
        System.arraycopy(foKeyData, liCurrPosition, loPublicKeyData, 0, liPublicKeyDataLength);

        try {
            X509EncodedKeySpec loPublicKeySpec = new X509EncodedKeySpec(loPublicKeyData);
            // Uses msAlgorithm and msProvider as set by init; the state check happens only later,
            // inside load(Key).
            KeyFactory loPublicKeyFactory = KeyFactory.getInstance(msAlgorithm, msProvider);
            PublicKey loPublicKey = loPublicKeyFactory.generatePublic(loPublicKeySpec);
            // Going through load(Key) runs the state-2 check and then sets state 128 for this path
            // too.
            load(loPublicKey);
        } catch (NoSuchAlgorithmException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_ALGORITHM", msAlgorithm));
        } catch (NoSuchProviderException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_PROVIDER", msProvider));
        } catch (InvalidKeySpecException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_INVALID_KEY"), loException);
        }
    }

    @Override public void loadPrivateKey(byte[] foKeyData) throws CSFKeyException {
        // Same layout as loadPublicKey but holding a PKCS#8 private key, as written by
        // savePrivateKey.
        byte[] loPrivateKeyDataLength = new byte[4];

        int liCurrPosition = 0;

        System.arraycopy(foKeyData, liCurrPosition, loPrivateKeyDataLength, 0, 4);
        liCurrPosition += 4;

        int liPrivateKeyDataLength = CSFUtil.toInt(loPrivateKeyDataLength);
        byte[] loPrivateKeyData = new byte[liPrivateKeyDataLength];
        System.arraycopy(foKeyData, liCurrPosition, loPrivateKeyData, 0, liPrivateKeyDataLength);

        try {
            PKCS8EncodedKeySpec loPrivateKeySpec = new PKCS8EncodedKeySpec(loPrivateKeyData);
            KeyFactory loPrivateKeyFactory = KeyFactory.getInstance(msAlgorithm, msProvider);
            PrivateKey loPrivateKey = loPrivateKeyFactory.generatePrivate(loPrivateKeySpec);
            // Calling loadPublicKey and loadPrivateKey one after the other builds a full pair,
            // because storeKeys merges each half in.
            load(loPrivateKey);
        } catch (NoSuchAlgorithmException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_ALGORITHM", msAlgorithm));
        } catch (NoSuchProviderException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_BAD_PROVIDER", msProvider));
        } catch (InvalidKeySpecException loException) {
            throw new CSFKeyException(CSFUtil.formatMessage("ERR_ASYM_KEY_INVALID_KEY"), loException);
        }
    }

    // Keeps the existing half of the pair when only one key is given
    private void storeKeys(PublicKey foPublicKey, PrivateKey foPrivateKey) {
        // On the first store a null argument stays null inside the new KeyPair.
        if (moKeyPair == null) {
            moKeyPair = new KeyPair(foPublicKey, foPrivateKey);
        } else {
            KeyPair loKeyPair = moKeyPair;
            
            // KeyPair has no setters, so a new pair is built that reuses the old half wherever the
            // matching argument is null.
            moKeyPair = new KeyPair((foPublicKey == null) ? loKeyPair.getPublic() : foPublicKey
                                    ,(foPrivateKey == null) ? loKeyPair.getPrivate() : foPrivateKey);
        }
    }
}
