package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/** Exceptions thrown while performing random number generator operations. */
public class CSFRandomNumberGeneratorException extends CSFException
{
    // ________________________________ Constructor(s) _____________________________________
    /** Null constructor. */
    public CSFRandomNumberGeneratorException() {}

    /** Constructor with descriptive error message. */
    public CSFRandomNumberGeneratorException(
        String  fsMessage)
    {
        super(fsMessage);
    }

    /** Constructor with descriptive error message, and "root" cause exception. */
    public CSFRandomNumberGeneratorException(
        String      fsMessage,
        Throwable   foCause)
    {
        super(fsMessage,foCause);
    }

}
