/*
 * Runs the LDAP services against a test server started by CSFTestLDAP, whose port startServer
 * writes into the preferences so that init() with no arguments connects with the preference
 * settings. The first test finds an existing entry, then adds a temporary entry, adds a binary
 * attribute, replaces a value, reads both back and deletes the entry. The second shows a wrong
 * bind password failing inside init, searches with no match giving an enumeration whose
 * nextElement() returns null, and a count limit ending the results without an exception.
 */
package com.telbevex.csf.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbevex.csf.CSFTestLDAP;
import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.global.CSFILDAPConnection;
import java.io.File;
import java.util.Collections;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSFLDAPServicesTest {

  private static final String BASE = "dc=telbevex,dc=com";
  private static final String JDOE = "uid=jdoe,ou=people," + BASE;

  @TempDir
  static File moDir;

  @BeforeAll
  static void startServer() throws Exception {
    // start() returns the port, which goes straight into the preferences as LDAP_PORT before any
    // service reads them.
    CSFTestSupport.usePreferences(moDir, "LDAP_PORT", CSFTestLDAP.start());
  }

  @Test
  void searchReadAddModifyDelete() throws Exception {
    CSFILDAPServices loLDAP = CSFManager.getInstance().getLDAPServices();
    loLDAP.init();
    // nextElement() is called without hasMore(), so the entry must exist for the cast and the
    // checks to succeed.
    SearchResult loResult = (SearchResult) loLDAP.searchSubTree(BASE, "(uid=jdoe)", new String[] {"cn"}).nextElement();
    assertEquals(JDOE, loResult.getNameInNamespace());
    assertEquals("John Doe", loResult.getAttributes().get("cn").get());

    String lsDN = "uid=temp,ou=people," + BASE;
    // true makes the attribute names case-insensitive.
    BasicAttributes loEntry = new BasicAttributes(true);
    loEntry.put(new BasicAttribute("objectClass", "inetOrgPerson"));
    loEntry.put(new BasicAttribute("cn", "Temp"));
    loEntry.put(new BasicAttribute("sn", "Temp"));
    loLDAP.addObject(lsDN, loEntry);
    // The ";binary" option makes the value a byte array, and read returns it as byte[].
    loLDAP.addAttribute(lsDN, new BasicAttribute("userCertificate;binary", new byte[] {1, 2, 3}));
    // updateAttribute replaces the existing sn value, so read sees only "Changed".
    loLDAP.updateAttribute(lsDN, new BasicAttribute("sn", "Changed"));
    Attributes loRead = loLDAP.read(lsDN);
    assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) loRead.get("userCertificate;binary").get());
    assertEquals("Changed", loRead.get("sn").get());
    loLDAP.deleteObject(lsDN);
    assertFalse(loLDAP.exists(lsDN));
    loLDAP.close();
  }

  @Test
  void wrongPasswordRefusedAndEmptySearchesGiveNull() throws Exception {
    CSFManager loManager = CSFManager.getInstance();
    CSFILDAPConnection loConnection = loManager.getLDAPConnection();
    // The connection uses the real port and admin DN from the preferences with only the password
    // wrong, so the failure comes from the bind itself.
    loConnection.setURL("localhost", loManager.getPreferences().getLDAPPort(null));
    loConnection.setUserDN(loManager.getPreferences().getLDAPAdminDN(null));
    loConnection.setPassword("wrong");
    assertThrows(CSFLDAPException.class, () -> loManager.getLDAPServices().init(loConnection));

    CSFILDAPServices loLDAP = loManager.getLDAPServices();
    loLDAP.init();
    // the publishers call nextElement() without hasMore(), also for an entry that does not exist
    assertNull(loLDAP.searchSubTree("uid=nobody,ou=people," + BASE, "(objectclass=*)", null).nextElement());
    assertNull(loLDAP.oneLevelSearch(JDOE, "(objectclass=*)", null).nextElement());
    assertNull(loLDAP.getDNForAttribute(BASE, "uid", "nobody"));
    assertEquals(JDOE, loLDAP.getDNForAttribute(BASE, "uid", "jdoe"));
    // a limit ends the results without an error
    NamingEnumeration loLimited = loLDAP.searchSubTree(BASE, "(objectclass=*)", 2, 5000, new String[0]);
    assertEquals(2, Collections.list(loLimited).size());
  }
}
