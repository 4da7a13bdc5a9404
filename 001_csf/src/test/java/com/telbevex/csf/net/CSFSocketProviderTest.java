/*
 * Runs TLS through CSFManager's socket provider against peers built on plain JSSE, all on
 * 127.0.0.1. setUp makes three key stores that share the alias csfssl and finds a free port by
 * binding a server socket and closing it. It then writes preferences that tie the default realm to
 * csf-ssl.jks on that port with client authentication, and the realm tofu to tofu.jks with
 * auto-added trust. Each test starts serve on a daemon thread and then talks to it through
 * exchange or an HTTPS connection; jsse builds the opposite peer from a key store and a trust
 * store read by load. The class timeout bounds any handshake or read that does not finish.
 */
package com.telbevex.csf.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFISocketProvider;
import com.telbevex.csf.common.CSFManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Secure sockets through CSFManager.getSocketProvider() and the JCA provider "CSF", all on
 * 127.0.0.1. The realm "default" uses csf-ssl.jks (CN=localhost) with client authentication and
 * no auto-add; the realm "tofu" uses tofu.jks with auto-add. The test's own peers are plain
 * JSSE contexts (see jsse), e.g. on stranger.jks.
 */
@Timeout(60)
class CSFSocketProviderTest {

  /**
   * Holds the three key stores; load reads them from here.
   */
  private static File moDir;
  private static int miPort;

  @BeforeAll
  static void setUp() throws Exception {
    moDir = Files.createTempDirectory("csfssl").toFile();
    CSFTestSupport.makeKeyStore(new File(moDir, "csf-ssl.jks"), "csfssl", "CN=localhost");
    CSFTestSupport.makeKeyStore(new File(moDir, "tofu.jks"), "csfssl", "CN=tofu");
    CSFTestSupport.makeKeyStore(new File(moDir, "stranger.jks"), "csfssl", "CN=stranger");
    // Port 0 lets the system pick a free port. The socket is closed at once so that the provider's
    // server socket can bind that port later.
    try (ServerSocket loFree = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      miPort = loFree.getLocalPort();
    }
    // Keys without a prefix set the default realm. The prefix tofu. overrides them for that realm,
    // and tofu.SSL_KEY_STORE_REALM points tofu at the key store realm csftofu, whose URL is
    // tofu.jks.
    CSFTestSupport.usePreferences(moDir, "csfssl.KEY_STORE_URL", new File(moDir, "csf-ssl.jks").toURI().toString(),
        "SSL_HOSTNAME", "127.0.0.1", "SSL_PORT", String.valueOf(miPort), "SSL_NEED_CLIENT_AUTH", "true",
        "tofu.SSL_KEY_STORE_REALM", "csftofu", "csftofu.KEY_STORE_URL", new File(moDir, "tofu.jks").toURI().toString(),
        "tofu.SSL_AUTO_ADD_TRUST_RELATIONSHIPS", "true");
    CSFManager.getInstance(); // loads the preferences, registers the provider CSF
  }

  @Test
  void serverAndClientExchangeALineAndAnUntrustedClientIsRefused() throws Exception {
    CSFISocketProvider loProvider = CSFManager.getInstance().getSocketProvider();
    // init prepares the default realm before the no-argument getServerSocket and getClientSocket,
    // which take the host and port from the preferences.
    loProvider.init();
    try (ServerSocket loServer = loProvider.getServerSocket()) {
      // Echo mode: the server writes back the first line it reads.
      serve(loServer, null);
      try (Socket loClient = loProvider.getClientSocket()) {
        assertEquals("hello", exchange(loClient, "hello"));
        ByteArrayOutputStream loDump = new ByteArrayOutputStream();
        loProvider.dumpSocketInfo(loClient, new PrintStream(loDump, true, "UTF-8"));
        // dumpSocketInfo prints the peer's certificate chain, and the server presents CN=localhost
        // from csf-ssl.jks. The dump itself is the failure message.
        assertTrue(loDump.toString("UTF-8").contains("Remote Certificates: [0]CN=localhost"), loDump.toString("UTF-8"));
      }
      // trusts the server, but the server does not trust it
      try (Socket loStranger = jsse("stranger.jks", "csf-ssl.jks").getSocketFactory().createSocket("127.0.0.1", miPort)) {
        // The server requires client authentication and does not trust stranger.jks, so the first
        // write or read fails with an IOException.
        assertThrows(IOException.class, () -> exchange(loStranger, "hello"));
      }
    }
  }

  @Test
  void httpsURLConnectionReadsTheAnswerAndAWrongHostNameIsRefused() throws Exception {
    CSFISocketProvider loProvider = CSFManager.getInstance().getSocketProvider();
    // This server is plain JSSE on csf-ssl.jks, so only the client side goes through the provider.
    try (ServerSocket loServer = jsse("csf-ssl.jks", "csf-ssl.jks").getServerSocketFactory()
        .createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      // HTTP mode: the server reads the request head up to the blank line and then sends this
      // fixed response with a 5-byte body.
      serve(loServer, "HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello");
      String lsURL = "https://localhost:" + loServer.getLocalPort() + "/";
      try (InputStream loIn = loProvider.getURLConnection(lsURL).getInputStream()) {
        assertEquals("hello", new String(loIn.readAllBytes(), StandardCharsets.UTF_8));
      }
      // the certificate names localhost only, so the hostname verifier is asked and refuses
      IOException loRefusal = assertThrows(IOException.class,
          () -> loProvider.getURLConnection(lsURL.replace("localhost", "127.0.0.1")).getInputStream());
      // The message must name the hostname check, so the refusal cannot be some other I/O failure.
      assertTrue(loRefusal.getMessage().contains("hostname"), loRefusal.getMessage());
    }
  }

  @Test
  void anUnknownServerIsAddedWithAutoAddOnAndRefusedWithItOff() throws Exception {
    // This server presents CN=stranger, which neither realm's key store was made with.
    try (ServerSocket loServer = jsse("stranger.jks", "stranger.jks").getServerSocketFactory()
        .createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      serve(loServer, null);
      try (Socket loOff = CSFManager.getInstance().getSocketProvider().getClientSocket("127.0.0.1", loServer.getLocalPort())) {
        // In the default realm, without auto-add, the explicit handshake fails before any data is
        // sent.
        assertThrows(SSLHandshakeException.class, ((SSLSocket) loOff)::startHandshake);
      }
      // The realm tofu accepts the unknown certificate, and the exchange completes.
      try (Socket loOn = CSFManager.getInstance().getSocketProvider("tofu").getClientSocket("127.0.0.1", loServer.getLocalPort())) {
        assertEquals("hi", exchange(loOn, "hi"));
      }
      // Auto-add wrote the accepted certificate into tofu.jks on disk, so the stranger's
      // certificate must now be found there under some alias.
      KeyStore loSaved = load("tofu.jks");
      assertNotNull(loSaved.getCertificateAlias(load("stranger.jks").getCertificate("csfssl")));
    }
  }

  /** Answers each connection: with the line read (fsAnswer null), or after the request head with fsAnswer. */
  private static void serve(ServerSocket foServer, String fsAnswer) {
    Thread loThread = new Thread(() -> {
      // The loop runs until the test's try-with-resources closes the server socket; accept then
      // throws, and the loop condition ends the thread.
      while (!foServer.isClosed()) {
        try (Socket loSocket = foServer.accept()) {
          // The read timeout keeps a peer that never sends a line from blocking the thread.
          loSocket.setSoTimeout(10000);
          BufferedReader loIn = new BufferedReader(new InputStreamReader(loSocket.getInputStream(), StandardCharsets.UTF_8));
          String lsLine = loIn.readLine();
          // In HTTP mode this reads lines up to the blank one that ends the request head. A null
          // line ends the loop at the end of the stream.
          while (fsAnswer != null && lsLine != null && !lsLine.isEmpty()) {
            lsLine = loIn.readLine();
          }
          OutputStream loOut = loSocket.getOutputStream();
          // Echo mode appends a newline, so the client's readLine gets the line back whole.
          loOut.write(((fsAnswer == null) ? lsLine + "\n" : fsAnswer).getBytes(StandardCharsets.UTF_8));
          loOut.flush();
        } catch (IOException loException) {
          // a refused peer, or the server socket closed
        }
      }
    });
    // A daemon thread still waiting in accept does not keep the JVM alive after the tests.
    loThread.setDaemon(true);
    loThread.start();
  }

  private static String exchange(Socket foSocket, String fsLine) throws IOException {
    // The timeout turns a peer that never answers into an IOException instead of a hang. On a TLS
    // socket, the first write starts the handshake.
    foSocket.setSoTimeout(10000);
    foSocket.getOutputStream().write((fsLine + "\n").getBytes(StandardCharsets.UTF_8));
    foSocket.getOutputStream().flush();
    // Returns the first answer line, or null if the peer closes first.
    return new BufferedReader(new InputStreamReader(foSocket.getInputStream(), StandardCharsets.UTF_8)).readLine();
  }

  /** A peer of the test's own; its key manager sends its certificate whatever issuers the server names. */
  private static SSLContext jsse(String fsKeyStore, String fsTrustStore) throws Exception {
    // CSF's key manager factory takes the key store and alias through this parameters object.
    // Alias and key password are the same for all three stores.
    CSFKeyManagerFactoryParameters loParameters = new CSFKeyManagerFactoryParameters();
    loParameters.setKeyStore(load(fsKeyStore));
    loParameters.setKeyStoreAlias("csfssl");
    loParameters.setKeyStoreAliasPassword(CSFTestSupport.PASSWORD.toCharArray());
    KeyManagerFactory loKeys = KeyManagerFactory.getInstance("CSF");
    loKeys.init(loParameters);
    // The PKIX factory trusts every certificate in the given key store.
    TrustManagerFactory loTrust = TrustManagerFactory.getInstance("PKIX");
    loTrust.init(load(fsTrustStore));
    SSLContext loContext = SSLContext.getInstance("TLS");
    // null lets JSSE choose its default SecureRandom.
    loContext.init(loKeys.getKeyManagers(), loTrust.getTrustManagers(), null);
    return loContext;
  }

  private static KeyStore load(String fsName) throws Exception {
    // All stores here are JKS and are opened with the shared test password.
    KeyStore loStore = KeyStore.getInstance("JKS");
    try (InputStream loIn = new FileInputStream(new File(moDir, fsName))) {
      loStore.load(loIn, CSFTestSupport.PASSWORD.toCharArray());
    }
    return loStore;
  }
}
