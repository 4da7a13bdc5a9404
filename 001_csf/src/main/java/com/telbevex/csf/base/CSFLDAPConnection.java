package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalLDAPConnection;

/*****************************************************************************
 * Class Description: This is the LDAP Connection class. It keeps the
 * connection password in secure data obtained from the CSF manager.
 ****************************************************************************/
public class CSFLDAPConnection extends CSFGlobalLDAPConnection {

  private CSFISecureData moPassword = null;
  private CSFManager moCSFManager = null;

  public CSFLDAPConnection() {
    super();
    try {
      moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
    } catch (CSFException loException) {
      throw new CSFRunTimeException(CSFUtil.formatMessage("ERR_CANNOT_REF_CSF_MANAGER", loException));
    }
  }

  /**
   * Sets the password parameter for the server.
   *
   * @param fsPassword
   *            The password required to connect to the server
   */
  @Override
  public void setPassword(String fsPassword) throws CSFLDAPException {
    if(fsPassword == null) return;
    try {
      moPassword = moCSFManager.getSecureData();
      moPassword.init();
      // --- Just cache the password in secure data.
      moPassword.doFinal(fsPassword);
    } catch (CSFException loException) {
      throw new CSFLDAPException(CSFUtil.formatMessage("ERR_LDAP_CANNOT_SAVE_PASSWORD"), loException);
    }
  }

  /**
   * Returns the password paramater for the server.
   *
   * @return The password to connect to the server, or null if none was set
   */
  public char[] getPassword() {
    return(moPassword == null ? null: new String(moPassword.getData()).toCharArray());
  }
  /**
   * Clears security data from memory.
   */
  public void clearPasswords() {
    if (moPassword != null) moPassword.clear();
  }
  protected String getCSFManagerImplClass() {
    return ("com.telbevex.csf.common.CSFDefaultManager");
  }
}
