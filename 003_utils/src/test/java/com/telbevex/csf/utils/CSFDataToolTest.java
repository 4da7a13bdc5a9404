/*
 * Tests the data-store command-line tool and the data store behind it, with every file kept in one
 * temporary directory that the whole class shares. setUp runs once before any test: it builds a
 * key store there and points the preferences at it. The first test creates a store with -c, adds a
 * key with -a, checks the file holds no plaintext, and reads both values back through the manager.
 * The second drives the store methods directly. The third captures standard error to check the two
 * misuse messages and that no file is changed.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIDataStore;
import com.telbevex.csf.common.CSFManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data store job: CSFDataTool -c and -a, values read back with getDataStore(); the two misuse errors. */
class CSFDataToolTest {

  @TempDir
  static File moDir;

  @BeforeAll
  static void setUp() throws Exception {
    File loStore = CSFTestSupport.makeKeyStore(new File(moDir, "csf-keys.jks"), "csf", "CN=CSF, O=Telbevex, C=US");
    // The preference holds a file: URL built from the key store's path.
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loStore.getPath());
  }

  @Test
  void createAddAndReadBack() throws Exception {
    String lsStore = new File(moDir, "data.properties").getPath();
    CSFDataTool.main(new String[] {"-c", "-f", lsStore, "-k", "db", "-d", "secret one"});
    CSFDataTool.main(new String[] {"-a", "-f", lsStore, "-k", "ldap", "-d", "secret two"});
    // Both values contain "secret", so this proves neither is stored as plaintext.
    assertFalse(Files.readString(new File(lsStore).toPath()).contains("secret"));

    CSFIDataStore loDataStore = CSFManager.getInstance().getDataStore();
    loDataStore.init();
    loDataStore.load(lsStore);
    assertEquals("secret one", loDataStore.getData("db"));
    assertEquals("secret two", loDataStore.getData("ldap"));
    // A key that was never written reads back as null.
    assertNull(loDataStore.getData("mail"));
  }

  @Test
  void createdStoreSavedTwiceAndNextStoreStartsEmpty() throws Exception {
    CSFIDataStore loDataStore = CSFManager.getInstance().getDataStore();
    String lsFirst = new File(moDir, "first.properties").getPath();
    loDataStore.init();
    loDataStore.create(lsFirst);
    loDataStore.setData("db", "secret one");
    loDataStore.save();
    loDataStore.setData("ldap", "secret two");
    // The later load expects "ldap", so a second save must write changes made after the first one.
    loDataStore.save();

    // Calling init and then create for a new file must drop the entries held from the first file.
    loDataStore.init();
    loDataStore.create(new File(moDir, "second.properties").getPath());
    assertNull(loDataStore.getData("db"));
    loDataStore.init();
    loDataStore.load(lsFirst);
    assertEquals("secret two", loDataStore.getData("ldap"));
  }

  @Test
  void createOnExistingAndAddOnMissingFail() throws Exception {
    File loExisting = new File(moDir, "existing.properties");
    Files.writeString(loExisting.toPath(), "");
    assertTrue(errorOf("-c", "-f", loExisting.getPath(), "-k", "x", "-d", "y").contains("already exists"));
    // The failed -c must leave the existing empty file at length 0.
    assertEquals(0, loExisting.length());
    String lsMissing = new File(moDir, "missing.properties").getPath();
    assertTrue(errorOf("-a", "-f", lsMissing, "-k", "x", "-d", "y").contains("was not found"));
    // The failed -a must not create the missing file.
    assertFalse(new File(lsMissing).exists());
  }

  private static String errorOf(String... foArgs) {
    PrintStream loErr = System.err;
    ByteArrayOutputStream loOut = new ByteArrayOutputStream();
    // Auto-flush makes each message reach the buffer, and finally restores the real stream even
    // when main throws.
    System.setErr(new PrintStream(loOut, true));
    try {
      CSFDataTool.main(foArgs);
    } finally {
      System.setErr(loErr);
    }
    return loOut.toString();
  }
}
