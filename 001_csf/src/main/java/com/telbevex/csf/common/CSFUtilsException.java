package com.telbevex.csf.common;

/**
 *  This class should be the super class of all CSF exception types
 *  thrown by the util implementations. Do not instantiate this class
 *  directly.
 *
 *
 */
public class CSFUtilsException extends CSFException {
  public CSFUtilsException() {
    super();
  }


  public CSFUtilsException(String fsMessage) {
    super(fsMessage);
  }


  public CSFUtilsException(String fsMessage, Throwable foCause) {
    super(fsMessage, foCause);
  }

}
