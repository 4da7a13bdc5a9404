/*
 * Checks the password policy from the shipped preferences. Fifty generated passwords must each be
 * 12 characters and pass verifyConstraints, and two hand-picked ones must each fail with one exact
 * message.
 */
package com.telbevex.csf.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Password policy with the shipped preferences: generated passwords pass it, short ones and
 * ones with too few digits fail with the bundle's text.
 */
class CSFPasswordTest {

  @Test
  void generatedPasswordPassesThePolicy() throws Exception {
    List loErrors = new ArrayList();
    for (int liIndex = 0; liIndex < 50; liIndex++) {
      CSFIPassword loPassword = CSFManager.getInstance().getPassword();
      loPassword.init();
      loPassword.generatePassword();
      assertEquals(12, loPassword.getPassword().length());
      // The error list is shared by all iterations, so any failure text stays in it and shows in
      // the assertion message.
      assertTrue(loPassword.verifyConstraints(loErrors), loPassword.getPassword() + " " + loErrors);
    }
  }

  @Test
  void shortPasswordAndTooFewDigitsFail() throws Exception {
    List loErrors = new ArrayList();
    CSFIPassword loPassword = CSFManager.getInstance().getPassword();
    loPassword.init("aB3d5");
    assertEquals(false, loPassword.verifyConstraints(loErrors));
    assertEquals(List.of("The password is shorter than 8 characters."), loErrors);

    // abcdefGH1 has nine characters and one digit, so only the digit rule fails; the list holds
    // just that message, so the earlier entry is gone by this check.
    loPassword.init("abcdefGH1");
    assertEquals(false, loPassword.verifyConstraints(loErrors));
    assertEquals(List.of("The password has fewer than 2 digits."), loErrors);
  }
}
