package com.telbevex.csf.xml;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFIXMLEncryption;
import com.telbevex.csf.common.CSFUtil;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML encryption of a security realm, made with Apache Santuario's
 * {@link org.apache.xml.security.encryption.XMLCipher}.  {@link #encrypt}
 * replaces the content of the document element with an
 * <code>EncryptedData</code> under a fresh content key; that key goes, wrapped
 * with the encryption device's (public) encryption key, as an
 * <code>EncryptedKey</code> into the key info.  {@link #decrypt} unwraps it
 * with the device's (private) decryption key and puts the content back.
 * <p>
 * @see com.telbevex.csf.common.CSFIXMLEncryption
 * @see com.telbevex.csf.common.CSFIEncryptionDevice
 */
public class CSFXMLEncryption extends CSFXMLServices implements CSFIXMLEncryption {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  
  
  private String msAlias                              = null;
  private String msPassword                           = null;
  private String msAlgorithm                          = null;
  private String msSignatureVersion                   = null;
  private CSFIEncryptionDevice moEncryptionDevice     = null;
  private XMLCipher moXMLCipher                       = null;
  
/*
 *******************************************************************************
 * Constructor
 *******************************************************************************
 */

  /**
   * Construct the xml encryption of a security realm.
   * <p>
   * @param fsSecurityRealm   A <code>java.lang.String</code>, the security realm
   */
  public CSFXMLEncryption(String fsSecurityRealm) {
    
    setSecurityRealm(fsSecurityRealm);
    setState(1);
    
  } // end CSFXMLEncryption

/*
 *******************************************************************************
 * Public methods
 *******************************************************************************
 */

  /**
   * The underlying engine, the content <code>XMLCipher</code>.
   * <p>
   * @return  The XMLCipher (null before init)
   */
  public Object getEngine() {
    
    return moXMLCipher;
    
  } // end getEngine

  
  
  /**
   * Initialize with the values given before: by default the device's own
   * key alias and password, content algorithm AES-128-GCM, key transport
   * RSA-OAEP, and the realm's encryption device of the CSF manager (which is
   * initialized here).
   * <p>
   * @return                none
   * @exception CSFException
   */
  public void init()
    throws CSFException {
    
    Init.init();
    
    if (msAlgorithm == null) {
      msAlgorithm = XMLCipher.AES_128_GCM;
    }
    if (msSignatureVersion == null) {
      msSignatureVersion = XMLCipher.RSA_OAEP;
    }
    
    try {
      moXMLCipher = XMLCipher.getInstance(msAlgorithm);
      XMLCipher.getInstance(msSignatureVersion);
    } catch (XMLEncryptionException loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_CIPHER_BAD_ALGORITHM",
                                                   msAlgorithm + ", " + msSignatureVersion),
                             loException);
    }
    
    if (moEncryptionDevice == null) {
      try {
        moEncryptionDevice = getXMLManager().getCSFManager().getEncryptionDevice(getSecurityRealm());
        moEncryptionDevice.init();
      } catch (CSFException loException) {
        throw new CSFException(CSFUtil.formatMessage("ERR_CIPHER_ENGINE_SETUP_ERROR"), loException);
      }
    }
    
    setState(2);
    
  } // end init

  
  
  /**
   * Initialize with the key alias and algorithms.
   * <p>
   * @param fsAlias             The alias of the key pair in the encryption device's key
   *                            store; null for the device's own alias
   * @param fsPassword          The password of that key (it opens the private key on
   *                            decrypt); null for the device's own
   * @param fsAlgorithm         The XML Encryption URI of the content algorithm (e.g.
   *                            <code>XMLCipher.AES_128_GCM</code>); null for AES-128-GCM
   * @param fsSignatureVersion  The XML Encryption URI of the RSA key transport version
   *                            that wraps the content key (<code>XMLCipher.RSA_OAEP</code>
   *                            or <code>XMLCipher.RSA_v1dot5</code>); null for RSA-OAEP
   * @return                    none
   * @exception CSFException
   */
  public void init(String fsAlias, String fsPassword, String fsAlgorithm,
                   String fsSignatureVersion)
    throws CSFException {
    
    msAlias            = fsAlias;
    msPassword         = fsPassword;
    msAlgorithm        = fsAlgorithm;
    msSignatureVersion = fsSignatureVersion;
    init();
    
  } // end init

  
  
  /**
   * Initialize with the key alias, algorithms and an initialized encryption device.
   * <p>
   * @param fsAlias             The key alias; null for the device's own
   * @param fsPassword          The key password; null for the device's own
   * @param fsAlgorithm         The content algorithm URI; null for AES-128-GCM
   * @param fsSignatureVersion  The RSA key transport URI; null for RSA-OAEP
   * @param foEncryptionDevice  The encryption device; null for the realm's
   * @return                    none
   * @exception CSFException
   */
  public void init(String fsAlias, String fsPassword, String fsAlgorithm,
                   String fsSignatureVersion, CSFIEncryptionDevice foEncryptionDevice)
    throws CSFException {
    
    moEncryptionDevice = foEncryptionDevice;
    init(fsAlias, fsPassword, fsAlgorithm, fsSignatureVersion);
    
  } // end init

  
  
  /**
   * Read the document from the input and write it, with the content of its
   * document element encrypted, to the output.
   * <p>
   * @param foInput         The document
   * @param foOutput        The encrypted document
   * @return                none
   * @exception CSFException
   */
  public void encrypt(InputStream foInput, OutputStream foOutput)
    throws CSFException {
    
    assertState(2, "xml encryption");
    
    try {
      Document loDocument = parse(foInput);
      
      KeyGenerator loKeyGenerator = KeyGenerator.getInstance(
        JCEMapper.getJCEKeyAlgorithmFromURI(msAlgorithm));
      loKeyGenerator.init(JCEMapper.getKeyLengthFromURI(msAlgorithm));
      SecretKey loContentKey = loKeyGenerator.generateKey();
      
      XMLCipher loKeyCipher = XMLCipher.getInstance(msSignatureVersion);
      loKeyCipher.init(XMLCipher.WRAP_MODE, moEncryptionDevice.getEncryptionKey(msAlias, msPassword));
      EncryptedKey loEncryptedKey = loKeyCipher.encryptKey(loDocument, loContentKey);
      
      moXMLCipher.init(XMLCipher.ENCRYPT_MODE, loContentKey);
      KeyInfo loKeyInfo = new KeyInfo(loDocument);
      loKeyInfo.add(loEncryptedKey);
      moXMLCipher.getEncryptedData().setKeyInfo(loKeyInfo);
      moXMLCipher.doFinal(loDocument, loDocument.getDocumentElement(), true);
      
      write(loDocument, foOutput);
    } catch (Exception loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_XML_CANNOT_ENCRYPT"), loException);
    }
    
  } // end encrypt

  
  
  /**
   * Read an encrypted document from the input and write it, with its (first)
   * <code>EncryptedData</code> decrypted, to the output.
   * <p>
   * @param foInput         The encrypted document
   * @param foOutput        The document
   * @return                none
   * @exception CSFException
   */
  public void decrypt(InputStream foInput, OutputStream foOutput)
    throws CSFException {
    
    assertState(2, "xml encryption");
    
    try {
      Document loDocument = parse(foInput);
      
      Element loEncryptedData = (Element) loDocument.getElementsByTagNameNS(
        EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDDATA).item(0);
      if (loEncryptedData == null) {
        throw new CSFException(CSFUtil.formatMessage("ERR_XML_CANNOT_DECRYPT"));
      }
      
      moXMLCipher.init(XMLCipher.DECRYPT_MODE, null);
      moXMLCipher.setKEK(moEncryptionDevice.getDecryptionKey(msAlias, msPassword));
      moXMLCipher.doFinal(loDocument, loEncryptedData);
      
      write(loDocument, foOutput);
    } catch (Exception loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_XML_CANNOT_DECRYPT"), loException);
    }
    
  } // end decrypt

  
} // end class CSFXMLEncryption
