package com.telbevex.csf.net;

import com.telbevex.csf.common.CSFINetManager;
import com.telbevex.csf.common.CSFINetServices;
import com.telbevex.csf.common.CSFServices;
import com.telbevex.csf.global.CSFConstants;

/**
 * Base net services implementation.  This class implements
 * {@link com.telbevex.csf.common.CSFINetServices}.  It can be extended by
 * any other CSF implementation classes requiring a state machine as well
 * as a reference back to the parent net manager.
 * <p>
 * @see com.telbevex.csf.common.CSFServices
 * @see com.telbevex.csf.common.CSFINetServices
 */
public abstract class CSFNetServices extends CSFServices
  implements CSFINetServices, CSFConstants {

  
  
/*
 *******************************************************************************
 * Private member variables
 *******************************************************************************
 */  
  
  private CSFINetManager moNetManager    = null;
  
/*
 *******************************************************************************
 * Public methods
 *******************************************************************************
 */

  /**
   * Retrieve a reference to the net manager instance that registered this object.
   * <p>
   * @return  A {@link com.telbevex.csf.common.CSFINetManager} instance
   * @see com.telbevex.csf.common.CSFINetServices
   */
  public CSFINetManager getNetManager(){
    
    return moNetManager;
    
  } // end getNetManager

  
  
  /**
   * Register this object with a net manager instance.
   * <p>
   * @param foNetManager    A {@link com.telbevex.csf.common.CSFINetManager} instance
   * @return                none
   * @see com.telbevex.csf.common.CSFINetServices
   */
  public void setNetManager(CSFINetManager foNetManager){
    
    moNetManager = foNetManager;
    
  } // end setNetManager

  
} // end class CSFNetServices
