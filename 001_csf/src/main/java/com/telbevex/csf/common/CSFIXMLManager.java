package com.telbevex.csf.common;

import org.xml.sax.EntityResolver;

/**
 * This interface defines the contract for any xml manager
 * implementation. Note that any implementing manager class has to
 * provide a public constructor with no arguments.
 *
 */
public interface CSFIXMLManager {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  /**
   * Get a reference to the CSFManager.
   *
   * @return
   */
  public abstract CSFManager getCSFManager();

  /**
   * Set the CSFManager.
   *
   * @param  foCSFManager
   * @throws CSFException
   */
  public abstract void setCSFManager(CSFManager foCSFManager)
    throws CSFException;

  /**
   * Get the CSFIPreferences instance.
   *
   * @return
   */
  public abstract CSFIPreferences getPreferences();

  /**
   * Set the CSFIPreferences instance.
   *
   * @param foPreferences
   */
  public abstract void setPreferences(CSFIPreferences foPreferences);

  /**
   * Get an xml signing/verification capable instance for the security
   * realm identified by the passed in parameter.
   *
   * @param  fsSecurityRealm
   * @return
   * @throws CSFException
   */
  public abstract CSFIXMLSignature getXMLSignature(String fsSecurityRealm)
    throws CSFException;

  /**
   * Get an xml encryption/decryption capable instance for the security
   * realm identified by the passed in parameter.
   *
   * @param  fsSecurityRealm
   * @return
   * @throws CSFException
   */
  public abstract CSFIXMLEncryption getXMLEncryption(String fsSecurityRealm)
    throws CSFException;

  /**
   * Get an xml entity resolver for the security realm identified by
   * the passed in parameter.
   *
   * @param  fsSecurityRealm
   * @return
   * @throws CSFException
   */
  public abstract EntityResolver getXMLEntityResolver(String fsSecurityRealm)
    throws CSFException;

}
