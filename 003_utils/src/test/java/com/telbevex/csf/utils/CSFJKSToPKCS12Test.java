/*
 * Copies the key entry of a store made by CSFTestSupport into a PKCS12 file, then has keytool list
 * that file.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CSFJKSToPKCS12 copies one key entry of a JKS store into a PKCS12 file that keytool lists. */
class CSFJKSToPKCS12Test {

  @TempDir
  static File moDir;

  @Test
  void copiesKeyEntry() throws Exception {
    CSFTestSupport.usePreferences(moDir);
    File loJKS = CSFTestSupport.makeKeyStore(new File(moDir, "in.jks"), "mykey", "CN=Copy, O=Telbevex, C=US");
    String lsPKCS12 = new File(moDir, "out.p12").getPath();
    // -k and -P name the JKS store and its password, -a and -p name the entry and its key
    // password, and -o names the output file.
    CSFJKSToPKCS12.main(new String[] {"-k", loJKS.getPath(), "-P", "changeit", "-a", "mykey", "-p", "changeit", "-o", lsPKCS12});

    String lsList = CSFTestSupport.keytool("-list", "-storetype", "PKCS12", "-keystore", lsPKCS12, "-storepass", "changeit");
    // The list must show exactly one private key entry under the same alias.
    assertTrue(lsList.contains("1 entry") && lsList.contains("mykey") && lsList.contains("PrivateKeyEntry"), lsList);
  }
}
