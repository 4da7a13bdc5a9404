/*
 * Loads certificates and CRLs through CSFManager's wrappers from PEM files, DER bytes and parsed
 * X509CRL objects. The tests compare their engines, verify them and export them back as PEM. setUp
 * builds a CA key store and runs keytool on it to export the CA certificate and to make a CRL,
 * each in PEM and DER. It also adds a second key pair whose validity ended before the run. The
 * realm noport gets LDAP_PORT set to "none" so that its LDAP setup fails. keytool and path join
 * file names to the temporary directory, and keytool appends the store arguments to every call.
 */
package com.telbevex.csf.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFICRL;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Certificates and CRLs (made with keytool) from a file and from bytes: load, verify, export as PEM. */
class CSFCertificateTest {

  @TempDir
  static File moDir;

  /**
   * Path of ca.jks; it is set before the first keytool call, which needs it.
   */
  static String msStore;

  @BeforeAll
  static void setUp() throws Exception {
    CSFTestSupport.usePreferences(moDir, "noport.LDAP_PORT", "none");
    msStore = CSFTestSupport.makeKeyStore(new File(moDir, "ca.jks"), "ca", "CN=Cert Test CA, O=Telbevex, C=US").getPath();
    keytool("-exportcert", "-alias", "ca", "-rfc", "-file", path("ca.pem"));
    keytool("-exportcert", "-alias", "ca", "-file", path("ca.der"));
    // keytool -gencrl signs the CRL with the CA key, so it needs the key password as well as the
    // store password.
    keytool("-gencrl", "-alias", "ca", "-id", "42:1", "-keypass", "changeit", "-rfc", "-file", path("crl.pem"));
    keytool("-gencrl", "-alias", "ca", "-id", "42:1", "-keypass", "changeit", "-file", path("crl.der"));
    // Starting 3 days back with 1 day of validity, the certificate expired 2 days before the run,
    // so verify reports it invalid.
    keytool("-genkeypair", "-alias", "old", "-dname", "CN=Old", "-keyalg", "RSA", "-keypass", "changeit", "-startdate", "-3d", "-validity", "1");
    keytool("-exportcert", "-alias", "old", "-file", path("old.der"));
  }

  @Test
  void certificateFromFileAndBytesVerifiesAndExportsPem() throws Exception {
    CSFICertificate loFromFile = CSFManager.getInstance().getCertificate();
    loFromFile.init(new File(path("ca.pem")));
    // verify returns the result and adds one message per problem to the list passed in.
    List loErrors = new ArrayList();
    assertTrue(loFromFile.verify(loErrors));
    assertTrue(loErrors.isEmpty());

    CSFICertificate loFromBytes = CSFManager.getInstance().getCertificate();
    loFromBytes.init(Files.readAllBytes(new File(path("ca.der")).toPath()));
    // The DER bytes and the PEM file hold the same certificate, so their engines compare equal.
    assertEquals(loFromFile.getEngine(), loFromBytes.getEngine());

    loFromBytes.exportCertificate(new File(path("out.pem")), false);
    // The written file must start with the standard PEM header line, ended by a bare \n.
    assertTrue(Files.readString(new File(path("out.pem")).toPath()).startsWith("-----BEGIN CERTIFICATE-----\n"));
    CSFICertificate loExported = CSFManager.getInstance().getCertificate();
    loExported.init(new File(path("out.pem")));
    // Reading the export back yields the same certificate, which completes the round trip.
    assertEquals(loFromFile.getEngine(), loExported.getEngine());
  }

  @Test
  void expiredCertificateFailsVerifyWithMessage() throws Exception {
    CSFICertificate loCertificate = CSFManager.getInstance().getCertificate();
    loCertificate.init(Files.readAllBytes(new File(path("old.der")).toPath()));
    List loErrors = new ArrayList();
    assertFalse(loCertificate.verify(loErrors));
    // Exactly one message is reported for the expired certificate.
    assertEquals(1, loErrors.size());
    assertTrue(((String) loErrors.get(0)).startsWith("The certificate is invalid."));
  }

  @Test
  void crlFromFileAndBytesVerifiesAndExportsPem() throws Exception {
    CSFICertificate loCA = CSFManager.getInstance().getCertificate();
    loCA.init(new File(path("ca.pem")));
    CSFICertificate loOther = CSFManager.getInstance().getCertificate();
    loOther.init(new File(path("old.der")));

    CSFICRL loFromFile = CSFManager.getInstance().getCRL();
    loFromFile.init(new File(path("crl.pem")));
    // The CRL verifies against the CA's public key. The expired certificate's key comes from a
    // different pair and must fail.
    assertTrue(loFromFile.verify(((Certificate) loCA.getEngine()).getPublicKey()));
    assertFalse(loFromFile.verify(((Certificate) loOther.getEngine()).getPublicKey()));

    CSFICRL loFromObject = CSFManager.getInstance().getCRL();
    // init also accepts an X509CRL that has already been parsed.
    loFromObject.init((X509CRL) loFromFile.getEngine());
    assertTrue(loFromObject.verify(((Certificate) loCA.getEngine()).getPublicKey()));
    assertEquals(loFromFile.getEngine(), loFromObject.getEngine());

    CSFICRL loFromBytes = CSFManager.getInstance().getCRL();
    loFromBytes.init(Files.readAllBytes(new File(path("crl.der")).toPath()));
    loFromBytes.exportCRL(new File(path("out-crl.pem")), false);
    assertTrue(Files.readString(new File(path("out-crl.pem")).toPath()).startsWith("-----BEGIN CRL-----\n"));
    CSFICRL loExported = CSFManager.getInstance().getCRL();
    // The exported PEM is loaded as bytes, so byte input accepts PEM text as well as DER.
    loExported.init(Files.readAllBytes(new File(path("out-crl.pem")).toPath()));
    assertEquals(loFromBytes.getEngine(), loExported.getEngine());
      }

  @Test
  void failedLDAPSetupIsNotKeptForLaterCalls() throws Exception {
    // Realm noport has LDAP_PORT set to none, so the LDAP setup inside init throws.
    CSFICertificate loCertificate = CSFManager.getInstance().getCertificate("noport");
    assertThrows(CSFRunTimeException.class, () -> loCertificate.init(new File(path("ca.pem"))));
    // The second call must throw again, which shows that a failed setup is not kept and reused as
    // if it had worked.
    assertThrows(CSFRunTimeException.class, () -> loCertificate.init(new File(path("ca.pem"))));
    CSFICRL loCRL = CSFManager.getInstance().getCRL("noport");
    assertThrows(CSFRunTimeException.class, () -> loCRL.init(new File(path("crl.pem"))));
    assertThrows(CSFRunTimeException.class, () -> loCRL.init(new File(path("crl.pem"))));
  }

  private static String path(String fsName) {
    return new File(moDir, fsName).getPath();
  }

  private static void keytool(String... foArgs) throws Exception {
    // Four extra slots hold -keystore, the store path, -storepass and its value, appended after
    // the caller's arguments.
    String[] loArgs = new String[foArgs.length + 4];
    System.arraycopy(foArgs, 0, loArgs, 0, foArgs.length);
    System.arraycopy(new String[] {"-keystore", msStore, "-storepass", "changeit"}, 0, loArgs, foArgs.length, 4);
    CSFTestSupport.keytool(loArgs);
  }
}
