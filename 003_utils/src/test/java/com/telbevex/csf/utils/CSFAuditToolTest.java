/*
 * Writes audit records in three audit-security modes and checks them with CSFAuditTool. setUp
 * makes two key stores and maps realm sign to Sign and enc to Encrypt. It maps realm other to
 * Sign, with both of its devices on the key store realm otherkeys. It also sets csf.audit.file so
 * that the log goes to audit.log in the temporary directory. Each record goes through getAudit
 * with a realm, then init with a signing and an encryption device, then logSecureInfo. report runs
 * the tool on a log file and returns its output lines, one per record in these runs.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIAudit;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Audit job: records logged with audit security None (default realm), Sign (realm "sign") and
 * Encrypt (realm "enc") to the log4j audit file, then checked with CSFAuditTool.
 */
class CSFAuditToolTest {

  @TempDir
  static File moDir;

  @BeforeAll
  static void setUp() throws Exception {
    File loStore = CSFTestSupport.makeKeyStore(new File(moDir, "csf-keys.jks"), "csf", "CN=CSF, O=Telbevex, C=US");
    File loOther = CSFTestSupport.makeKeyStore(new File(moDir, "other-keys.jks"), "csf", "CN=Other, O=Telbevex, C=US");
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", "file:" + loStore.getPath(),
                                  "sign.AUDIT_SECURITY", "Sign", "enc.AUDIT_SECURITY", "Encrypt",
                                  "other.AUDIT_SECURITY", "Sign", "otherkeys.KEY_STORE_URL", "file:" + loOther.getPath(),
                                  "other.SIGNING_DEVICE_KEY_STORE_REALM", "otherkeys",
                                  "other.ENCRYPTION_DEVICE_KEY_STORE_REALM", "otherkeys");
    // Points the audit log into the temporary directory before the test logs its first record.
    System.setProperty("csf.audit.file", new File(moDir, "audit.log").getPath());
  }

  @Test
  void auditLogIsVerifiedDecryptedAndChangedLineIsNotOk() throws Exception {
    CSFISigningDevice loSigningDevice = CSFManager.getInstance().getSigningDevice();
    loSigningDevice.init();
    CSFIEncryptionDevice loEncryptionDevice = CSFManager.getInstance().getEncryptionDevice();
    loEncryptionDevice.init();
    // null is the default realm, whose audit security is None.
    String[] loRealms = {null, "sign", "enc"};
    String[] loMessages = {"plain record", "signed record", "encrypted record"};
    for (int liIndex = 0; liIndex < 3; liIndex++) {
      CSFIAudit loAudit = CSFManager.getInstance().getAudit(this, "AuditTestArea", loRealms[liIndex]);
      // Each audit gets both devices, and its realm's AUDIT_SECURITY decides between signing,
      // encrypting or neither.
      loAudit.init(loSigningDevice, loEncryptionDevice);
      loAudit.logSecureInfo(loMessages[liIndex]);
    }
    Path loLog = new File(moDir, "audit.log").toPath();
    String lsLog = Files.readString(loLog);
    // The markers show that a signed record and an encrypted record were written, and the
    // encrypted record's text does not appear in the file.
    assertTrue(lsLog.contains("::SignEnd::") && lsLog.contains("::EncStart::") && !lsLog.contains("encrypted record"));

    List<String> loReport = report("report.txt");
    assertEquals(3, loReport.size());
    assertTrue(loReport.get(0).startsWith("Audit Report -- OK --> ") && loReport.get(0).endsWith("plain record"));
    assertTrue(loReport.get(1).startsWith("Audit Report -- OK --> ") && loReport.get(1).contains("signed record"));
    // The tool decrypts the third record, and the report line must match exactly.
    assertEquals("Audit Report -- OK --> (2)encrypted record", loReport.get(2));

    // Changing one letter of the signed record must make its check fail, on the second report
    // line.
    Files.writeString(loLog, lsLog.replace("signed record", "signed recorD"));
    assertTrue(report("changed.txt").get(1).startsWith("Audit Report -- Not OK --> "));

    // a record signed with the key store of realm "other" verifies when the tool is given -s other
    CSFISigningDevice loOtherDevice = CSFManager.getInstance().getSigningDevice("other");
    loOtherDevice.init();
    CSFIAudit loAudit = CSFManager.getInstance().getAudit(this, "AuditTestArea", "other");
    loAudit.init(loOtherDevice, loEncryptionDevice);
    loAudit.logSecureInfo("record of realm other");
    List<String> loLines = Files.readAllLines(loLog);
    // Only the last line, the record just logged for realm other, goes into other.log, so its
    // report is the first line.
    Files.writeString(new File(moDir, "other.log").toPath(), loLines.get(loLines.size() - 1) + "\n");
    // -s other makes the tool check the record with realm other's key store.
    String lsLine = report("other.txt", "other.log", "other").get(0);
    assertTrue(lsLine.startsWith("Audit Report -- OK --> ") && lsLine.contains("record of realm other"), lsLine);
  }

  private static List<String> report(String fsName, String... foLogAndRealm) throws Exception {
    File loReport = new File(moDir, fsName);
    // With no extra arguments the tool reads audit.log and runs without -s. A second extra
    // argument adds -s with that realm.
    String lsLog = new File(moDir, foLogAndRealm.length > 0 ? foLogAndRealm[0] : "audit.log").getPath();
    String[] loArgs = foLogAndRealm.length > 1 ? new String[] {"-i", lsLog, "-o", loReport.getPath(), "-s", foLogAndRealm[1]}
                                               : new String[] {"-i", lsLog, "-o", loReport.getPath()};
    CSFAuditTool.main(loArgs);
    return Files.readAllLines(loReport.toPath());
  }
}
