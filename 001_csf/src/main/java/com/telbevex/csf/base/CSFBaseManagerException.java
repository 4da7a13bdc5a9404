package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

//
// CSFBaseManagerException
//

/**
 * Base exception for the <code>CSFBaseManager</code> class.
 * 
 */

public class CSFBaseManagerException
        extends
            CSFException {

    /** A parameterless constructor */
    public CSFBaseManagerException() {
    }

    /**
     * Standard constructor with a message
     * 
     * @param fsMessage The message for the exception
     */
    public CSFBaseManagerException(String fsMessage) {
        super(fsMessage);
    }

    /**
     * Standard constructor with a message and nested exception.
     * 
     * @param fsMessage The message string for the exception
     * @param foCause The nested exception
     */
    public CSFBaseManagerException(String fsMessage, Throwable foCause) {
        super(fsMessage, foCause);
    }

}
