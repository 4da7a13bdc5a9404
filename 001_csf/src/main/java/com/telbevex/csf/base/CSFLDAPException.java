package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;

/*****************************************************************************
 * Class Description: This is the LDAP Exception messaging class
 ****************************************************************************/
public class CSFLDAPException extends CSFException {

  /**
   * Constructs a new CSFLDAPException instance.
   */
  public CSFLDAPException() {
    super();
  }

  public CSFLDAPException(String fsMessage) {
    super(fsMessage);
  }

  public CSFLDAPException(String fsMessage, Throwable foCause) {
    super(fsMessage, foCause);
  }
}
