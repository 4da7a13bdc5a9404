package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;

/**
* This class represents an CSFIdentityMapper exception.
*
*/
public class CSFIdentityMapperException extends CSFException {

    /**
     * Constructs a new CSFIdentityMapperException instance.
     *
     */
    public CSFIdentityMapperException() {
    }

    /**
     * Constructs a new CSFIdentityMapperException with the specified message.
     *
     * @param fsMessage The detail message.
     */
    public CSFIdentityMapperException(String fsMessage) {
        super(fsMessage);
    }

    /**
     * Constructs a new CSFIdentityMapperException with the specified message and
     * cause.
     *
     * @param fsMessage The detail message.
     * @param foCause The cause of the exception.
     */
    public CSFIdentityMapperException(String fsMessage, Throwable foCause) {
        super(fsMessage, foCause);
    }
}
