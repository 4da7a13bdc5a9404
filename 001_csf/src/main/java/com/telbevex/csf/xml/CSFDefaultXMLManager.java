package com.telbevex.csf.xml;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFIXMLEncryption;
import com.telbevex.csf.common.CSFIXMLManager;
import com.telbevex.csf.common.CSFIXMLSignature;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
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

  /**
   * Get the xml signature of a security realm
   * (a {@link com.telbevex.csf.xml.CSFXMLSignature}).
   *
   * @param  fsSecurityRealm The security realm
   * @return The xml signature, registered with this manager, not initialized
   * @throws CSFException
   */
  public CSFIXMLSignature getXMLSignature(String fsSecurityRealm)
    throws CSFException {
    CSFIXMLSignature loXMLSignature = (CSFIXMLSignature)
      manufacture("com.telbevex.csf.xml.CSFXMLSignature", "xml signature", fsSecurityRealm);
    loXMLSignature.setXMLManager(this);
    return loXMLSignature;
  }

  /**
   * Get the xml encryption of a security realm
   * (a {@link com.telbevex.csf.xml.CSFXMLEncryption}).
   *
   * @param  fsSecurityRealm The security realm
   * @return The xml encryption, registered with this manager, not initialized
   * @throws CSFException
   */
  public CSFIXMLEncryption getXMLEncryption(String fsSecurityRealm)
    throws CSFException {
    CSFIXMLEncryption loXMLEncryption = (CSFIXMLEncryption)
      manufacture("com.telbevex.csf.xml.CSFXMLEncryption", "xml encryption", fsSecurityRealm);
    loXMLEncryption.setXMLManager(this);
    return loXMLEncryption;
  }

  /**
   * Get the entity resolver (a {@link com.telbevex.csf.xml.CSFXMLEntityResolver},
   * the same for every security realm: every external entity resolves to
   * an empty document).
   *
   * @param  fsSecurityRealm The security realm
   * @return The entity resolver
   * @throws CSFException
   */
  public EntityResolver getXMLEntityResolver(String fsSecurityRealm)
    throws CSFException {
    return new CSFXMLEntityResolver();
  }

  // Make an object of the default class with the ctor (String security realm)
  private Object manufacture(String fsClassImplName, String fsObjectType,
                             String fsSecurityRealm)
    throws CSFException {
    try {
      return CSFUtil.manufactureObject(null,
                                       null,
                                       moCSFManager.getProperties(),
                                       fsClassImplName,
                                       fsObjectType,
                                       new Class[]{ String.class },
                                       new Object[]{ fsSecurityRealm });
    } catch (CSFException loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"),
                             loException);
    }
  }
}
