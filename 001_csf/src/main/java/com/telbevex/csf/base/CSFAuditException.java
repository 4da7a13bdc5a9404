package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

//
// CSFAuditException
//

/**
 * Base exception for the <code>CSFAudit</code> engine class.
 * 
 */

public class CSFAuditException
        extends
            CSFException {

    /** A parameterless constructor */
    public CSFAuditException() {
    }

    /**
     * Standard constructor with a message
     * 
     * @param fsMessage The message for the exception
     */
    public CSFAuditException(String fsMessage) {
        super(fsMessage);
    }

    /**
     * Standard constructor with a message and nested exception.
     * 
     * @param fsMessage The message string for the exception
     * @param foCause The nested exception
     */
    public CSFAuditException(String fsMessage, Throwable foCause) {
        super(fsMessage, foCause);
    }

}
