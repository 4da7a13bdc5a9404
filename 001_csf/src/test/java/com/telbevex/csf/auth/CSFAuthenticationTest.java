/*
 * Checks a password login end to end. The stored value comes from CSFIPassword.getEncrypted for a
 * known password. CSFIAuthentication.login then runs with a credential and that stored value
 * twice: once with the same text, and once with the last digit changed. The login configuration
 * must be named in the system property before the first login, which the BeforeAll step does.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.common.CSFIAuthentication;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFManager;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JAAS login through the shipped csf-jaas.conf and CSFPasswordLoginModule: the stored password
 * hash is checked against the entered password.
 */
class CSFAuthenticationTest {

  @BeforeAll
  static void useLoginConfiguration() {
    // The path is relative, so it resolves against the working directory, which must be the module
    // directory; the absolute form is set once before any login reads it.
    System.setProperty("java.security.auth.login.config", new File("src/main/resources/csf-jaas.conf").getAbsolutePath());
  }

  @Test
  void rightPasswordGivesPrincipalWrongOneFails() throws Exception {
    CSFManager loManager = CSFManager.getInstance();
    CSFIPassword loPassword = loManager.getPassword();
    loPassword.init("Alice1pass2");
    String lsStored = loPassword.getEncrypted();

    CSFIAuthentication loAuthentication = loManager.getAuthentication();
    loAuthentication.init();
    CSFCredential loCredential = CSFCredential.getInstance();
    loCredential.init(1, "Alice1pass2");
    loAuthentication.login(CSFUserIDPrincipal.getInstance("alice"), loCredential, lsStored);
    assertTrue(loAuthentication.getSubject().getPrincipals().contains(CSFUserIDPrincipal.getInstance("alice")));

    CSFCredential loWrong = CSFCredential.getInstance();
    loWrong.init(1, "Alice1pass3");
    CSFAuthenticationException loException = assertThrows(CSFAuthenticationException.class,
        () -> loAuthentication.login(CSFUserIDPrincipal.getInstance("alice"), loWrong, lsStored));
    // A wrong password surfaces as a CSFAuthenticationException whose cause, not the outer
    // exception, carries the bundle's text.
    assertEquals("The password is invalid.", loException.getCause().getMessage());
  }
}
