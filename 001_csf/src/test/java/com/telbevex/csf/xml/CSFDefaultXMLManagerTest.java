/*
 * Exercises XML signing, XML encryption and the XML entity resolver that CSFManager hands out, all
 * through their public interfaces. setUp runs once before any test: it builds one key store in the
 * shared temp directory with two aliases, then writes preferences that point the key store URL at
 * it and map the alias for realm "other". The signature test signs DOC and checks that the signed
 * copy verifies while altered or unsigned input does not, then crosses keys between realms. The
 * encryption test round-trips DOC, and the resolver test parses a document with external
 * references.
 */
package com.telbevex.csf.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbevex.csf.CSFTestSupport;
import com.telbevex.csf.common.CSFIXMLEncryption;
import com.telbevex.csf.common.CSFIXMLSignature;
import com.telbevex.csf.common.CSFManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** XML signature, XML encryption and the entity resolver through CSFManager. */
class CSFDefaultXMLManagerTest {

  /**
   * Static so that the static setUp can place the key store in it; all tests share this one
   * directory.
   */
  @TempDir
  static File moDir;

  /**
   * Namespaced root with an attribute. The encryption test checks that its text and the qty
   * element are hidden, and the signature test alters qty.
   */
  static final String DOC = "<order xmlns=\"urn:csf:test\" id=\"7\"><item>secret widget</item><qty>3</qty></order>";

  @BeforeAll
  static void setUp() throws Exception {
    File loKeys = CSFTestSupport.makeKeyStore(new File(moDir, "csf-keys.jks"), "csf", "CN=csf");
    CSFTestSupport.makeKeyStore(loKeys, "other", "CN=other");
    CSFTestSupport.usePreferences(moDir, "csfkeys.KEY_STORE_URL", loKeys.toURI().toString(),
                                  "other.SIGNING_DEVICE_KEY_STORE_ALIAS", "other");
  }

  /**
   * Encodes as UTF-8, the charset every output in this class is decoded with.
   */
  static ByteArrayInputStream in(String fsText) {
    return new ByteArrayInputStream(fsText.getBytes(StandardCharsets.UTF_8));
  }

  static Document parse(String fsText) throws Exception {
    DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
    // Namespace-aware parsing on both sides of the comparison, so the urn:csf:test namespace on
    // the root is kept in each DOM.
    loFactory.setNamespaceAware(true);
    return loFactory.newDocumentBuilder().parse(in(fsText));
  }

  @Test
  void signThenVerifyAndTamper() throws Exception {
    CSFIXMLSignature loSignature = CSFManager.getInstance().getXMLSignature(null);
    loSignature.init(null, null);
    ByteArrayOutputStream loOut = new ByteArrayOutputStream();
    loSignature.sign(in(DOC), loOut);
    String lsSigned = loOut.toString(StandardCharsets.UTF_8);

    assertTrue(lsSigned.contains("SignatureValue"));
    assertTrue(loSignature.verify(in(lsSigned)));
    // Changing qty from 3 to 300 after signing must make verify return false rather than throw.
    assertFalse(loSignature.verify(in(lsSigned.replace("<qty>3</qty>", "<qty>300</qty>"))));
    // A document that carries no signature also gives false.
    assertFalse(loSignature.verify(in(DOC)));

    // signed with another key (its certificate in the key info): the device's certificate decides
    CSFIXMLSignature loOther = CSFManager.getInstance().getXMLSignature("other");
    loOther.init(null, null);
    loOut.reset();
    loOther.sign(in(DOC), loOut);
    // The realm's own verifier accepts what it signed.
    assertTrue(loOther.verify(in(loOut.toString(StandardCharsets.UTF_8))));
    assertFalse(loSignature.verify(in(loOut.toString(StandardCharsets.UTF_8))));
  }

  @Test
  void encryptThenDecrypt() throws Exception {
    CSFIXMLEncryption loEncryption = CSFManager.getInstance().getXMLEncryption(null);
    loEncryption.init(null, null, null, null);
    ByteArrayOutputStream loOut = new ByteArrayOutputStream();
    loEncryption.encrypt(in(DOC), loOut);
    String lsEncrypted = loOut.toString(StandardCharsets.UTF_8);

    assertTrue(lsEncrypted.contains("EncryptedKey"));
    // Neither the element text nor the qty tag may remain in the encrypted output.
    assertFalse(lsEncrypted.contains("secret widget") || lsEncrypted.contains("<qty>"));

    loOut.reset();
    loEncryption.decrypt(in(lsEncrypted), loOut);
    Document loOriginal = parse(DOC);
    Document loDecrypted = parse(loOut.toString(StandardCharsets.UTF_8));
    // isEqualNode compares the whole root subtree, attributes and text included, so decryption
    // must restore the exact content.
    assertTrue(loOriginal.getDocumentElement().isEqualNode(loDecrypted.getDocumentElement()));
  }

  @Test
  void entityResolverNeutralisesExternalEntities() throws Exception {
    File loSecret = new File(moDir, "secret.txt");
    Files.writeString(loSecret.toPath(), "TOPSECRET");
    // The DOCTYPE names a DTD file that does not exist and declares an entity pointing at the
    // secret file. The resolver is handed both system identifiers, and the text between the
    // brackets shows what the entity expanded to.
    String lsDoc = "<!DOCTYPE r SYSTEM \"" + new File(moDir, "no-such.dtd").toURI() + "\" ["
      + "<!ENTITY ext SYSTEM \"" + loSecret.toURI() + "\">]><r>[&ext;]</r>";

    // Nothing else on this builder is changed, so the outcome depends on the resolver alone.
    DocumentBuilder loBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    loBuilder.setEntityResolver(CSFManager.getInstance().getXMLEntityResolver(null));
    // "[]" means the entity expanded to nothing; TOPSECRET would appear between the brackets if
    // the file were read.
    assertEquals("[]", loBuilder.parse(in(lsDoc)).getDocumentElement().getTextContent());
  }
}
