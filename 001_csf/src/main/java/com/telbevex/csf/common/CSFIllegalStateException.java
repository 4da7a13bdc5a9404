package com.telbevex.csf.common;

/**
 *  Indicates that a method has been invoked at an illegal or
 *  inappropriate time.
 *
 *
 */
public class CSFIllegalStateException extends CSFRunTimeException {

  public CSFIllegalStateException() {
    super();
  }


  public CSFIllegalStateException(String fsMessage) {
    super(fsMessage);
  }


  public CSFIllegalStateException(String fsMessage, Throwable foCause) {
    super(fsMessage, foCause);
  }
}
