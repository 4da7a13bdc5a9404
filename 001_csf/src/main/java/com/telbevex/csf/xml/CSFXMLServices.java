package com.telbevex.csf.xml;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIXMLManager;
import com.telbevex.csf.common.CSFIXMLServices;
import com.telbevex.csf.common.CSFServices;
import com.telbevex.csf.global.CSFConstants;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Base xml services implementation.  This class implements
 * {@link com.telbevex.csf.common.CSFIXMLServices}.  It keeps the reference
 * back to the parent xml manager, and reads and writes the documents of
 * the xml signature and the xml encryption.
 * <p>
 * @see com.telbevex.csf.common.CSFServices
 * @see com.telbevex.csf.common.CSFIXMLServices
 */
public abstract class CSFXMLServices extends CSFServices
  implements CSFIXMLServices, CSFConstants {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  
  
  private CSFIXMLManager moXMLManager    = null;
  
/*
 *******************************************************************************
 * Public methods
 *******************************************************************************
 */

  /**
   * Retrieve a reference to the xml manager instance that registered this object.
   * <p>
   * @return  A {@link com.telbevex.csf.common.CSFIXMLManager} instance
   * @see com.telbevex.csf.common.CSFIXMLServices
   */
  public CSFIXMLManager getXMLManager(){
    
    return moXMLManager;
    
  } // end getXMLManager

  
  
  /**
   * Register this object with an xml manager instance.
   * <p>
   * @param foXMLManager    A {@link com.telbevex.csf.common.CSFIXMLManager} instance
   * @return                none
   * @see com.telbevex.csf.common.CSFIXMLServices
   */
  public void setXMLManager(CSFIXMLManager foXMLManager){
    
    moXMLManager = foXMLManager;
    
  } // end setXMLManager

/*
 *******************************************************************************
 * Protected methods
 *******************************************************************************
 */

  /**
   * Read a document (namespace aware, secure processing) from the input.
   * External entities go to the realm's entity resolver
   * (see {@link com.telbevex.csf.xml.CSFXMLEntityResolver}).
   * <p>
   * @param foInput         The document
   * @return                The DOM document
   * @exception Exception
   */
  protected Document parse(InputStream foInput)
    throws Exception {
    
    DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
    loFactory.setNamespaceAware(true);
    loFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    
    DocumentBuilder loBuilder = loFactory.newDocumentBuilder();
    loBuilder.setEntityResolver(moXMLManager.getXMLEntityResolver(getSecurityRealm()));
    
    return loBuilder.parse(foInput);
    
  } // end parse

  
  
  /**
   * Write a document as it is (no indentation) to the output.
   * <p>
   * @param foDocument      The DOM document
   * @param foOutput        The output
   * @return                none
   * @exception Exception
   */
  protected void write(Document foDocument, OutputStream foOutput)
    throws Exception {
    
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(foDocument),
                                                                new StreamResult(foOutput));
    foOutput.flush();
    
  } // end write

  
} // end class CSFXMLServices
