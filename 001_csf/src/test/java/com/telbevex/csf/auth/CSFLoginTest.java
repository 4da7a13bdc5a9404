/*
 * Exercises JAAS logins through two realms, ldap and login, which the csf-jaas.conf resource
 * defines. It also covers single sign-on through SAML-asserted strings, how an authenticator's
 * exception reaches the caller, the certificate identity asserter and the identity mapper. Setup
 * starts the test LDAP server, stores its port in the preferences together with ENABLE_SSO and an
 * authenticator registered under the refusing prefix, and then fetches the shared manager. The
 * login helper returns the authenticated Subject, and its principals and token are checked.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestLDAP;
import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIAuthentication;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFIIdentityMapper;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JAAS logins (realm "ldap": CSFLDAPLoginModule; realm "login": CSFBaseLoginModule and its
 * authenticators), single sign-on, the certificate identity asserter and the identity mapper,
 * against the LDAP stand-in, with ENABLE_SSO=true.
 */
class CSFLoginTest {

  @TempDir
  static File moDir;

  private static CSFManager moManager;

  @BeforeAll
  static void setUp() throws Exception {
    File loKeys = CSFTestSupport.makeKeyStore(new File(moDir, "keys.jks"), "csf", "CN=CSF Test");
    // CSFTestLDAP.start() supplies the LDAP_PORT value, and LOGIN_AUTHENTICATOR_1 under the
    // refusing prefix names RefusingAuthenticator for the authenticator-manager test.
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loKeys.getPath(),
        "LDAP_PORT", CSFTestLDAP.start(), "ENABLE_SSO", "true",
        "refusing.LOGIN_AUTHENTICATOR_1", RefusingAuthenticator.class.getName());
    // JAAS reads this system property to find the ldap and login realm entries, so it is set
    // before any login runs.
    System.setProperty("java.security.auth.login.config",
        CSFLoginTest.class.getClassLoader().getResource("csf-jaas.conf").toString());
    moManager = CSFManager.getInstance();
  }

  /**
   * A null fsPassword leaves the credential null; this path is used when fsUser is a string
   * returned by an identity asserter.
   */
  private static Subject login(String fsRealm, String fsUser, String fsPassword) throws Exception {
    CSFCredential loCredential = null;
    if (fsPassword != null) {
      loCredential = CSFCredential.getInstance();
      loCredential.init(1, fsPassword);
    }
    CSFIAuthentication loAuthentication = moManager.getAuthentication(fsRealm);
    loAuthentication.init();
    // The principal is built from fsUser as given, even when fsUser is an asserted string.
    loAuthentication.login(CSFUserIDPrincipal.getInstance(fsUser), loCredential, null);
    return loAuthentication.getSubject();
  }

  @Test
  void ldapLoginModule() throws Exception {
    Subject loSubject = login("ldap", "jdoe", "jdoepw");
    assertTrue(loSubject.getPrincipals().contains(CSFUserIDPrincipal.getInstance("jdoe")));
    assertThrows(CSFAuthenticationException.class, () -> login("ldap", "jdoe", "wrongpw"));
    // A wrong password and an unknown user both surface as CSFAuthenticationException.
    assertThrows(CSFAuthenticationException.class, () -> login("ldap", "nobody", "jdoepw"));
  }

  @Test
  void baseLoginModuleAndSingleSignOn() throws Exception {
    Subject loSubject = login("login", "jdoe", "jdoepw");
    assertTrue(loSubject.getPrincipals().contains(CSFUserIDPrincipal.getInstance("jdoe")));
    assertThrows(CSFAuthenticationException.class, () -> login("login", "jdoe", "wrongpw"));

    // After a login through the login realm, the Subject holds a token carrying LDAP attributes,
    // such as cn.
    CSFIToken loToken = CSFUtil.getToken(loSubject);
    assertEquals("John Doe", loToken.getAttributes().get("cn"));
    CSFIIdentityAsserter loAsserter = moManager.getSAMLIdentityAsserter();
    loAsserter.init();
    String lsAsserted = loAsserter.assertUserID("SAML_TOKEN", loToken.exportToken());

    // Logging in with the asserted string and no credential must give jdoe, and the token on the
    // new Subject must have the original assertion ID.
    Subject loSSOSubject = login("login", lsAsserted, null);
    assertTrue(loSSOSubject.getPrincipals().contains(CSFUserIDPrincipal.getInstance("jdoe")));
    assertEquals(loToken.getAssertionID(), CSFUtil.getToken(loSSOSubject).getAssertionID());
  }

  /** An authenticator that refuses every user with a login exception. */
  public static class RefusingAuthenticator extends CSFPasswordLoginAuthenticator {
    public RefusingAuthenticator(CSFManager foManager) {
      super(foManager);
    }

    /**
     * Always throws, so the only outcome is a LoginException whose message is refused.
     */
    @Override
    public boolean authenticate() throws LoginException {
      throw new LoginException("refused");
    }
  }

  @Test
  void authenticatorLoginExceptionReachesTheCaller() throws Exception {
    // The refusing prefix selects which LOGIN_AUTHENTICATOR_n preferences load reads.
    CSFLoginAuthenticatorManager loManager = new CSFLoginAuthenticatorManager(new HashMap(), moManager, "refusing");
    loManager.load(moManager.getPreferences());
    // The authenticator's LoginException must reach the caller with its message, refused,
    // unchanged.
    assertEquals("refused", assertThrows(LoginException.class, loManager::authenticate).getMessage());
  }

  @Test
  void certificateAsserterAndIdentityMapper() throws Exception {
    // The certificate subject carries UID=jdoe, and the asserter is expected to produce the user
    // jdoe from it.
    File loStore = CSFTestSupport.makeKeyStore(new File(moDir, "user.jks"), "jdoe",
        "UID=jdoe,OU=people,DC=telbevex,DC=com");
    KeyStore loKeyStore = KeyStore.getInstance("JKS");
    try (FileInputStream loIn = new FileInputStream(loStore)) {
      // The key store was written with CSFTestSupport.PASSWORD, so it is loaded with the same
      // password.
      loKeyStore.load(loIn, CSFTestSupport.PASSWORD.toCharArray());
    }
    X509Certificate loCertificate = (X509Certificate) loKeyStore.getCertificate("jdoe");

    CSFIIdentityAsserter loAsserter = moManager.getCertIdentityAsserter();
    loAsserter.init();
    // The X.509 type takes an array of certificates; the same certificate offered as SAML_TOKEN is
    // rejected further down.
    String lsAsserted = loAsserter.assertUserID("X.509", new X509Certificate[] {loCertificate});
    assertEquals("jdoe", CSFUtil.getUserPrincipalName(lsAsserted));
    // The asserted string works as a user id for a login without a password.
    assertTrue(login("login", lsAsserted, null).getPrincipals().contains(CSFUserIDPrincipal.getInstance("jdoe")));
    assertThrows(CSFIdentityAsserterException.class, () -> loAsserter.assertUserID("SAML_TOKEN", loCertificate));

    CSFIIdentityMapper loMapper = moManager.getIdentityMapper();
    loMapper.init();
    HashMap loAttributes = new HashMap();
    // With empty attributes the mapper returns the given name; once a uid is present it returns
    // the uid, so jsmith maps to jdoe.
    assertEquals("jsmith", loMapper.map("jsmith", loAttributes));
    loAttributes.put("uid", "jdoe");
    assertEquals("jdoe", loMapper.map("jsmith", loAttributes));
    CSFICertificate loCSFCertificate = moManager.getCertificate();
    loCSFCertificate.init(loCertificate);
    // A certificate wrapped in the manager's certificate object maps to jdoe as well.
    assertEquals("jdoe", loMapper.map(loCSFCertificate));
  }
}
