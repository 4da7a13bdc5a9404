package com.telbevex.csf.auth;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * CSFILoginAuthenticator is the common interface to all LoginAuthenticators and
 * provides the required methods for all LoginModules. It defines the various steps required
 * to perform a login. For example, the <code>preInitialize</code> is called to permit the authenticator to setup
 * the login as required by the module and the <code>postInitialize</code> is used by the authenticator to post any 
 * required data. 
 * 
 * <p>The <code>preLogin</code> method is called to post data that is is required to perform user authentication 
 * such as the user ID and password information. The <code>authenticate</code> method is then called to
 * authenticate the user. Then as with all LoginModules, either the <code>login</code> or <code>logout</code>
 * method will be called. The <code>preLogin</code> and <code>postLogin</code> will be called prior to the login and
 * for successful login.</p>
 * 
 * <p>If login for the module is successful, a CSF Principal representing the user will be added to the subject along
 * with other attributes such as hostname, etc.</p>
 * 
 * @see javax.security.auth.spi.LoginModule
 */
public interface CSFILoginAuthenticator
{

  /**
   * Performs initialization of the LoginModule. This establishes the base class variables and sets up the callbacks for
   * soliciting credential data.
   * @param foSubject Subject representing the user. This Subject object represents the user assumed
   * to have just been authenticated.
   * 
   * @param foCallbackHandler CallbackHandler to provide information about the Subject such as 
   * password, etc.
   * @param foSharedState Id of the shared state.
   * @param foOptions Options provided by the user.
   */
  public void preInitialize(
      final Subject foSubject, 
      final CallbackHandler foCallbackHandler,
      final Map foSharedState,
      final Map foOptions);
  
  /**
   * Additional initialization logic after the <code>preInitialize</code> method has been called.
   */
  public void postInitialize();
  
  /**  
   * The precursor to calling the <code>authenticate</code> method for a user.
   * This method is normally only called during a login operation. This method
   * will setup the data required to login a user such as the user ID and password.
   * 
   * @exception LoginException if the login fails.
   */  
  public void preLogin() throws LoginException;
    
  /**
   * Authenticates the user. This method will typically prompt for username and password
   * information but can be extended to provide different authentication criteria (via smart
   * card or a biometric instruments).
   * 
   * @return boolean indicating if user authentication succeeded.
   *
   * @exception LoginException if the authentication process fails. If
   * user authentication fails, this method should return false.
   */  
  public boolean authenticate() throws LoginException;
 
  /**  
   * Additional actions that should take place after login. This method will first
   * check if overall user authentication was successful. If not, it will not perform any 
   * additional actions.
   *  
   * @return Whether login operation should proceed.
   *  
   * @exception LoginException if the login process fails.
   */ 
  public boolean postLogin() throws LoginException;

   /**
   * This method is called if user authentication succeeded. This action will also 
   * setup authentication related data such as hostname and time of
   * login and store it in the subject.
   * 
   *  @return <code>Boolean</code> If the commit operation is successful.
   * 
   * @exception LoginException in an error in the authentication process.
   *
   */  
  public boolean preCommit() throws LoginException;
  
  /**  
   * Additional actions that should take place after commit. This method will first
   * check if overall user authentication was successful. If not, it will not perform any 
   * additional actions.
   *  
   * @return whether commit operation should proceed.
   *  
   * @exception LoginException if the commit process fails.
   */ 
  public boolean postCommit() throws LoginException;

  /**
   * If user authentication fails, this method ensures that if a
   * principal has been added to the module, it will be removed.
   *
   * @return <code>Boolean</code> if the method was successful. 
   * 
   * @exception LoginException if the abort process fails.
   *
   */  
  public boolean preAbort() throws LoginException;
    
  /**
   * If authentication fails, the module will not add any principal to the
   * subject and it will delete all authentication specific state information.
   *
   * @return <code>Boolean</code> indicating if abort was successful.
   * 
   * @exception LoginException if the abort process fails.
   *
   */  
  public boolean postAbort() throws LoginException;
  
  /**
   * Removes the CSFPrincipal from the subject. This method will first check if overall user 
   * authentication was successful. If not, it will not perform any additional actions.
   *
   * @return <code>boolean</code> indicating if the logout operation succeeded. 
   * 
   * @exception LoginException if the logout process fails.
   *  
   */
  public boolean preLogout() throws LoginException;
  
  /**
   * The method is called during the logout operation.
   *
   * @return <code>boolean</code> indicating if the logout operation succeeded.
   * 
   * @exception LoginException if the logout process fails.
   *  
   */  
  public boolean postLogout() throws LoginException;

  /**
   * Returns the username of the authenticated user. 
   * If user authentication had not yet occurred, this method will return
   * null.
   * If authentication failed, it will return the username that was attempted authentication.
   * If user authentication succeeded, it will return the username for the authenticated user.
   * 
   * @return String Username of the user.
   */
  public String getUsername();
  
  /**
   * Returns the authentication method used for this instance.
   * 
   * @return int The authentication method used.
   */
  public int getAuthenticationMethod();
  
  /**
   * Returns a <code>HashMap</code> of various attributes related to the authentication request.
   * This method always returns a non-null value. To check if any data actually exists, call 
   * the <code>isEmpty</code> method on the returned <code>HashMap</code>.
   * 
   * @return <code>HashMap</code> of various attributes related to the authentication request.
   */
  public HashMap getAttributes();
}
