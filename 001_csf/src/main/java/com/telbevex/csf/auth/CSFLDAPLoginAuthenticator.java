package com.telbevex.csf.auth;

import com.telbevex.csf.base.CSFLDAPException;
import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFIPrincipalFactory;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * The LDAP implementation of a client login authenticator.
 */
public class CSFLDAPLoginAuthenticator implements
  CSFILoginAuthenticator, CSFConstants {

  protected Subject moSubject = null;
  protected CallbackHandler moCallbackHandler = null;
  protected Map moSharedState = null;
  protected Map moOptions = null;
  protected CSFManager moCSFManager = null;

  private String msUserID;
  private char[] moPassword;
  private Principal moPrincipal;
  private String msDN;
  private Attributes moLDAPAttributes;


  /**
   * Constructor.
   * @param foCSFManager a reference to the CSFManager instance.
   */
  public CSFLDAPLoginAuthenticator(CSFManager foCSFManager) {
    moCSFManager = foCSFManager;
  }


  /**
   * Initializes this selector instance.
   * @param foSubject the subject containing the credential.  This
   *  parameter may be <code>null</code>.
   * @param foCallbackHandler a generic callback handler used for
   *  getting the user name and password from the user interface.  This
   *  parameter may be <code>null</code>.
   * @param foSharedState a map shared between selectors that can be
   *  used by one selector to pass values to another.
   * @param foOptions a map containing options specified in the
   *  configuration.
   */
  public void preInitialize(Subject foSubject, CallbackHandler foCallbackHandler,
      Map foSharedState, Map foOptions) {

    moSubject = foSubject;
    moCallbackHandler = foCallbackHandler;
    moSharedState = foSharedState;
    moOptions = foOptions;

    msUserID = null;
    clearPassword();

  }


  /**
   * Notifies the selector instance that initialization is done.  This
   *  method should be called immediately after #preInitialize is
   *  called.
   */
  public void postInitialize() {
  }


  /**
   * Prompts the user for a user ID and password, using the callback
   *  handler passed to #preInitialize.
   * @throws LoginException if any errors occur gathering credential
   *  information.
   */
  public void preLogin() throws LoginException {
    Callback[] loCallbacks;
    
    // get the username and password
    loCallbacks = new Callback[2];
    loCallbacks[0] = new NameCallback("Username: ");
    loCallbacks[1] = new PasswordCallback("Password: ", false);
    
    try {
      moCallbackHandler.handle(loCallbacks);
      msUserID = ((NameCallback)loCallbacks[0]).getName();
      moPassword = ((PasswordCallback)loCallbacks[1]).getPassword();
      if (moPassword == null) {
        moPassword = new char[0];
      }
    } catch (IOException loException) {
      throw new LoginException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
    } catch (UnsupportedCallbackException loException) {
      throw new LoginException(
        CSFUtil.formatMessage("ERR_AUTH_UNSUPPORTED_CALLBACK", loException.getMessage()));

    }

  }


  /**
   * Looks up the DN for the specified user ID,  and authenticates the
   *  user ID and password against the LDAP server.  If successful,
   *  the attributes specified in the properties file for the selector
   *  are looked up from LDAP.
   * @return true if authentication succeeds; false otherwise, in which
   *  case the error is added to the shared state.
   * @throws LoginException declared by the authenticator interface.
   */
  public boolean authenticate() throws LoginException {
    CSFILDAPConnection loLDAPQueryConnection;
    CSFILDAPConnection loLDAPConnection;
    CSFILDAPServices loLDAP;
    String[] loRetAttributes;
    ArrayList loArrayList;
    StringTokenizer loStringTokenizer;

    try {

      // get the DN by looking up the attribute specified in the
      //  properties file.
      loLDAPQueryConnection = setupLDAPConnection(
        moCSFManager.getPreferences().getLDAPQueryDN(getSecurityRealm(msUserID)),
        moCSFManager.getPreferences().getLDAPQueryPassword(
          getSecurityRealm(msUserID)));

      loLDAP = moCSFManager.getLDAPServices(getSecurityRealm(msUserID));
      loLDAP.init(loLDAPQueryConnection);
      try {
        msDN = loLDAP.getDNForAttribute(
          moCSFManager.getPreferences().getLDAPBaseDN(getSecurityRealm(msUserID)),
          moCSFManager.getPreferences().getLDAPSearchAttribute(getSecurityRealm(msUserID)),
          mapUserIDToLDAPAttribute(msUserID));
      } finally {
        loLDAP.close();
      }

      if (msDN == null) {
        CSFUtil.addLoginError(moSharedState,
          CSFUtil.formatMessage("ERR_AUTH_INVALID_USERID", msUserID));
        return false;
      }

      // get the attributes specified in the properties file
      loArrayList = new ArrayList();
      loStringTokenizer = new StringTokenizer(
        moCSFManager.getPreferences().getLDAPLoginAuthenticatorAttributes(
          getSecurityRealm(msUserID)), ",");

      while (loStringTokenizer.hasMoreTokens()) {
        loArrayList.add(loStringTokenizer.nextToken());
      }

      loRetAttributes = new String[loArrayList.size()];
      loArrayList.toArray(loRetAttributes);

      // an empty password would result in an unauthenticated bind
      if (moPassword == null || moPassword.length == 0) {
        CSFUtil.addLoginError(moSharedState,
          CSFUtil.formatMessage("ERR_AUTH_INVALID_USERID", msUserID));
        return false;
      }

      // verify that we can bind with this DN and user-entered password
      loLDAPConnection = setupLDAPConnection(msDN, new String(moPassword));

      loLDAP = moCSFManager.getLDAPServices(getSecurityRealm(msUserID));
      loLDAP.init(loLDAPConnection);
      try {
        moLDAPAttributes = loLDAP.read(msDN, loRetAttributes);
      } finally {
        loLDAP.close();
      }

    } catch (CSFGlobalException loException) {
      CSFUtil.addLoginError(moSharedState, loException.getMessage());
      return false;
    }

    return true;

  }


  /**
   * Performs post-authentication processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean postLogin() throws LoginException {
    return true;
  }


  /**
   * Performs pre-commit processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean preCommit() throws LoginException {
    return true;
  }


  /**
   * Performs post-commit processing: adds the user's principal to the
   *  subject.
   * @return true always.
   * @throws LoginException if any errors occur during post-commit
   *  processing.
   */
  public boolean postCommit() throws LoginException {
    CSFIPrincipalFactory loPrincipalFactory = null;
    
    try {
      loPrincipalFactory = moCSFManager.getPrincipalFactory();
    } catch (CSFException loException) {
      throw new LoginException(CSFUtil.formatMessage(
        "ERR_AUTH_CANNOT_CREATE_PRINCIPAL_FACTORY"));
    }
    
    moPrincipal = loPrincipalFactory.getPrincipal(msUserID);

    if (!moSubject.getPrincipals().contains(moPrincipal)) {
      moSubject.getPrincipals().add(moPrincipal);
    }

    msUserID = null;
    clearPassword();

    return true;

  }


  /**
   * Performs pre-abort processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean preAbort() throws LoginException {
    return true;
  }


  /**
   * Performs post-abort processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean postAbort() throws LoginException {

    msUserID = null;
    clearPassword();
    moPrincipal = null;

    return true;

  }


  /**
   * Performs pre-logout processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean preLogout() throws LoginException {
    return true;
  }


  /**
   * Performs post-logout processing.
   * @return true always.
   * @throws LoginException should not be thrown.  If this happens,
   *  it should be logged as a system error.
   */
  public boolean postLogout() throws LoginException {

    moSubject.getPrincipals().remove(moPrincipal);

    msUserID = null;
    clearPassword();
    moPrincipal = null;

    return true;

  }


  /**
   * Returns the user's ID, or null if no user ID has been set.
   */
  public String getUsername() {
    return msUserID;
  }


  /**
   * Returns the authentication method for the credential.
   */
  public int getAuthenticationMethod() {
    return 3;
  }


  /**
   * Returns a hash map of the attributes specified for the
   *  authenticator.  The key is the property name and the value is
   *  the property value in string form.  The DN used for authentication
   *  is identified by the key "dn".
   */
  public HashMap getAttributes() {

    HashMap loAttributes;
    NamingEnumeration loEnum;
    Attribute loAttribute;

    loAttributes = new HashMap();
    loAttributes.put("dn", msDN);
    
    try {
      loEnum = moLDAPAttributes.getAll();
      while (loEnum.hasMoreElements()) {
        loAttribute = (Attribute)loEnum.nextElement();
        loAttributes.put(loAttribute.getID(), (String)loAttribute.get());
      }
    } catch (NamingException loException) {
      // don't care if error is thrown
    }

    return loAttributes;

  }


  /**
   * Maps the user ID to an LDAP attribute.  This can be
   *  overridden to perform custom processing.  The default
   *  implementation just returns the user ID.
   * @param fsUserID the user ID.
   * @return the LDAP attribute to which the user ID maps.
   */
  protected String mapUserIDToLDAPAttribute(String fsUserID) {
    return fsUserID;
  }


  //
  // Utility Methods
  //

  /**
   * Returns the security realm for the specified user.  This method
   *  is called during authentication; subclasses can override it to
   *  perform custom processing.  This implementation just returns
   *  the default security realm.
   * @param fsUserID the user ID to authenticate.
   * @return the security realm for the user.
   * @exception CSFException if a general error occurs.
   */
  protected String getSecurityRealm(String fsUserID) throws CSFException {
    return moCSFManager.getPreferences().getDefaultSecurityRealm();
  }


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
      loLDAPConnection = moCSFManager.getLDAPConnection();

      loLDAPConnection.setBaseDN(moCSFManager.getPreferences().getLDAPBaseDN(
        getSecurityRealm(msUserID)));

      loLDAPConnection.setURL(
        moCSFManager.getPreferences().getLDAPHost(getSecurityRealm(msUserID)),
        moCSFManager.getPreferences().getLDAPPort(getSecurityRealm(msUserID)));

      loLDAPConnection.setTracing(
        moCSFManager.getPreferences().getLDAPDebug(getSecurityRealm(msUserID)));

      loLDAPConnection.setEnableSSL(
        moCSFManager.getPreferences().getLDAPEnableSSL(getSecurityRealm(msUserID)));

      loLDAPConnection.setEnableConnectionPooling(
        moCSFManager.getPreferences().getLDAPEnableConnectionPooling(getSecurityRealm(msUserID)));

      loLDAPConnection.setReferralType(
        moCSFManager.getPreferences().getLDAPReferralType(getSecurityRealm(msUserID)));

      loLDAPConnection.setUserDN(fsDN);
      loLDAPConnection.setPassword(fsPassword);

    } catch (CSFGlobalException loException) {
      throw new CSFLDAPException(
        CSFUtil.formatMessage("ERR_LDAP_CANNOT_SETUP_CONNECTION"),
        loException);
    }

    return loLDAPConnection;

  }

}
