package com.telbevex.csf.common;

/**
 * This interface defines the contract for all CSF xml manager
 * related service operations like xml signing, verification and
 * encryption.
 *
 */
public interface CSFIXMLServices extends CSFIServices {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  /**
   * Get the xml manager.
   *
   * @return
   */
  public abstract CSFIXMLManager getXMLManager();


  /**
   * Set the xml manager.
   *
   * @param foXMLManager
   */
  public abstract void setXMLManager(CSFIXMLManager foXMLManager);

}
