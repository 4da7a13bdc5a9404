package com.telbevex.csf.net;

import com.telbevex.csf.common.CSFException;

/**
 * This class models an exception related specifically to the socket provider.
 * <p>
 * @see com.telbevex.csf.common.CSFException
 */
public class CSFSocketProviderException extends CSFException {

  public CSFSocketProviderException() {
    
    super();
    
  } // end constructor 
  


  public CSFSocketProviderException(String fsMessage) {

    super(fsMessage);
    
  } // end constructor 
  
  
  
  public CSFSocketProviderException(String fsMessage,
                                    Throwable foCause) {

    super(fsMessage, foCause);
    
  } // end constructor 
  
} // end class CSFSocketProviderException
