package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * This exception class is the superclass of exceptions thrown by the AMS CSF
 * authentication management component.
 * <p>
 * Detailed information about the exception including a description of the
 * exception may be obtained from the localized text description.
 * 
 */
public class CSFAuthManagerException extends CSFException {

    /**
     * Create a new CSFAuthManagerException.
     */
    public CSFAuthManagerException() {
    }

    /**
    * Create a new CSFAuthManagerException.
    *
    * @param fsMessage An optional description of the exception.
    */
    public CSFAuthManagerException( String fsMessage) {
        super( fsMessage);
    }

    /**
    * Create a new CSFAuthManagerException.
    *
    * @param fsMessage An optional description of the exception.
    * @param foCause Another <code>Throwable</code> that caused this exception.
    */
    public CSFAuthManagerException( String fsMessage, Throwable foCause) {
        super( fsMessage, foCause);
    }
}
