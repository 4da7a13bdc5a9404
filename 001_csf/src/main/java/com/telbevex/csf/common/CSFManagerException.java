package com.telbevex.csf.common;

/**
 *  This class should be the super class of all CSF exception types
 *  thrown by the manager implementations.
 *
 *
 */
public class CSFManagerException extends CSFException {
  public CSFManagerException() {
    super();
  }


  public CSFManagerException(String fsMessage) {
    super(fsMessage);
  }


  public CSFManagerException(String fsMessage, Throwable foCause) {
    super(fsMessage, foCause);
  }
}
