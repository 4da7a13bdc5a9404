/*
 * Exercises the password manager. Users are created and logged in with a clear password turned
 * into a CSFIPassword, and each application password is stored in encrypted form and read back in
 * clear. Setup writes a key store under alias csfpm and names it in the preferences. Each login
 * goes through a fresh manager from the singleton, which needs init before use. The second test
 * makes an admin, who holds the key store password as an application password, recover and reset a
 * user's passwords through a surrogate manager.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFIPasswordManager;
import com.telbevex.csf.common.CSFManager;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The password manager: user login, application passwords kept under a PBE secret, password
 * change, and the admin's recovery of a user's passwords through the common admin key pair.
 */
class CSFPasswordManagerTest {

  @TempDir
  static File moDir;

  @BeforeAll
  static void setUp() throws Exception {
    File loKeyStore = CSFTestSupport.makeKeyStore(new File(moDir, "csf-pm.jks"), "csfpm", "CN=CSF Password Manager");
    CSFTestSupport.usePreferences(moDir, "csfpm.KEY_STORE_URL", loKeyStore.toURI().toString());
    // The path is relative, so it resolves against the working directory and the tests must run
    // from the module root.
    System.setProperty("java.security.auth.login.config", new File("src/main/resources/csf-jaas.conf").getAbsolutePath());
  }

  /**
   * fsStored is the encrypted form taken from getEncrypted when the password was set up, and login
   * needs it alongside the clear password.
   */
  private static CSFIPasswordManager login(String fsUserID, int fiRole, String fsPassword, String fsStored) throws Exception {
    CSFIPasswordManager loPM = CSFManager.getInstance().getPasswordManager();
    loPM.init();
    loPM.login(fsUserID, fiRole, loPM.setupPassword(fsPassword), fsStored);
    return loPM;
  }

  @Test
  void applicationPasswordSurvivesLoginAndPasswordChange() throws Exception {
    CSFIPasswordManager loPM = CSFManager.getInstance().getPasswordManager();
    loPM.init();
    CSFIPassword loPassword = loPM.setupPassword("Alice1pass2");
    // The encrypted form is kept as storage would keep it, because the later login takes it as an
    // argument.
    String lsStored = loPassword.getEncrypted();
    CSFIPasswordManager loUser = loPM.createUser("alice", 2, loPassword);
    loUser.registerNewApplication("mail", "Mail-Secret-7");
    // getApplicationPassword gives the encrypted form; registerExistingApplication restores it
    // after login, and getApplicationClearPassword returns Mail-Secret-7.
    String lsEncrypted = loUser.getApplicationPassword("mail");

    loUser = login("alice", 2, "Alice1pass2", lsStored);
    assertTrue(loUser.isAuthenticated());
    loUser.registerExistingApplication("mail", lsEncrypted);
    assertEquals("Mail-Secret-7", loUser.getApplicationClearPassword("mail"));

    CSFIPassword loNew = loUser.setupPassword("Bob3word4X");
    loUser.changePassword(loNew);
    String lsNewStored = loNew.getEncrypted();
    // The encrypted form is read again after the change, and the next login restores this newer
    // form.
    lsEncrypted = loUser.getApplicationPassword("mail");

    loUser = login("alice", 2, "Bob3word4X", lsNewStored);
    loUser.registerExistingApplication("mail", lsEncrypted);
    assertEquals("Mail-Secret-7", loUser.getApplicationClearPassword("mail"));

    // The old password checked against the new stored form must fail with this exact message.
    CSFPasswordManagerException loException = assertThrows(CSFPasswordManagerException.class,
        () -> login("alice", 2, "Alice1pass2", lsNewStored));
    assertEquals("The password manager login failed.", loException.getMessage());
  }

  @Test
  void adminRecoversUserPasswordsWithTheKeyStore() throws Exception {
    CSFIPasswordManager loPM = CSFManager.getInstance().getPasswordManager();
    loPM.init();
    loPM.setCommonAdminKeyStoreAlias("csfpm");
    // The admin's application csfpm-key holds the key store password, registered just below, which
    // opens the csfpm key pair.
    loPM.setCommonAdminApplicationAlias("csfpm-key");
    CSFIPasswordManager loUser = loPM.createUser("bob", 2, loPM.setupPassword("Bob3word4X"));
    loUser.registerNewApplication("mail", "Mail-Secret-8");
    // The user's secret is captured so the surrogate can be built without the user's password.
    String lsSecret = loUser.getSecret();

    CSFIPasswordManager loAdmin = loPM.createUser("admin", 1, loPM.setupPassword("Admin5pass6"));
    loAdmin.registerNewApplication("csfpm-key", CSFTestSupport.PASSWORD);

    CSFIPasswordManager loSurrogate = CSFManager.getInstance().getPasswordManager();
    loSurrogate.init();
    // The surrogate logs in with user and role only, then receives the secret and the encrypted
    // mail password before the admin registers it.
    loSurrogate.login("bob", 2);
    loSurrogate.registerExistingSecret(lsSecret);
    loSurrogate.registerExistingApplication("mail", loUser.getApplicationPassword("mail"));
    loAdmin.registerSurrogate(loSurrogate);
    // After registerSurrogate the surrogate can decrypt the user's mail password.
    assertEquals("Mail-Secret-8", loSurrogate.getApplicationClearPassword("mail"));

    // the admin changes the user's password twice; the user logs in with the last one
    loAdmin.changeSurrogatePassword("bob", loPM.setupPassword("Carl5word6Y"));
    CSFIPassword loLast = loPM.setupPassword("Dave7word8Z");
    loAdmin.changeSurrogatePassword("bob", loLast);
    // Only the last password's encrypted form logs in, and the mail password read from the
    // surrogate still decrypts to Mail-Secret-8.
    loUser = login("bob", 2, "Dave7word8Z", loLast.getEncrypted());
    loUser.registerExistingApplication("mail", loSurrogate.getApplicationPassword("mail"));
    assertEquals("Mail-Secret-8", loUser.getApplicationClearPassword("mail"));
  }
}
