package com.telbevex.csf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Test helpers: a preferences file of the test's own, key stores made with keytool.
 * Surefire starts one JVM per test class, so each class may name its own preferences
 * before its first CSFManager call.
 */
public final class CSFTestSupport {

  public static final String PASSWORD = "changeit";

  private CSFTestSupport() {
  }

  /**
   * Writes the shipped preferences with the given key/value overrides to dir/csf.properties
   * and names that file with the system property csf.preferences.file.
   */
  public static File usePreferences(File foDir, String... foKeyValues) throws Exception {
    Properties loProperties = new Properties();
    try (InputStream loIn = CSFTestSupport.class.getClassLoader().getResourceAsStream("csf.properties")) {
      loProperties.load(loIn);
    }
    for (int liIndex = 0; liIndex < foKeyValues.length; liIndex += 2) {
      loProperties.setProperty(foKeyValues[liIndex], foKeyValues[liIndex + 1]);
    }
    File loFile = new File(foDir, "csf.properties");
    try (OutputStream loOut = new FileOutputStream(loFile)) {
      loProperties.store(loOut, null);
    }
    System.setProperty("csf.preferences.file", loFile.getPath());
    return loFile;
  }

  /**
   * Runs keytool with the arguments; fails on a non-zero exit.
   */
  public static String keytool(String... foArgs) throws Exception {
    String[] loCommand = new String[foArgs.length + 1];
    loCommand[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    System.arraycopy(foArgs, 0, loCommand, 1, foArgs.length);
    Process loProcess = new ProcessBuilder(loCommand).redirectErrorStream(true).start();
    String lsOutput = new String(loProcess.getInputStream().readAllBytes());
    if (loProcess.waitFor() != 0) {
      throw new IllegalStateException("keytool failed: " + lsOutput);
    }
    return lsOutput;
  }

  /**
   * Makes a JKS key store with one RSA key pair and self-signed certificate (passwords "changeit").
   */
  public static File makeKeyStore(File foFile, String fsAlias, String fsDN) throws Exception {
    keytool("-genkeypair", "-keystore", foFile.getPath(), "-storetype", "JKS", "-storepass", PASSWORD,
            "-keypass", PASSWORD, "-alias", fsAlias, "-dname", fsDN, "-keyalg", "RSA", "-keysize", "2048");
    return foFile;
  }
}
