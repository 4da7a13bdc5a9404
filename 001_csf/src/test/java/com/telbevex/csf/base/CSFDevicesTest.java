/*
 * Exercises the signing and encryption devices that CSFManager builds over the key store named by
 * the preference csfkeys.KEY_STORE_URL. setUp runs once before the tests: it writes a key store
 * with alias "csf" into a temporary directory and points the preferences at it, so every device
 * call below finds that store. Signatures are made with init(1) and checked with init(2) in
 * verify. The cipher test feeds the encryption device's key pair to an asymmetric cipher.
 */
package com.telbevex.csf.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIDigitalSignature;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFManager;
import java.io.File;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Signing device and encryption device on the key store realm "csfkeys" of the preferences. */
class CSFDevicesTest {

  @TempDir
  static File moDir;

  @BeforeAll
  static void setUp() throws Exception {
    File loStore = CSFTestSupport.makeKeyStore(new File(moDir, "csf-keys.jks"), "csf", "CN=CSF, O=Telbevex, C=US");
    // The value is a file: URL built from the plain path, and it is what the key store realm
    // loads.
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loStore.getPath());
  }

  @Test
  void signAndVerifyAndChangedByteFails() throws Exception {
    byte[] loData = "pay 100 to Bob".getBytes();
    CSFIDigitalSignature loSigner = CSFManager.getInstance().getDigitalSignature();
    loSigner.init(1);
    loSigner.update(loData);
    byte[] loSignature = loSigner.sign();

    assertTrue(verify(loData, loSignature));
    // Flipping the lowest bit of one byte of the message must make the same signature fail.
    loData[4] ^= 1;
    assertFalse(verify(loData, loSignature));
  }

  @Test
  void encryptAndDecrypt() throws Exception {
    CSFIEncryptionDevice loDevice = CSFManager.getInstance().getEncryptionDevice();
    loDevice.init();
    CSFIAsymCipher loCipher = CSFManager.getInstance().getAsymCipher();
    loCipher.init();
    loCipher.encrypt(loDevice.getEncryptionKey());
    loCipher.doFinal("secret text");
    byte[] loCipherText = loCipher.getCipherText();

    // The same cipher object switches to decrypting with the device's private key, and
    // getCipherText then returns the recovered plain bytes.
    loCipher.decrypt(loDevice.getDecryptionKey());
    loCipher.doFinal(loCipherText);
    assertEquals("secret text", new String(loCipher.getCipherText()));
  }

  @Test
  void deviceKeyStoreTakesACertificate() throws Exception {
    CSFIEncryptionDevice loDevice = CSFManager.getInstance().getEncryptionDevice();
    loDevice.init();
    // The device's engine is its key store, so the cast exposes setCertificate and getCertificate.
    CSFIKeyStore loKeyStore = (CSFIKeyStore) loDevice.getEngine();
    loKeyStore.setCertificate("copy", loKeyStore.getCertificate("csf"));
    assertEquals(loKeyStore.getCertificate("csf"), loKeyStore.getCertificate("copy"));
  }

  private static boolean verify(byte[] foData, byte[] foSignature) throws Exception {
    CSFIDigitalSignature loVerifier = CSFManager.getInstance().getDigitalSignature();
    // init(2) selects verification, the counterpart of init(1) for signing. A new object is taken
    // from the manager on each call.
    loVerifier.init(2);
    loVerifier.update(foData);
    return loVerifier.verify(foSignature);
  }
}
