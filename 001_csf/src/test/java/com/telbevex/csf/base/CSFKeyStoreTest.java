/*
 * Round-trips a key through the CSF key store wrapper. A key and its certificate are read from a
 * JKS file written for the test, then stored under a new alias and key password in a store created
 * at a file URL, saved, loaded by a third wrapper and compared. Each step uses its own
 * getKeyStore(null) wrapper, and each wrapper is initialised before load or create.
 */
package com.telbevex.csf.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFManager;
import java.io.File;
import java.security.Key;
import java.security.cert.Certificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Key store job: create, setKey with a certificate, save, load again, read everything back. */
class CSFKeyStoreTest {

  @TempDir
  static File moDir;

  @Test
  void keyStoreRoundTrip() throws Exception {
    CSFTestSupport.usePreferences(moDir);
    File loSource = CSFTestSupport.makeKeyStore(new File(moDir, "source.jks"), "src", "CN=Key Test, O=Telbevex, C=US");
    CSFIKeyStore loSourceStore = CSFManager.getInstance().getKeyStore(null);
    loSourceStore.init();
    // The source is loaded from a plain path, while the new store is created and loaded through a
    // "file:" URL; the test uses both forms.
    loSourceStore.load(loSource.getPath(), "changeit");
    Key loKey = loSourceStore.getKey("src", "changeit");
    Certificate loCertificate = loSourceStore.getCertificate("src");

    String lsURL = "file:" + new File(moDir, "new.jks").getPath();
    CSFIKeyStore loNewStore = CSFManager.getInstance().getKeyStore(null);
    loNewStore.init();
    loNewStore.create(lsURL, "storepw");
    loNewStore.setKey("k", loKey, "keypw", loCertificate);
    // save takes only the store password; the location was fixed by create.
    loNewStore.save("storepw");

    CSFIKeyStore loLoaded = CSFManager.getInstance().getKeyStore(null);
    loLoaded.init();
    loLoaded.load(lsURL, "storepw");
    // Keys are compared by encoded bytes, certificates and public keys with equals; the chain read
    // back holds just the one certificate passed to setKey.
    assertArrayEquals(loKey.getEncoded(), loLoaded.getKey("k", "keypw").getEncoded());
    assertEquals(loCertificate.getPublicKey(), loLoaded.getPublicKey("k"));
    assertEquals(loCertificate, loLoaded.getCertificate("k"));
    assertArrayEquals(new Certificate[] {loCertificate}, loLoaded.getCertificateChain("k"));
  }
}
