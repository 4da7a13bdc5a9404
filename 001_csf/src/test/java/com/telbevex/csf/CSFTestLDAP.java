package com.telbevex.csf;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;

/**
 * Test helper: the LDAP stand-in (UnboundID's in-memory server, no schema, as stubs/ldap/CSFLDAPServer.java)
 * in-process on a free loopback port, seeded from stubs/ldap/csf.ldif. It runs until the test JVM ends.
 */
public final class CSFTestLDAP {

  private CSFTestLDAP() {
  }

  /**
   * Starts the server and returns its port, for usePreferences(dir, "LDAP_PORT", port, ...).
   */
  public static String start() throws Exception {
    InMemoryDirectoryServerConfig loConfig = new InMemoryDirectoryServerConfig("dc=telbevex,dc=com");
    loConfig.setSchema(null);
    loConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    InMemoryDirectoryServer loServer = new InMemoryDirectoryServer(loConfig);
    // surefire runs the tests of a module in its directory; stubs/ is beside the modules
    loServer.importFromLDIF(true, "../stubs/ldap/csf.ldif");
    loServer.startListening();
    return String.valueOf(loServer.getListenPort());
  }
}
