/*
 * Checks the list and clear options of CSFLDAPTool against the LDAP server that CSFTestLDAP
 * starts; setUp writes that server's port into the preferences. Each test first writes a
 * certificate attribute through CSFILDAPServices. It then runs the tool and checks either the
 * tool's output or the entry.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestLDAP;
import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Collections;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSFLDAPToolTest {

  /**
   * DN of the entry whose CA certificate the list test adds; JDOE is the entry the clear test
   * uses.
   */
  private static final String CA = "cn=CSF CA,dc=telbevex,dc=com";
  private static final String JDOE = "uid=jdoe,ou=people,dc=telbevex,dc=com";

  @TempDir
  static File moDir;

  @BeforeAll
  static void startServer() throws Exception {
    CSFTestSupport.usePreferences(moDir, "LDAP_PORT", CSFTestLDAP.start());
  }

  /**
   * Makes a key store named after the DN's hash code, so each DN gets its own file, and returns
   * the DER of that store's certificate for subject fsDN.
   */
  private static byte[] certificate(String fsDN) throws Exception {
    File loFile = CSFTestSupport.makeKeyStore(new File(moDir, fsDN.hashCode() + ".jks"), "a", fsDN);
    KeyStore loKeyStore = KeyStore.getInstance("JKS");
    try (InputStream loIn = new FileInputStream(loFile)) {
      loKeyStore.load(loIn, CSFTestSupport.PASSWORD.toCharArray());
    }
    return loKeyStore.getCertificate("a").getEncoded();
  }

  @Test
  void listPrintsTheCACertificate() throws Exception {
    CSFILDAPServices loLDAP = CSFManager.getInstance().getLDAPServices();
    loLDAP.init();
    loLDAP.addAttribute(CA, new BasicAttribute("cACertificate;binary", certificate(CA)));
    PrintStream loOut = System.out;
    ByteArrayOutputStream loBuffer = new ByteArrayOutputStream();
    // Captures System.out, restored in finally, because -l prints the listing there.
    System.setOut(new PrintStream(loBuffer, true));
    try {
      CSFLDAPTool.main(new String[] {"-l"});
    } finally {
      System.setOut(loOut);
    }
    // The listing shows the certificate's subject DN.
    assertTrue(loBuffer.toString().contains("CN=CSF CA"), loBuffer.toString());
  }

  @Test
  void clearReplacesTheCertificatesWithEmptyValues() throws Exception {
    CSFILDAPServices loLDAP = CSFManager.getInstance().getLDAPServices();
    loLDAP.init();
    loLDAP.addAttribute(JDOE, new BasicAttribute("userCertificate;binary", certificate(JDOE)));
    // -c takes the DN of the entry to clear.
    CSFLDAPTool.main(new String[] {"-c", JDOE});
    // the stand-in takes the zero-length values the tool sends
    Attributes loRead = loLDAP.read(JDOE, new String[] {"cACertificate;binary", "userCertificate;binary"});
    // Exactly one value remains, the empty one, so the old certificate is replaced rather than
    // kept beside it.
    assertEquals(1, Collections.list(loRead.get("userCertificate;binary").getAll()).size());
    assertArrayEquals(new byte[0], (byte[]) loRead.get("userCertificate;binary").get());
    // cACertificate;binary also ends up as an empty value, though the test never set it on this
    // entry.
    assertArrayEquals(new byte[0], (byte[]) loRead.get("cACertificate;binary").get());
  }
}
