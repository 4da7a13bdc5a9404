package com.telbevex.csf.auth;

import com.telbevex.csf.base.CSFLDAPConnection;
import com.telbevex.csf.base.CSFLDAPException;
import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The default implementation of the LDAP login module.  This class
 *  uses the CSFManager instance to perform LDAP-related processing.
 */
public class CSFLDAPLoginModule implements CSFConstants, LoginModule {

  private Subject moSubject;
  private CallbackHandler moCallbackHandler;
  private boolean mboolLoginSucceeded = false;
  private boolean mboolCommitSucceeded = false;
  private CSFManager moCSFManager = null;

  private String msUserID;
  private char[] moPassword;
  private String msEncryptedPassword;
  private String msSecurityRealm;
  private Principal moPrincipal;


  /**
   * Initializes the LoginModule instance.  This method must be called
   *  by the LoginContext class immediately after instantiating the
   *  login module instance.
   * @param foSubject the current Subject to be authenticated.
   * @param foCallbackHandler the CallbackHandler used by the login
   *  module to communicate with the user interface to gather the
   *  user credential.
   * @param foSharedState the current shared user data between
   *  LoginModule instances.
   * @param foOptions the configuration options for this LoginModule,
   *  as specified in the config file.
   */
  public void initialize(Subject foSubject, CallbackHandler foCallbackHandler,
      Map foSharedState, Map foOptions) {

    moSubject = foSubject;
    moCallbackHandler = foCallbackHandler;
    mboolLoginSucceeded = false;
    mboolCommitSucceeded = false;

    msUserID = null;
    clearPassword();

    try {
      moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
    } catch (CSFException loException) {
      throw new CSFRunTimeException(
        CSFUtil.formatMessage("ERR_CANNOT_REF_CSF_MANAGER", loException));
    }
    
  }


  /**
   * Prompts the user for a user ID and password, and authenticates
   *  the user ID and password against the LDAP server.
   * @return true if the login succeeds.
   * @throws LoginException if any errors occur during the login
   *  process, including a failed authentication.
   */
  public boolean login() throws LoginException {
    Callback[] loCallbacks;
    String lsDN;
    CSFILDAPConnection loLDAPQueryConnection;
    CSFILDAPConnection loLDAPConnection;
    CSFILDAPServices loLDAP;
    
    if (moCallbackHandler == null) {
      throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_NO_CALLBACK_HANDLER"));
    }

    // get the username, password, and security realm
    loCallbacks = new Callback[3];
    loCallbacks[0] = new CSFUserIDCallback();
    loCallbacks[1] = new CSFPasswordCallback();
    loCallbacks[2] = new CSFSecurityRealmCallback();
    
    try {
      moCallbackHandler.handle(loCallbacks);
      msUserID = ((CSFUserIDCallback)loCallbacks[0]).getUserID();
      moPassword = ((CSFPasswordCallback)loCallbacks[1]).getPassword();
      ((CSFPasswordCallback)loCallbacks[1]).clearPassword();
      msSecurityRealm = ((CSFSecurityRealmCallback)loCallbacks[2]).getSecurityRealm();
    } catch (IOException loException) {
      throw new LoginException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
    } catch (UnsupportedCallbackException loException) {
      throw new LoginException(
          CSFUtil.formatMessage("ERR_AUTH_UNSUPPORTED_CALLBACK", loException.getMessage()));
    }
    
    try {

      // get the DN by looking up the attribute specified in the
      //  properties file.
      loLDAPQueryConnection = setupLDAPConnection(
        moCSFManager.getPreferences().getLDAPQueryDN(msSecurityRealm),
        moCSFManager.getPreferences().getLDAPQueryPassword(msSecurityRealm));

      loLDAP = moCSFManager.getLDAPServices(msSecurityRealm);
      loLDAP.init(loLDAPQueryConnection);
      try {
        lsDN = loLDAP.getDNForAttribute(
          moCSFManager.getPreferences().getLDAPBaseDN(msSecurityRealm),
          moCSFManager.getPreferences().getLDAPSearchAttribute(msSecurityRealm),
          msUserID);
      } finally {
        loLDAP.close();
      }

      // an empty DN or password would result in an unauthenticated bind
      if (lsDN == null || lsDN.length() == 0
          || moPassword == null || moPassword.length == 0) {
        throw new LoginException(
          CSFUtil.formatMessage("ERR_AUTH_LOGIN_FAILED",
            CSFUtil.formatMessage("ERR_AUTH_INVALID_USERID", msUserID)));
      }

      // verify that we can bind with this DN and user-entered password
      loLDAPConnection = setupLDAPConnection(lsDN, new String(moPassword));

      loLDAP = moCSFManager.getLDAPServices(msSecurityRealm);
      loLDAP.init(loLDAPConnection);
      loLDAP.close();

      mboolLoginSucceeded = true;

    } catch (CSFGlobalException loException) {
      throw new LoginException(
        CSFUtil.formatMessage("ERR_AUTH_LOGIN_FAILED", loException.getMessage()));
    }
    
    return true;
    
  }


  /**
   * Commits the principal.  This method is called immediately after
   *  login has completed.
   * @return true if the commit succeeds, false if the login phase
   *  failed.
   * @throws LoginException if any errors occur while committing the
   *  principal.
   */
  public boolean commit() throws LoginException {

    if (!mboolLoginSucceeded) {
      return false;
    }
    
    moPrincipal = CSFUserIDPrincipal.getInstance(msUserID);

    if (!moSubject.getPrincipals().contains(moPrincipal)) {
      moSubject.getPrincipals().add(moPrincipal);
    }

    msUserID = null;
    clearPassword();

    mboolCommitSucceeded = true;
    return true;

  }


  /**
   * Cleans up in the event that the overall authentication fails.
   *  This method "undoes" any processing that succeeded in the login
   *  and commit phases.
   * @return true if the abort succeeds, false if the login phase
   *  did not succeed.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean abort() throws LoginException {

    if (!mboolLoginSucceeded) {
      return false;
    }

    if (mboolLoginSucceeded && !mboolCommitSucceeded) {

      mboolLoginSucceeded = false;
      msUserID = null;
      clearPassword();
      moPrincipal = null;

    } else {
      // commit succeeded, so remove the principal again
      logout();
    }

    return true;

  }


  /**
   * Logs out of the subject's session.
   * @return true always.
   * @throws LoginException if any errors occur during logout.
   */
  public boolean logout() throws LoginException {

    moSubject.getPrincipals().remove(moPrincipal);

    mboolLoginSucceeded = false;
    mboolCommitSucceeded = false;
    msUserID = null;
    clearPassword();
    moPrincipal = null;

    return true;

  }


  /**
   * Returns the qualified class name of the CSFManager implementation
   *  class used by this login module.  Subclasses can override this
   *  method to specify a custom CSFManager implementation.
   * @return the fully qualified classname of the CSFManager
   *  implementation.  The default implementation returns
   *  "com.telbevex.csf.common.CSFDefaultManager".
   */
  protected String getCSFManagerImplClass() {
    return "com.telbevex.csf.common.CSFDefaultManager";
  }


  //
  // Utility Methods
  //

  /**
   * Clears the password.
   */
  private void clearPassword() {
    if (moPassword == null) {
      return;
    }

    for (int liIndex = 0; liIndex < moPassword.length; liIndex++) {
      moPassword[liIndex] = ' ';
    }

    moPassword = null;
  }


  /**
   * Creates and returns an LDAP connection instance.
   * @param fsDN the DN of the entry that is connecting.
   * @param fsPassword the password for the DN.
   * @return the LDAP connection.
   * @exception CSFLDAPException if an error occurs creating the
   *  connection.
   */
  private CSFILDAPConnection setupLDAPConnection(String fsDN,
    String fsPassword) throws CSFLDAPException {

    CSFILDAPConnection loLDAPConnection;

    try {
      loLDAPConnection = new CSFLDAPConnection();

      loLDAPConnection.setBaseDN(moCSFManager.getPreferences().getLDAPBaseDN(
        msSecurityRealm));

      loLDAPConnection.setURL(
        moCSFManager.getPreferences().getLDAPHost(msSecurityRealm),
        moCSFManager.getPreferences().getLDAPPort(msSecurityRealm));

      loLDAPConnection.setTracing(
        moCSFManager.getPreferences().getLDAPDebug(msSecurityRealm));

      loLDAPConnection.setEnableSSL(
        moCSFManager.getPreferences().getLDAPEnableSSL(msSecurityRealm));

      loLDAPConnection.setEnableConnectionPooling(
        moCSFManager.getPreferences().getLDAPEnableConnectionPooling(msSecurityRealm));

      loLDAPConnection.setReferralType(
        moCSFManager.getPreferences().getLDAPReferralType(msSecurityRealm));

      loLDAPConnection.setUserDN(fsDN);
      loLDAPConnection.setPassword(fsPassword);

    } catch (CSFGlobalException loException) {
      throw new CSFLDAPException(
        CSFUtil.formatMessage("ERR_LDAP_BAD_PORT"), loException);
    }

    return loLDAPConnection;

  }

}
