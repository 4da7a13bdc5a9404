/*
 * Checks CSFProcCertReq against material made by keytool alone: a CA key store whose certificate
 * carries a CA basic constraint, and a user request. process signs the same request twice, once
 * without -i and once with it. The two certificates are then checked for issuer, signature, DN
 * form and basic constraints.
 */
package com.telbevex.csf.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFPKIUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CSFProcCertReq signs a keytool request with a keytool CA store; -i gives CA basic constraints. */
class CSFProcCertReqTest {

  @TempDir
  static File moDir;

  @Test
  void signsRequestWithAndWithoutCABasicConstraints() throws Exception {
    System.setProperty("csf.pki.manager", "com.telbevex.csf.pki.ca.CSFExtendedPKIManager");
    CSFTestSupport.usePreferences(moDir);
    String lsCA = path("ca.jks");
    // bc:c marks the CA's own certificate as a CA.
    CSFTestSupport.keytool("-genkeypair", "-keystore", lsCA, "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit",
                           "-alias", "ca", "-dname", "CN=Test CA, O=Telbevex, C=US", "-keyalg", "RSA", "-ext", "bc:c");
    CSFTestSupport.makeKeyStore(new File(path("user.jks")), "user", "CN=Alice, O=Telbevex, C=US");
    CSFTestSupport.keytool("-certreq", "-keystore", path("user.jks"), "-storepass", "changeit", "-alias", "user", "-file", path("user.csr"));

    // Both calls sign the same request and differ only in -i.
    X509Certificate loLeaf = process(false, "leaf.pem");
    X509Certificate loIntermediate = process(true, "intermediate.pem");

    // keytool prints the issuer with a space after each comma.
    assertTrue(CSFTestSupport.keytool("-printcert", "-file", path("leaf.pem")).contains("Issuer: CN=Test CA, O=Telbevex, C=US"));
    X509Certificate loCACert = caCertificate(lsCA);
    // Throws if the leaf was not signed by the CA key.
    loLeaf.verify(loCACert.getPublicKey());
    assertEquals(loCACert.getSubjectX500Principal(), loLeaf.getIssuerX500Principal());
    // CSFPKIUtil gives the DN with no spaces after the commas.
    assertEquals("CN=Test CA,O=Telbevex,C=US", CSFPKIUtil.getIssuerDNFromCertificate(loLeaf));
    assertEquals("CN=Alice,O=Telbevex,C=US", CSFPKIUtil.getSubjectDNFromCertificate(loLeaf));
    // X509Certificate returns -1 when the certificate is not a CA.
    assertEquals(-1, loLeaf.getBasicConstraints());
    assertFalse(CSFPKIUtil.isCACertificate(loLeaf));
    // Any value of zero or more marks a CA certificate.
    assertTrue(loIntermediate.getBasicConstraints() >= 0);
    assertTrue(CSFPKIUtil.isCACertificate(loIntermediate));
  }

  private static X509Certificate process(boolean fboolIntermediate, String fsCert) throws Exception {
    // -i is kept last, so copyOf with length minus one drops exactly that flag: for the leaf, 12
    // of the 13 arguments are passed.
    String[] loArgs = {"-r", path("user.csr"), "-k", path("ca.jks"), "-P", "changeit", "-a", "ca", "-p", "changeit", "-c", path(fsCert), "-i"};
    CSFProcCertReq.main(fboolIntermediate ? loArgs : Arrays.copyOf(loArgs, loArgs.length - 1));
    try (InputStream loIn = new FileInputStream(path(fsCert))) {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(loIn);
    }
  }

  /**
   * Reads the CA certificate from the store keytool made, opened with store password changeit.
   */
  private static X509Certificate caCertificate(String fsStore) throws Exception {
    KeyStore loStore = KeyStore.getInstance("JKS");
    try (InputStream loIn = new FileInputStream(fsStore)) {
      loStore.load(loIn, "changeit".toCharArray());
    }
    return (X509Certificate) loStore.getCertificate("ca");
  }

  private static String path(String fsName) {
    return new File(moDir, fsName).getPath();
  }
}
