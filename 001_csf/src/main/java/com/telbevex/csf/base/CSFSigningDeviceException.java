package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/**
* This class represents any errors or exceptions that occurred while using the Signing Device
* processing.
*/
public class CSFSigningDeviceException  extends CSFException
{
    // ________________________________ Constructor(s) _____________________________________
    /** Null constructor. */
    public CSFSigningDeviceException() {}

    /** Constructor with descriptive error message. */
    public CSFSigningDeviceException(
        String  fsMessage)
    {
        super(fsMessage);
    }

    /** Constructor with descriptive error message, and "root" cause exception. */
    public CSFSigningDeviceException(
        String      fsMessage,
        Throwable   foCause)
    {
        super(fsMessage,foCause);
    }

}
