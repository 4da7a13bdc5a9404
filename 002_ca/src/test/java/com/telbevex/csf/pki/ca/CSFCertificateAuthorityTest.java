/*
 * Runs the CA command-line tools end to end against an LDAP server started by CSFTestLDAP.start,
 * whose port is written to the preferences. The setUp chain must run in this order. CSFGenSSCert
 * makes the self-signed CA and its key store ca.jks, CSFGenCertReq writes a request and an
 * encrypted private key for the user, and CSFProcCertReq signs that request with the CA into
 * jdoe.pem. Later tests read these files. The tools report failures as text on System.err, which
 * errors captures.
 */
package com.telbevex.csf.pki.ca;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestLDAP;
import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFICRL;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CA tools against the LDAP stand-in: a CA (CSFGenSSCert) signs a request of the user entry (CSFGenCertReq,
 * CSFProcCertReq); the certificate is published and stored (CSFPublishCert, CSFProcCertResp), revoked
 * (CSFRevokeCert) and listed in the CRL of the CA entry (CSFGenCRL). Certificates issued back to back get distinct
 * serial numbers.
 */
class CSFCertificateAuthorityTest {

  /**
   * LDAP names compare without regard to case, so these lowercase forms find the entries for the
   * uppercase DNs the tools were given.
   */
  private static final String CA = "cn=CSF CA,dc=telbevex,dc=com";
  private static final String JDOE = "uid=jdoe,ou=people,dc=telbevex,dc=com";

  @TempDir
  static File moDir;

  @BeforeAll
  static void makeCAAndUserCertificate() throws Exception {
    // Set before the preferences and tools run, so the manager uses the extended PKI manager
    // class.
    System.setProperty("csf.pki.manager", "com.telbevex.csf.pki.ca.CSFExtendedPKIManager");
    CSFTestSupport.usePreferences(moDir, "LDAP_PORT", CSFTestLDAP.start());
    // -k, -P, -a and -p give the key store file, its password, the alias and the key password.
    // Every tool that uses the CA key gets the same four.
    CSFGenSSCert.main(new String[] {"-d", "CN=CSF CA,DC=telbevex,DC=com", "-k", path("ca.jks"), "-P", "changeit", "-a", "ca", "-p", "capw"});
    // The private key goes to jdoe.key, protected by keypass1, and CSFProcCertResp later needs
    // that same password to decrypt it.
    CSFGenCertReq.main(new String[] {"-d", "UID=jdoe,OU=people,DC=telbevex,DC=com", "-r", path("jdoe.csr"), "-k", path("jdoe.key"), "-p", "keypass1"});
    CSFProcCertReq.main(new String[] {"-r", path("jdoe.csr"), "-k", path("ca.jks"), "-P", "changeit", "-a", "ca", "-p", "capw", "-c", path("jdoe.pem")});
  }

  @Test
  void publishStoreRevokeAndListInCRL() throws Exception {
    CSFILDAPServices loLDAP = CSFManager.getInstance().getLDAPServices();
    loLDAP.init();
    X509Certificate loCACert = (X509Certificate) keyStore("ca.jks").getCertificate("ca");
    // The CA entry's cACertificate;binary attribute must hold exactly the DER bytes of the
    // certificate in ca.jks.
    assertArrayEquals(loCACert.getEncoded(), (byte[]) loLDAP.read(CA, new String[] {"cACertificate;binary"}).get("cACertificate;binary").get());

    X509Certificate loCert = certificate("jdoe.pem");
    // Publishing finds the entry by the certificate's subject DN and writes userCertificate;binary
    // there.
    CSFPublishCert.main(new String[] {"-c", path("jdoe.pem")});
    assertArrayEquals(loCert.getEncoded(), (byte[]) loLDAP.read(JDOE, new String[] {"userCertificate;binary"}).get("userCertificate;binary").get());

    // already published: CSFProcCertResp leaves the entry and stores the decrypted key with the certificate
    CSFProcCertResp.main(new String[] {"-c", path("jdoe.pem"), "-K", path("jdoe.key"), "-d", "keypass1", "-k", path("jdoe.jks"), "-P", "changeit", "-a", "jdoe", "-p", "jdoepw"});
    KeyStore loStore = keyStore("jdoe.jks");
    assertEquals(loCert, loStore.getCertificate("jdoe"));
    // Matching RSA moduli show that the stored private key belongs to the certificate's public
    // key.
    assertEquals(((RSAPublicKey) loCert.getPublicKey()).getModulus(), ((RSAPrivateKey) loStore.getKey("jdoe", "jdoepw".toCharArray())).getModulus());

    // CSFRevokeCert writes a line to revoked.txt that begins with the serial number and a comma.
    CSFRevokeCert.main(new String[] {"-d", JDOE, "-r", path("revoked.txt")});
    assertTrue(Files.readString(new File(path("revoked.txt")).toPath()).startsWith(loCert.getSerialNumber() + ","));
    // CSFGenCRL reads that file and stores a CRL, signed with the CA key, on the CA entry, where
    // init(CA) fetches it.
    CSFGenCRL.main(new String[] {"-d", CA, "-r", path("revoked.txt"), "-k", path("ca.jks"), "-P", "changeit", "-a", "ca", "-p", "capw"});
    CSFICRL loCRL = CSFManager.getInstance().getCRL();
    loCRL.init(CA);
    assertTrue(loCRL.verify(loCACert.getPublicKey()));
    assertNotNull(((X509CRL) loCRL.getEngine()).getRevokedCertificate(loCert.getSerialNumber()));
  }

  @Test
  void subjectWithoutEntryAndWrongKeyPassword() throws Exception {
    CSFTestSupport.makeKeyStore(new File(path("alice.jks")), "alice", "CN=Alice,O=Telbevex,C=US");
    CSFTestSupport.keytool("-exportcert", "-rfc", "-keystore", path("alice.jks"), "-storepass", "changeit", "-alias", "alice", "-file", path("alice.pem"));
    // Alice's certificate names a subject with no LDAP entry, and the error text says so.
    assertTrue(errors(() -> CSFPublishCert.main(new String[] {"-c", path("alice.pem")}))
               .contains("The user LDAP entry CN=Alice,O=Telbevex,C=US does not exist."));

    // keypass2 is not the password jdoe.key was written with, so decrypting the key fails.
    String lsErrors = errors(() -> CSFProcCertResp.main(new String[] {"-c", path("jdoe.pem"), "-K", path("jdoe.key"), "-d", "keypass2",
                                                                      "-k", path("wrong.jks"), "-P", "changeit", "-a", "jdoe", "-p", "jdoepw"}));
    // bad padding, or (rarely) bytes that are no private key
    assertTrue(lsErrors.contains("CSFProcCertResp exception:"), lsErrors);
    // No key store is written when the key cannot be recovered.
    assertFalse(new File(path("wrong.jks")).exists());
  }

  @Test
  void revokedListWithBlankLineAndUnparseableDate() throws Exception {
    String[] loArgs = {"-d", CA, "-r", path("list.txt"), "-k", path("ca.jks"), "-P", "changeit", "-a", "ca", "-p", "capw"};
    // The list starts with a blank line, followed by serial 5 with a date in this JVM's default
    // SimpleDateFormat pattern. The blank line is skipped, and serial 5 ends up in the CRL.
    Files.writeString(new File(path("list.txt")).toPath(), "\n5," + new SimpleDateFormat().format(new Date()) + ",0\n");
    CSFGenCRL.main(loArgs);
    CSFICRL loCRL = CSFManager.getInstance().getCRL();
    loCRL.init(CA);
    assertNotNull(((X509CRL) loCRL.getEngine()).getRevokedCertificate(BigInteger.valueOf(5)));

    Files.writeString(new File(path("list.txt")).toPath(), "6,2026-01-02,0\n");
    // An ISO-style date does not match the pattern CSFGenCRL parses with, and the ParseException
    // text reaches System.err.
    assertTrue(errors(() -> CSFGenCRL.main(loArgs)).contains("Unparseable date: \"2026-01-02\""));
  }

  @Test
  void certificatesIssuedBackToBackGetDistinctSerials() throws Exception {
    KeyPairGenerator loKeys = KeyPairGenerator.getInstance("RSA");
    loKeys.initialize(512); // signs fast: several certificates a millisecond
    KeyPair loKeyPair = loKeys.generateKeyPair();
    CSFICertificateGenerator loGenerator = CSFManager.getInstance().getCertificateGenerator();
    loGenerator.init();
    Set<BigInteger> loSerials = new HashSet<>();
    // The set keeps only distinct serials, so a size of 200 means no two of the 200 certificates
    // shared a serial.
    for (int liCert = 0; liCert < 200; liCert++) {
      loSerials.add(((X509Certificate) loGenerator.generateSelfSignedCertificate(CA, loKeyPair)).getSerialNumber());
    }
    assertEquals(200, loSerials.size());
  }

  private static String errors(Runnable foRun) {
    PrintStream loErr = System.err;
    ByteArrayOutputStream loBuffer = new ByteArrayOutputStream();
    // Autoflush ensures every print reaches the buffer before it is read.
    System.setErr(new PrintStream(loBuffer, true));
    try {
      foRun.run();
    } finally {
      // Restored in finally, so a run that throws still gives back the original System.err.
      System.setErr(loErr);
    }
    return loBuffer.toString();
  }

  private static KeyStore keyStore(String fsName) throws Exception {
    KeyStore loStore = KeyStore.getInstance("JKS");
    try (InputStream loIn = new FileInputStream(path(fsName))) {
      // All key stores in this class use the store password changeit.
      loStore.load(loIn, "changeit".toCharArray());
    }
    return loStore;
  }

  private static X509Certificate certificate(String fsName) throws Exception {
    try (InputStream loIn = new FileInputStream(path(fsName))) {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(loIn);
    }
  }

  private static String path(String fsName) {
    return new File(moDir, fsName).getPath();
  }
}
