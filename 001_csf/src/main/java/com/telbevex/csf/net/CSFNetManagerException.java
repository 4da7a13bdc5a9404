package com.telbevex.csf.net;

import com.telbevex.csf.common.CSFException;

/**
 * This class models an exception related specifically to the net manager.
 * <p>
 * @see com.telbevex.csf.common.CSFException
 */
public class CSFNetManagerException extends CSFException {

  
  public CSFNetManagerException() {
    
    super();
    
  } // end constructor 
  


  public CSFNetManagerException(String fsMessage) {

    super(fsMessage);
    
  } // end constructor 
  
  
  
  public CSFNetManagerException(String fsMessage,
                                Throwable foCause) {

    super(fsMessage, foCause);
    
  } // end constructor 
      
  
} // end class CSFNetManagerException
