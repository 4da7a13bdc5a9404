/*
 * Exercises the default token classes, which CSFSAMLTokenFactory and CSFSAMLToken supply because
 * no TOKEN_CLASS_IMPL preference is set, and the SAML identity asserter. An exported token is an
 * XML SAML assertion with a NameID and a signature. Importing and verifying it gives back the user
 * and attributes, while tampering, a missing subject, expiry and non-assertion text each fail. The
 * asserter accepts only the SAML_TOKEN type, rejects an altered uid and leaves the log4j nested
 * diagnostic context at the depth it found.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFITokenFactory;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.NDC;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tokens with the default classes (CSFSAMLTokenFactory, CSFSAMLToken) and the SAML identity asserter.
 */
class CSFSAMLTokenTest {

  @TempDir
  static File moDir;

  private static CSFManager moManager;

  @BeforeAll
  static void setUp() throws Exception {
    File loKeys = CSFTestSupport.makeKeyStore(new File(moDir, "keys.jks"), "csf", "CN=CSF Test");
    // Only the key store is configured, so the factory class check below sees the default factory.
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loKeys.getPath());
    moManager = CSFManager.getInstance();
  }

  private static String export(String fsUser, String fsExpiry) throws Exception {
    HashMap loAttributes = new HashMap();
    loAttributes.put("uid", "jdoe");
    loAttributes.put("mail", "jdoe@example.com");
    CSFIToken loToken = moManager.getTokenFactory().createToken(fsUser, 3, loAttributes);
    if (fsExpiry != null) {
      loToken.setExpiryPeriod(fsExpiry);
    }
    return loToken.exportToken();
  }

  @Test
  void createExportImportVerify() throws Exception {
    CSFITokenFactory loFactory = moManager.getTokenFactory();
    assertEquals(CSFSAMLTokenFactory.class, loFactory.getClass());
    String lsToken = export("jsmith", null);
    assertTrue(lsToken.contains("<saml:Assertion "), lsToken);
    // Both checks are joined in one assertion, and the token text serves as the failure message.
    assertTrue(lsToken.contains(">jsmith</saml:NameID>") && lsToken.contains("<SignatureValue>"), lsToken);

    CSFIToken loImported = loFactory.importToken(lsToken);
    assertInstanceOf(CSFSAMLToken.class, loImported);
    ArrayList loErrors = new ArrayList();
    assertTrue(loImported.verify(loErrors), loErrors.toString());
    assertEquals("jsmith", loImported.getUsername());
    assertEquals("jdoe@example.com", loImported.getAttributes().get("mail"));
    // The assertion ID appears as the ID attribute of the exported XML.
    assertTrue(lsToken.contains("ID=\"" + loImported.getAssertionID() + "\""));

    // a changed token, one without a subject, an expired one and one that is no assertion fail
    assertFalse(loFactory.importToken(lsToken.replace(">jsmith<", ">admin<")).verify(loErrors));
    loErrors.clear();
    // Without DOTALL the dot does not match line breaks, so the regex removes the Subject element
    // only when it sits on one line.
    assertFalse(loFactory.importToken(lsToken.replaceAll("<saml:Subject>.*</saml:Subject>", "")).verify(loErrors));
    // A token without a subject must report ERR_TOKEN_MISSING_REQ_ATTR first.
    assertEquals(CSFUtil.formatMessage("ERR_TOKEN_MISSING_REQ_ATTR"), loErrors.get(0));
    CSFIToken loExpired = loFactory.importToken(export("jsmith", "0s"));
    loExpired.setExpiryPeriodTolerance("0s");
    loErrors.clear();
    assertFalse(loExpired.verify(loErrors));
    assertEquals(CSFUtil.formatMessage("ERR_TOKEN_EXPIRED"), loErrors.get(0));
    // Text that is no assertion makes the import throw rather than return a token that fails
    // verification.
    assertThrows(CSFTokenFactoryException.class, () -> loFactory.importToken("Subject=jsmith"));
  }

  @Test
  void samlIdentityAsserter() throws Exception {
    String lsToken = export("jsmith", null);
    CSFIIdentityAsserter loAsserter = moManager.getSAMLIdentityAsserter();
    loAsserter.init();
    String lsAsserted = loAsserter.assertUserID("SAML_TOKEN", lsToken);
    assertTrue(lsAsserted.startsWith("@@$!ENC!$@@"));
    assertEquals("jdoe", CSFUtil.getUserPrincipalName(lsAsserted));

    // The SAML asserter rejects INTERNAL_TOKEN, and the internal asserter rejects SAML_TOKEN.
    assertThrows(CSFIdentityAsserterException.class, () -> loAsserter.assertUserID("INTERNAL_TOKEN", lsToken));
    CSFIIdentityAsserter loInternal = moManager.getInternalIdentityAsserter();
    loInternal.init();
    assertThrows(CSFIdentityAsserterException.class, () -> loInternal.assertUserID("SAML_TOKEN", lsToken));
    // Changing the uid value after signing makes the assertion fail.
    assertThrows(CSFIdentityAsserterException.class,
        () -> loAsserter.assertUserID("SAML_TOKEN", lsToken.replace(">jdoe<", ">root<")));

    // a token that cannot be imported leaves the diagnostic context as it was
    int liDepth = NDC.getDepth();
    assertThrows(CSFIdentityAsserterException.class, () -> loAsserter.assertUserID("SAML_TOKEN", "no token"));
    assertEquals(liDepth, NDC.getDepth());
  }
}
