// Stand-in LDAP server for running the CSF tools by hand (not part of the library): UnboundID's
// InMemoryDirectoryServer (Maven Central com.unboundid:unboundid-ldapsdk) on 127.0.0.1 at LDAP_PORT
// of the preferences (the shipped 001_csf/src/main/resources/csf.properties, or -Dcsf.preferences.file),
// with the base DN LDAP_BASE_DN, seeded from stubs/ldap/csf.ldif. The data lives in memory only.
// Start from the repository root (Ctrl-C stops it):
//   java -cp ~/.m2/repository/com/unboundid/unboundid-ldapsdk/7.0.3/unboundid-ldapsdk-7.0.3.jar stubs/ldap/CSFLDAPServer.java

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

public class CSFLDAPServer {

  public static void main(String[] foArgs) throws Exception {
    Properties loPreferences = new Properties();
    try (InputStream loIn = new FileInputStream(System.getProperty("csf.preferences.file", "001_csf/src/main/resources/csf.properties"))) {
      loPreferences.load(loIn);
    }
    int liPort = Integer.parseInt(loPreferences.getProperty("LDAP_PORT").trim());
    InMemoryDirectoryServerConfig loConfig = new InMemoryDirectoryServerConfig(loPreferences.getProperty("LDAP_BASE_DN").trim());
    // no schema: the standard one wants cACertificate, certificateRevocationList and authorityRevocationList
    // without options in a certificationAuthority entry, and refuses the ";binary" forms the preferences name
    loConfig.setSchema(null);
    loConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), liPort, null));
    InMemoryDirectoryServer loServer = new InMemoryDirectoryServer(loConfig);
    loServer.importFromLDIF(true, "stubs/ldap/csf.ldif");
    loServer.startListening();
    System.out.println("CSF LDAP stand-in listening on ldap://127.0.0.1:" + liPort + "/" + loPreferences.getProperty("LDAP_BASE_DN").trim());
  }
}
