package com.telbevex.csf.xml;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIXMLEncryption;
import com.telbevex.csf.common.CSFIXMLManager;
import com.telbevex.csf.common.CSFIXMLSignature;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.global.CSFConstants;

import org.xml.sax.EntityResolver;

/**
 * The default XML manager: it hands out the XML signature, the XML
 * encryption and the entity resolver of a security realm.
 * <p>
 * @see com.telbevex.csf.common.CSFManager
 * @see com.telbevex.csf.common.CSFIXMLManager
 */
public class CSFDefaultXMLManager implements CSFIXMLManager, CSFConstants {

  private CSFManager moCSFManager                   = null;
  private CSFIPreferences moPreferences             = null;

  public CSFManager getCSFManager() {
    return moCSFManager;
  }

  public void setCSFManager(CSFManager foCSFManager)
    throws CSFException {
    moCSFManager = foCSFManager;
  }

  public CSFIPreferences getPreferences() {
    return moPreferences;
  }

  public void setPreferences(CSFIPreferences foCSFPreferences) {
    moPreferences = foCSFPreferences;
  }

  // SKELETON (issue 6)
  public CSFIXMLSignature getXMLSignature(String fsSecurityRealm)
    throws CSFException {
    throw new CSFException("TODO");
  }

  public CSFIXMLEncryption getXMLEncryption(String fsSecurityRealm)
    throws CSFException {
    throw new CSFException("TODO");
  }

  public EntityResolver getXMLEntityResolver(String fsSecurityRealm)
    throws CSFException {
    throw new CSFException("TODO");
  }
}
