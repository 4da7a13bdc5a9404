package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

//
// CSFCipherException
//

/**
 * Base exception for the <code>CSFCipher</code> engine class.
 * 
 */

public class CSFCipherException
        extends
            CSFException {

    /** Parameterless constructor */
    public CSFCipherException() {
    }

    /**
     * Standard constructor with a message
     * 
     * @param fsMessage The message for the exception
     */
    public CSFCipherException(String fsMessage) {
        super(fsMessage);
    }

    /**
     * Standard constructor with a message and nested exception.
     * 
     * @param fsMessage The message string for the exception
     * @param foCause The nested exception
     */
    public CSFCipherException(String fsMessage, Throwable foCause) {
        super(fsMessage, foCause);
    }

}
