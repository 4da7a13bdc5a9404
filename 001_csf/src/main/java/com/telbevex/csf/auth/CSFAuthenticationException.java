package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
 * The class identifies exceptions thrown by the AMS CSF authentication
 * service.
 * <p>
 * Detailed information about the exception, including a description of the
 * error may be obtained from the localized text description of the exception.
 * 
 */
public class CSFAuthenticationException extends CSFException {

    /**
    * Create a new CSFAuthenticationException.
    */
    public CSFAuthenticationException() {
    }

    /**
    * Create a new CSFAuthenticationException.
    *
    * @param fsMessage An optional description of the exception.
    */
    public CSFAuthenticationException(String fsMessage) {
        super(fsMessage);
    }

    /**
    * Create a new CSFAuthenticationException.
    *
    * @param fsMessage An optional description of the exception.
    * @param foCause Another <code>Throwable</code> that caused this exception.
    */
    public CSFAuthenticationException(String fsMessage, Throwable foCause) {
        super(fsMessage, foCause);
    }
}
