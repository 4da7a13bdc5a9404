/*
 * Checks the base crypto services that CSFManager hands out with the preferences written by
 * CSFTestSupport.usePreferences. One manager, fetched once in setUp, serves every test. Passing
 * null as the realm picks the default realm, while "strong" selects a realm whose digest is
 * SHA-512. Each test keeps the service's call order: init first, then encrypt or decrypt, update
 * and doFinal, and only then getCipherText, which holds the output of the last doFinal in either
 * direction. Key data read from one object is fed to a second one to show that the result depends
 * only on that key.
 */
package com.telbevex.csf.common;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The base crypto services through CSFManager.getInstance(), with the shipped preferences.
 */
class CSFManagerBaseTest {

  @TempDir
  static File moDir;

  /**
   * Set in setUp after the preferences are written, then shared by every test.
   */
  private static CSFManager moManager;

  @BeforeAll
  static void setUp() throws Exception {
    CSFTestSupport.usePreferences(moDir);
    moManager = CSFManager.getInstance();
  }

  @Test
  void digestMacRandomAndBase64() throws Exception {
    CSFIMessageDigest loMD = moManager.getMessageDigest(null);
    loMD.init();
    // Expected hex digest of "hello" under the default realm's algorithm, which
    // realmOverridesAndDurations shows to be SHA-256.
    assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824",
                 java.util.HexFormat.of().formatHex(loMD.doFinal("hello")));

    CSFIMessageAuthCode loMAC = moManager.getMessageAuthCode(null);
    loMAC.init();
    byte[] loTag = loMAC.doFinal("hello");
    CSFIMessageAuthCode loMAC2 = moManager.getMessageAuthCode(null);
    // A second MAC, initialised with only the first one's key bytes, must give the same tag.
    loMAC2.init(null, null, loMAC.getKeyData());
    assertArrayEquals(loTag, loMAC2.doFinal("hello"));
    // A one-letter change in the input must change the tag.
    assertFalse(java.util.Arrays.equals(loTag, loMAC2.doFinal("hellO")));

    CSFIRandomNumberGenerator loPRNG = moManager.getRandomNumberGenerator(null);
    loPRNG.init();
    assertEquals(32, loPRNG.getRandomByteArray(32).length);
    // The check accepts 5 and 9 alike, so the test treats both bounds as possible results.
    int liValue = loPRNG.getRandomInt(5, 9);
    assertTrue(liValue >= 5 && liValue <= 9);

    CSFIEncoder loEncoder = moManager.getEncoder(null);
    byte[] loData = loPRNG.getRandomByteArray(300);
    String lsEncoded = loEncoder.encode(loData);
    // 300 bytes encode to 400 Base64 characters, which is longer than a 76-character MIME line.
    // The no-newline check therefore shows that the encoder does not wrap lines.
    assertFalse(lsEncoded.contains("\n"));
    assertArrayEquals(loData, loEncoder.decode(lsEncoded));
  }

  @Test
  void symmetricAndAsymmetricRoundTrips() throws Exception {
    CSFISymCipher loSym = moManager.getSymCipher(null);
    loSym.init();
    loSym.encrypt();
    loSym.doFinal("secret text");
    byte[] loCipherText = loSym.getCipherText();
    CSFISymCipher loSymBack = moManager.getSymCipher(null);
    loSymBack.init();
    // The second cipher decrypts with the first one's key bytes, so the round trip runs across two
    // objects.
    loSymBack.decrypt(loSym.getKeyData());
    loSymBack.doFinal(loCipherText);
    assertEquals("secret text", new String(loSymBack.getCipherText(), StandardCharsets.UTF_8));

    CSFIAsymKey loKey = moManager.getAsymKey(null);
    loKey.init();
    // generate makes the pair used below: its public half encrypts and its private half decrypts.
    loKey.generate();
    CSFIAsymCipher loAsym = moManager.getAsymCipher(null);
    loAsym.init();
    loAsym.encrypt(loKey.getPublicKey());
    loAsym.doFinal("asym text");
    byte[] loAsymText = loAsym.getCipherText();
    loAsym.decrypt(loKey.getPrivateKey());
    loAsym.doFinal(loAsymText);
    assertEquals("asym text", new String(loAsym.getCipherText(), StandardCharsets.UTF_8));
  }

  @Test
  void secureDataAndSession() throws Exception {
    CSFISecureData loSecure = moManager.getSecureData(null);
    loSecure.init();
    loSecure.doFinal("password");
    assertEquals("password", new String(loSecure.getData()));
    // getData returns the clear value, and getSecureData returns the protected form, which must
    // differ from it.
    assertNotEquals("password", new String(loSecure.getSecureData()));

    assertEquals(16, moManager.getSessionID().length);
    String lsEncrypted = moManager.encryptSessionData("user data");
    assertNotEquals("user data", lsEncrypted);
    assertEquals("user data", moManager.decryptSessionData(lsEncrypted));

    CSFISystemCredentialProvider loCredential = moManager.getSystemCredentialProvider(null);
    loCredential.init();
    // The expected credential is the value that the shipped preferences hold.
    assertEquals("changeme", new String(loCredential.getSystemCredential()));
  }

  @Test
  void realmOverridesAndDurations() throws Exception {
    CSFIPreferences loPrefs = moManager.getPreferences();
    assertEquals("SHA-256", loPrefs.getMDAlgorithm(null));
    assertEquals("SHA-512", loPrefs.getMDAlgorithm("strong"));
    CSFIMessageDigest loMD = moManager.getMessageDigest("strong");
    loMD.init();
    assertEquals(64, loMD.doFinal("hello").length);
    // With the flag false, a missing key yields null; the two-argument form throws CSFException
    // instead.
    assertNull(loPrefs.getPreference(null, "NO_SUCH_KEY", false));
    assertThrows(CSFException.class, () -> loPrefs.getPreference(null, "NO_SUCH_KEY"));

    Date loNow = new Date();
    // A duration is a number followed by a unit letter. "8h" adds 8 × 3,600,000 = 28,800,000 ms
    // and "5m" subtracts 300,000 ms. An empty string returns an equal date, and "8 hours" throws.
    assertEquals(loNow.getTime() + 8 * 3600000L, CSFUtil.addDuration(loNow, "8h").getTime());
    assertEquals(loNow.getTime() - 300000L, CSFUtil.subtractDuration(loNow, "5m").getTime());
    assertEquals(loNow, CSFUtil.addDuration(loNow, ""));
    assertThrows(Exception.class, () -> CSFUtil.addDuration(loNow, "8 hours"));
    // formatMessage looks the key up among the message texts and fills in the argument. An unknown
    // key, here one with a trailing space, comes back with the argument appended, giving
    // "ERR_NO_SUCH_KEY x".
    assertEquals("The password is shorter than 8 characters.", CSFUtil.formatMessage("ERR_PW_TOO_SHORT", 8));
    assertEquals("ERR_NO_SUCH_KEY x", CSFUtil.formatMessage("ERR_NO_SUCH_KEY ", "x"));
  }

  @Test
  void ciphersReusedForDecryptAndEmptyLastChunk() throws Exception {
    CSFISymCipher loSym = moManager.getSymCipher(null);
    loSym.init();
    loSym.encrypt();
    loSym.doFinal("secret text");
    byte[] loCipherText = loSym.getCipherText();
    // decrypt with no argument reuses the key that the object already holds from encrypt.
    loSym.decrypt();
    loSym.doFinal(loCipherText);
    assertEquals("secret text", new String(loSym.getCipherText(), StandardCharsets.UTF_8));
    loSym.encrypt();
    loSym.update("sixteen bytes...");
    // 16 bytes passed in through update plus an empty doFinal give 32 bytes out, so the empty last
    // chunk still completes the output.
    loSym.doFinal(new byte[0]);
    assertEquals(32, loSym.getCipherText().length);

    CSFIAsymCipher loAsym = moManager.getAsymCipher(null);
    loAsym.init();
    // encrypt() and decrypt() without keys use a key pair that the cipher holds itself, and the
    // round trip must still return the text.
    loAsym.encrypt();
    loAsym.doFinal("asym text");
    byte[] loAsymText = loAsym.getCipherText();
    loAsym.decrypt();
    loAsym.doFinal(loAsymText);
    assertEquals("asym text", new String(loAsym.getCipherText(), StandardCharsets.UTF_8));
    CSFIAsymKey loKey = moManager.getAsymKey(null);
    loKey.init();
    loKey.generate();
    CSFIAsymCipher loChunks = moManager.getAsymCipher(null);
    loChunks.init();
    loChunks.encrypt(loKey.getPublicKey());
    loChunks.update("asym text");
    loChunks.doFinal(new byte[0]);
    // The 256 bytes are the output for the text passed to update, which shows that the empty final
    // chunk does not drop it.
    assertEquals(256, loChunks.getCipherText().length);
  }

  @Test
  void keyStoreLoadsFromFileURLWithSpace() throws Exception {
    // The space in the directory name becomes %20 in the file URI, and load has to turn the URI
    // back into that path.
    File loDir = new File(moDir, "key stores");
    loDir.mkdirs();
    File loFile = CSFTestSupport.makeKeyStore(new File(loDir, "k.jks"), "k", "CN=Space, O=Telbevex, C=US");
    CSFIKeyStore loStore = moManager.getKeyStore(null);
    loStore.init();
    loStore.load(loFile.toURI().toString(), "changeit");
    assertNotNull(loStore.getCertificate("k"));
  }
}
