/*
 * Tests splitting a system password across two key servers and joining it back, plus the servers'
 * client-list filtering. Each port is picked by binding an ephemeral socket and closing it. The
 * preferences tie each server id to a port, a key file and, for ids 3 and 4, a client list, and
 * they name the provider class. startKeyServer runs the server's main on a daemon thread and polls
 * its port until a connection succeeds. The test sends the password with CSFSystemCred, waits for
 * both key files, checks them, and has the provider rebuild the password.
 */
package com.telbevex.csf.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFISystemCredentialProvider;
import com.telbevex.csf.common.CSFManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two CSFKeyServers, CSFSystemCred sending the halves, CSFSystemCredentialProvider2 joining them.
 */
class CSFSystemCredTest {

  @TempDir
  File moDir;

  private static int freePort() throws Exception {
    // Port 0 lets the operating system choose a free port, and closing the socket releases it so a
    // server can bind it.
    try (ServerSocket loSocket = new ServerSocket(0)) {
      return loSocket.getLocalPort();
    }
  }

  private static void startKeyServer(String fsId, int fiPort) throws Exception {
    Thread loThread = new Thread(() -> CSFKeyServer.main(new String[] {"-i", fsId}));
    loThread.setDaemon(true);
    loThread.start();
    // Up to 100 tries, 100 ms apart, gives the server about ten seconds to start listening before
    // the test fails.
    for (int liTry = 0; liTry < 100; liTry++) {
      try (Socket loSocket = new Socket("127.0.0.1", fiPort)) {
        new DataOutputStream(loSocket.getOutputStream()).writeInt(0); // a bad operation, ignored
        return;
      } catch (java.net.ConnectException loException) {
        Thread.sleep(100);
      }
    }
    fail("key server " + fsId + " did not start");
  }

  @Test
  void passwordSplitAcrossTwoKeyServers() throws Exception {
    int liPort1 = freePort();
    int liPort2 = freePort();
    int liPort3 = freePort();
    int liPort4 = freePort();
    File loKey1 = new File(moDir, "key1.txt");
    File loKey2 = new File(moDir, "key2.txt");
    CSFTestSupport.usePreferences(moDir,
        "SYSTEM_CRED_PORT_1", "" + liPort1, "SYSTEM_CRED_URL_1", loKey1.getPath(),
        "SYSTEM_CRED_PORT_2", "" + liPort2, "SYSTEM_CRED_URL_2", loKey2.getPath(),
        "SYSTEM_CRED_PORT_3", "" + liPort3, "SYSTEM_CRED_URL_3", new File(moDir, "key3.txt").getPath(),
        "SYSTEM_CRED_CLIENT_LIST_3", "127.0.0.2",
        "SYSTEM_CRED_PORT_4", "" + liPort4, "SYSTEM_CRED_URL_4", new File(moDir, "key4.txt").getPath(),
        "SYSTEM_CRED_CLIENT_LIST_4", "no-such-host.invalid;127.0.0.1",
        "SYSTEM_CREDENTIAL_PROVIDER_CLASS_IMPL", "com.telbevex.csf.base.CSFSystemCredentialProvider2");
    // Only servers 1 and 2 run at this point; servers 3 and 4 start later, for the client-list
    // checks.
    startKeyServer("1", liPort1);
    startKeyServer("2", liPort2);

    CSFSystemCred.main(new String[] {"-p", "S3cret-Pa55"});
    // Waits up to about five seconds, 50 tries of 100 ms, until both servers have written their
    // key files.
    for (int liTry = 0; liTry < 50 && !(loKey1.exists() && loKey2.exists()); liTry++) {
      Thread.sleep(100);
    }
    String lsHalf1 = Files.readString(loKey1.toPath());
    String lsHalf2 = Files.readString(loKey2.toPath());
    assertFalse(lsHalf1.contains("S3cret") || lsHalf2.contains("S3cret"));
    // Each half must differ from the other and not contain the password.
    assertNotEquals(lsHalf1, lsHalf2);

    // The provider class comes from SYSTEM_CREDENTIAL_PROVIDER_CLASS_IMPL set above.
    CSFISystemCredentialProvider loProvider = CSFManager.getInstance().getSystemCredentialProvider(null);
    loProvider.init();
    assertEquals("S3cret-Pa55", new String(loProvider.getSystemCredential()));

    // a client that is not in the server's client list gets no answer
    Thread loThread = new Thread(() -> CSFKeyServer.main(new String[] {"-i", "3"}));
    loThread.setDaemon(true);
    loThread.start();
    // A fixed one-second pause stands in for polling before connecting to server 3.
    Thread.sleep(1000);
    try (Socket loSocket = new Socket("127.0.0.1", liPort3)) {
      new DataOutputStream(loSocket.getOutputStream()).writeInt(100);
      assertEquals(-1, loSocket.getInputStream().read());
    }

    // a client list name that does not resolve neither stops the server nor refuses the next name
    startKeyServer("4", liPort4);
    try (Socket loSocket = new Socket("127.0.0.1", liPort4)) {
      // With the five-second timeout, a missing reply fails with an exception rather than hanging
      // the test.
      loSocket.setSoTimeout(5000);
      new DataOutputStream(loSocket.getOutputStream()).writeInt(100);
      assertEquals(0, new DataInputStream(loSocket.getInputStream()).readInt());
    }
  }
}
