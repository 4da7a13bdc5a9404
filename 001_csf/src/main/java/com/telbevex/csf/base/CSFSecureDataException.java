package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/** Exceptions reported by the secure data storage "class". */
public class CSFSecureDataException extends CSFException
{
    // ________________________________ Constructor(s) _____________________________________
    /** Null constructor. */
    public CSFSecureDataException() {}

    /** Constructor with descriptive error message. */
    public CSFSecureDataException(
        String  fsMessage)
    {
        super(fsMessage);
    }

    /** Constructor with descriptive error message, and "root" cause exception. */
    public CSFSecureDataException(
        String      fsMessage,
        Throwable   foCause)
    {
        super(fsMessage,foCause);
    }

}
