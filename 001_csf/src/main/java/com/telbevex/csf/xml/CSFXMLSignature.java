package com.telbevex.csf.xml;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFIXMLSignature;
import com.telbevex.csf.common.CSFUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * XML signature of a security realm, made with the JDK's
 * <code>javax.xml.crypto.dsig</code>.  {@link #sign} writes the document with an
 * enveloped signature over the whole document (reference URI "", transforms
 * enveloped-signature and exclusive canonicalization, digest SHA-256, the
 * certificate in the key info) made with the signing device's key;
 * {@link #verify} checks the signature with the signing device's certificate.
 * Any DOM document can be signed this way.
 * <p>
 * @see com.telbevex.csf.common.CSFIXMLSignature
 * @see com.telbevex.csf.common.CSFISigningDevice
 */
public class CSFXMLSignature extends CSFXMLServices implements CSFIXMLSignature {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  
  
  private String msAlgorithm                          = null;
  private String msProvider                           = null;
  private CSFISigningDevice moSigningDevice           = null;
  private XMLSignatureFactory moSignatureFactory      = null;
  private SignatureMethod moSignatureMethod           = null;
  
/*
 *******************************************************************************
 * Constructor
 *******************************************************************************
 */

  /**
   * Construct the xml signature of a security realm.
   * <p>
   * @param fsSecurityRealm   A <code>java.lang.String</code>, the security realm
   */
  public CSFXMLSignature(String fsSecurityRealm) {
    
    setSecurityRealm(fsSecurityRealm);
    setState(1);
    
  } // end CSFXMLSignature

/*
 *******************************************************************************
 * Public methods
 *******************************************************************************
 */

  /**
   * The underlying engine, the <code>javax.xml.crypto.dsig.XMLSignatureFactory</code>.
   * <p>
   * @return  The XMLSignatureFactory (null before init)
   */
  public Object getEngine() {
    
    return moSignatureFactory;
    
  } // end getEngine

  
  
  /**
   * Initialize with the algorithm and provider given before (by default the
   * signature method RSA-SHA256 and the JDK's "DOM" XMLSignatureFactory) and
   * the signing device given before (by default the realm's signing device
   * of the CSF manager, which is initialized here).
   * <p>
   * @return                none
   * @exception CSFException
   */
  public void init()
    throws CSFException {
    
    if (msAlgorithm == null) {
      msAlgorithm = SignatureMethod.RSA_SHA256;
    }
    
    try {
      if (moSigningDevice == null) {
        moSigningDevice = getXMLManager().getCSFManager().getSigningDevice(getSecurityRealm());
        moSigningDevice.init();
      }
      if (msProvider == null) {
        moSignatureFactory = XMLSignatureFactory.getInstance("DOM");
      } else {
        moSignatureFactory = XMLSignatureFactory.getInstance("DOM", msProvider);
      }
      moSignatureMethod = moSignatureFactory.newSignatureMethod(msAlgorithm, null);
    } catch (NoSuchProviderException loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_DSIG_BAD_PROVIDER", msProvider));
    } catch (NoSuchAlgorithmException loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_DSIG_BAD_ALGORITHM", msAlgorithm));
    } catch (Exception loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_DSIG_ENGINE_INIT_FAILED"), loException);
    }
    
    setState(2);
    
  } // end init

  
  
  /**
   * Initialize with a signature method and an XMLSignatureFactory provider.
   * <p>
   * @param fsAlgorithm     The signature method URI (e.g.
   *                        <code>SignatureMethod.RSA_SHA256</code>); null for RSA-SHA256
   * @param fsProvider      The name of the provider of the "DOM" XMLSignatureFactory;
   *                        null for the JDK's
   * @return                none
   * @exception CSFException
   */
  public void init(String fsAlgorithm, String fsProvider)
    throws CSFException {
    
    msAlgorithm = fsAlgorithm;
    msProvider  = fsProvider;
    init();
    
  } // end init

  
  
  /**
   * Initialize with a signature method, an XMLSignatureFactory provider and
   * an initialized signing device.
   * <p>
   * @param fsAlgorithm     The signature method URI; null for RSA-SHA256
   * @param fsProvider      The XMLSignatureFactory provider name; null for the JDK's
   * @param foSigningDevice The signing device; null for the realm's
   * @return                none
   * @exception CSFException
   */
  public void init(String fsAlgorithm, String fsProvider,
                   CSFISigningDevice foSigningDevice)
    throws CSFException {
    
    moSigningDevice = foSigningDevice;
    init(fsAlgorithm, fsProvider);
    
  } // end init

  
  
  /**
   * Set the (initialized) signing device whose keys sign and verify.
   * <p>
   * @param foSigningDevice The signing device
   * @return                none
   */
  public void setSigningDevice(CSFISigningDevice foSigningDevice) {
    
    moSigningDevice = foSigningDevice;
    
  } // end setSigningDevice

  
  
  /**
   * Read the document from the input and write it, with an enveloped
   * signature as last child of its document element, to the output.
   * <p>
   * @param foInput         The document
   * @param foOutput        The signed document
   * @return                none
   * @exception CSFException
   */
  public void sign(InputStream foInput, OutputStream foOutput)
    throws CSFException {
    
    assertState(2, "xml signature");
    
    try {
      Document loDocument = parse(foInput);
      
      List<Transform> loTransforms = new ArrayList<Transform>();
      loTransforms.add(moSignatureFactory.newTransform(Transform.ENVELOPED,
                                                       (TransformParameterSpec) null));
      loTransforms.add(moSignatureFactory.newTransform(CanonicalizationMethod.EXCLUSIVE,
                                                       (TransformParameterSpec) null));
      Reference loReference = moSignatureFactory.newReference("",
        moSignatureFactory.newDigestMethod(DigestMethod.SHA256, null),
        loTransforms, null, null);
      SignedInfo loSignedInfo = moSignatureFactory.newSignedInfo(
        moSignatureFactory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
                                                     (C14NMethodParameterSpec) null),
        moSignatureMethod,
        Collections.singletonList(loReference));
      
      KeyInfoFactory loKeyInfoFactory = moSignatureFactory.getKeyInfoFactory();
      KeyInfo loKeyInfo = loKeyInfoFactory.newKeyInfo(Collections.singletonList(
        loKeyInfoFactory.newX509Data(Collections.singletonList(
          moSigningDevice.getVerificationCertificate()))));
      
      DOMSignContext loSignContext = new DOMSignContext(
        (PrivateKey) moSigningDevice.getSigningKey(), loDocument.getDocumentElement());
      moSignatureFactory.newXMLSignature(loSignedInfo, loKeyInfo).sign(loSignContext);
      
      write(loDocument, foOutput);
    } catch (Exception loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_XML_CANNOT_SIGN"), loException);
    }
    
  } // end sign

  
  
  /**
   * Check the (first) signature of the document read from the input with
   * the signing device's certificate.
   * <p>
   * @param foInput         The signed document
   * @return                true if the signature and its references are valid,
   *                        false if not or if the document has no signature
   * @exception CSFException
   */
  public boolean verify(InputStream foInput)
    throws CSFException {
    
    assertState(2, "xml signature");
    
    try {
      Document loDocument = parse(foInput);
      
      NodeList loSignatures = loDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
      if (loSignatures.getLength() == 0) {
        return false;
      }
      
      DOMValidateContext loValidateContext = new DOMValidateContext(
        moSigningDevice.getVerificationCertificate().getPublicKey(), loSignatures.item(0));
      
      return moSignatureFactory.unmarshalXMLSignature(loValidateContext).validate(loValidateContext);
    } catch (Exception loException) {
      throw new CSFException(CSFUtil.formatMessage("ERR_DSIG_VERIFY_FAILED"), loException);
    }
    
  } // end verify

  
} // end class CSFXMLSignature
