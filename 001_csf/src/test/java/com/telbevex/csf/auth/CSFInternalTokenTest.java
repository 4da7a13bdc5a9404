/*
 * Exercises the internal token type and the internal identity asserter, chosen through the
 * TOKEN_CLASS_IMPL and TOKEN_FACTORY_CLASS_IMPL preferences. One class-wide setup writes a key
 * store with two aliases, points the preferences at it and fetches the shared manager that every
 * test uses. The export helper creates a token carrying a uid attribute and returns its text form.
 * Each test then imports that text through the factory and verifies it, or hands it to an identity
 * asserter.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFITokenFactory;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tokens with TOKEN_CLASS_IMPL/TOKEN_FACTORY_CLASS_IMPL = CSFInternalToken/CSFBaseTokenFactory,
 * and the internal identity asserter.
 */
class CSFInternalTokenTest {

  @TempDir
  static File moDir;

  private static CSFManager moManager;

  @BeforeAll
  static void setUp() throws Exception {
    File loKeys = CSFTestSupport.makeKeyStore(new File(moDir, "keys.jks"), "csf", "CN=CSF Test");
    // The same file gets a second alias, other, which the preferences assign to the strong signing
    // device.
    CSFTestSupport.makeKeyStore(loKeys, "other", "CN=CSF Other");
    // createExportImportVerify checks the factory class named here.
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loKeys.getPath(),
        "strong.SIGNING_DEVICE_KEY_STORE_ALIAS", "other",
        "TOKEN_CLASS_IMPL", "com.telbevex.csf.auth.CSFInternalToken",
        "TOKEN_FACTORY_CLASS_IMPL", "com.telbevex.csf.auth.CSFBaseTokenFactory");
    moManager = CSFManager.getInstance();
  }

  /**
   * A null fsExpiry keeps the token's default expiry period, while "0s" gives a zero period.
   */
  private static String export(String fsUser, String fsExpiry) throws Exception {
    HashMap loAttributes = new HashMap();
    loAttributes.put("uid", "jdoe");
    CSFIToken loToken = moManager.getTokenFactory().createToken(fsUser, 3, loAttributes);
    if (fsExpiry != null) {
      loToken.setExpiryPeriod(fsExpiry);
    }
    return loToken.exportToken();
  }

  @Test
  void createExportImportVerify() throws Exception {
    CSFITokenFactory loFactory = moManager.getTokenFactory();
    assertEquals(CSFBaseTokenFactory.class, loFactory.getClass());
    String lsToken = export("jsmith", null);
    // The export is plain text holding Subject=<user>, and the tamper check edits that text.
    assertTrue(lsToken.contains("Subject=jsmith"));

    CSFIToken loImported = loFactory.importToken(lsToken);
    assertInstanceOf(CSFInternalToken.class, loImported);
    ArrayList loErrors = new ArrayList();
    // The error list is used as the failure message, so any reasons verify collected appear in the
    // report.
    assertTrue(loImported.verify(loErrors), loErrors.toString());
    assertEquals("jsmith", loImported.getUsername());
    assertEquals("jdoe", loImported.getAttributes().get("uid"));

    // a changed token and an expired one fail
    assertFalse(loFactory.importToken(lsToken.replace("Subject=jsmith", "Subject=admin")).verify(loErrors));
    CSFIToken loExpired = loFactory.importToken(export("jsmith", "0s"));
    // With a zero period and zero tolerance the token is already expired, and ERR_TOKEN_EXPIRED
    // must be the first error reported.
    loExpired.setExpiryPeriodTolerance("0s");
    loErrors.clear();
    assertFalse(loExpired.verify(loErrors));
    assertEquals(CSFUtil.formatMessage("ERR_TOKEN_EXPIRED"), loErrors.get(0));
  }

  @Test
  void tokenSignedWithTheCallersDeviceVerifiesWithItOnly() throws Exception {
    CSFISigningDevice loOther = moManager.getSigningDevice("strong");
    loOther.init();
    CSFIToken loToken = moManager.getTokenFactory().createToken("jsmith", 3, null);
    // The token is signed with the strong device's key under alias other rather than the default
    // key.
    loToken.init(loOther);
    CSFIToken loImported = moManager.getTokenFactory().importToken(loToken.exportToken());
    ArrayList loErrors = new ArrayList();
    // The imported token has not been given that device, so verification with the default key
    // fails.
    assertFalse(loImported.verify(loErrors));
    loImported.init(loOther);
    assertTrue(loImported.verify(loErrors), loErrors.toString());
  }

  @Test
  void tokenMadeInOneTimeZoneVerifiesInAnother() throws Exception {
    ArrayList loErrors = new ArrayList();
    // The default zone is saved and restored in finally, so other tests in the same JVM never see
    // the changed zone.
    TimeZone loDefault = TimeZone.getDefault();
    try {
      TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00"));
      String lsToken = export("jsmith", null);
      // The two zones are 20 hours apart, and verification must still succeed, so expiry checks
      // cannot depend on the default zone.
      TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
      assertTrue(moManager.getTokenFactory().importToken(lsToken).verify(loErrors), loErrors.toString());
    } finally {
      TimeZone.setDefault(loDefault);
    }
  }

  @Test
  void internalIdentityAsserter() throws Exception {
    String lsToken = export("jsmith", null);
    CSFIIdentityAsserter loAsserter = moManager.getInternalIdentityAsserter();
    loAsserter.init();
    String lsAsserted = loAsserter.assertUserID("INTERNAL_TOKEN", lsToken);
    assertTrue(lsAsserted.startsWith("@@$!ENC!$@@"));
    // The principal comes from the uid attribute (jdoe), not from the token subject (jsmith).
    assertEquals("jdoe", CSFUtil.getUserPrincipalName(lsAsserted));

    // The internal asserter rejects the SAML_TOKEN type, and the SAML asserter below rejects
    // INTERNAL_TOKEN.
    assertThrows(CSFIdentityAsserterException.class, () -> loAsserter.assertUserID("SAML_TOKEN", lsToken));
    CSFIIdentityAsserter loSAML = moManager.getSAMLIdentityAsserter();
    loSAML.init();
    assertThrows(CSFIdentityAsserterException.class, () -> loSAML.assertUserID("INTERNAL_TOKEN", lsToken));
  }
}
