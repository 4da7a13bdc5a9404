package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFGlobalRunTimeException;

/**
 *  This class should be the super class of all CSF unchecked exception
 *  types thrown by the manager implementations. Do not instantiate this
 *  class directly.<p>
 *
 *  {@link com.telbevex.csf.global.CSFGlobalRunTimeException CSFGlobalRunTimeException}
 * </p>
 *
 *
 */
public class CSFRunTimeException extends CSFGlobalRunTimeException {

  public CSFRunTimeException() {
    super();
  }


  public CSFRunTimeException(String fsMessage) {
    super(fsMessage);
  }


  public CSFRunTimeException(String fsMessage, Throwable foCause) {
    super(fsMessage, foCause);
  }
}
