/*
 * Runs the main method of CSFInfo with each of its options and checks the printed text. Before
 * that, it writes preferences with two realms and SHA-384 as the digest algorithm.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSFInfo as its users run it, with a preferences file of the test's own.
 */
class CSFInfoTest {

  /**
   * Not static, so each test gets a fresh directory.
   */
  @TempDir
  File moDir;

  /**
   * Sends System.out and System.err to one buffer so output and error messages are checked the
   * same way; both streams are restored in finally.
   */
  private static String run(String... foArgs) {
    PrintStream loOut = System.out;
    PrintStream loErr = System.err;
    ByteArrayOutputStream loBuffer = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(loBuffer, true));
      System.setErr(new PrintStream(loBuffer, true));
      CSFInfo.main(foArgs);
    } finally {
      System.setOut(loOut);
      System.setErr(loErr);
    }
    return loBuffer.toString();
  }

  @Test
  void optionsAndOwnPreferences() throws Exception {
    CSFTestSupport.usePreferences(moDir, "SECURITY_REALMS", "default,mine", "MD_ALGORITHM", "SHA-384");
    assertEquals("Common Security Framework version 3.1.7", run("-v").trim());
    assertTrue(run("-p").contains("SunJCE"));
    // The argument can follow the option letter directly.
    assertTrue(run("-sSUN").contains("MessageDigest"));
    assertTrue(run("-S", "MessageDigest").contains("SHA-256 (SUN)"));
    assertTrue(run("-r").contains("mine"));
    assertTrue(run("-P").contains("Key: MD_ALGORITHM Value: SHA-384"));
    assertTrue(run("-p").contains("BC"));

    // -S without its argument prints both the missing-argument message and the
    // invalid-command-line message.
    String lsMissing = run("-S");
    assertTrue(lsMissing.contains("Need an argument for option S"));
    assertTrue(lsMissing.contains("The command line is invalid"));
    assertTrue(run("-x").contains("The option 'x' is not valid"));
  }
}
