package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The default <code>LoginModule</code> implementation.
 * <p>
 * Authentication is delegated to the authenticators loaded by a
 * <code>CSFLoginAuthenticatorManager</code> for the configured security
 * realm. When single sign-on is enabled in the preferences and the subject
 * holds no security token yet, a token is created by the token factory on
 * commit and added to the subject.
 *
 */
public class CSFBaseLoginModule implements CSFConstants, LoginModule {

    //
    // Instance attributes
    //

    // The AMS CSF Common Framework Manager that provides the login
    // module with authentication services.
    private CSFManager moCSFManager = null;

    // The subject being authenticated.
    private Subject moSubject = null;

    // The callback handler for the provider of the data that the login
    // module will use to perform authentication.  The login module
    // specifies the types of information that it requires to perform
    // authentication, and the callback handler sets the information into
    // the appropriate callbacks.
    private CallbackHandler moCallbackHandler = null;

    // The state shared between multiple instances of this login module.
    private Map moSharedState = null;

    // Attributes from the login configuration for the authentication scheme
    // that this login module represents.
    private Map moOptions = null;

    // An object representing results of calls to the AMS CSF Authenticators.
    private CSFLoginAuthenticatorManager moLAManager = null;

    // Indicates whether or not login is performed successfully.
    private boolean mboolLoginSucceeded = false;

    // Indicates whether or not commit is performed successfully.
    private boolean mboolCommitSucceeded = false;

    // The security realm in which the login module is configured.
    private String msRealm = null;

    //
    // Class constants
    //

    private static final String CSF_REALM = "csf.realm";

    /**
    * Initialize the login module. This method is called by the authentication
    * system. It is guaranteed to be called only once for each instance of this
    * class.
    *
    * @param foSubject The subject being authenticated.
    * @param foCallbackHandler A callback handler used to communicate with the
    * user.
    * @param foSharedState The shared state, which is used if more than one
    * login module is used.
    * @param foOptions Options listed in the login configuration file.
    */
    public void initialize(
        Subject foSubject,
        CallbackHandler foCallbackHandler,
        Map foSharedState,
        Map foOptions) {

        //
        // Set up all instance information for our protected helper methods.
        //
        moSubject = foSubject;
        moCallbackHandler = foCallbackHandler;
        moSharedState = foSharedState;
        moOptions = foOptions;

        //
        // Initialize our instance attributes.
        //
        mboolLoginSucceeded = false;
        mboolCommitSucceeded = false;

        if (moOptions != null && moOptions.containsKey(CSF_REALM)) {
            msRealm = (String) moOptions.get(CSF_REALM);
        } else {
            msRealm = null;
        }

        //
        // Get an instance of the CSFManager using the implementing class
        // obtained from a call to getCSFManagerImplClass().
        //
        try {
            moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
        } catch (CSFException loException) {
            loException.logException(this);
            throw new CSFRunTimeException(
                CSFUtil.formatMessage("ERR_CANNOT_REF_CSF_MANAGER", loException));
        }

        // Load the authenticators that will be responsible for performing
        // the authentication for this specific login module.
        moLAManager = new CSFLoginAuthenticatorManager(foSharedState, moCSFManager, msRealm);

        try {
            moLAManager.load(moCSFManager.getPreferences());
        } catch (CSFException loException) {
            loException.logException(this);
            throw new CSFRunTimeException(
                CSFUtil.formatMessage("ERR_AUTH_INIT_FAILED"),
                loException);
        }

        moLAManager.preInitialize(moSubject, moCallbackHandler, moSharedState, moOptions);

        moLAManager.postInitialize();

    } //initialize( Subject, CallbackHandler, Map, Map)

    /**
    * Perform authentication using the CSF-supported authenticator classes
    * loaded from the CSF preferences. The login module uses the specified
    * callback handler to communicate with the user. If the callback
    * handler is null this method throws a loginException. The user information
    * collected is passed off to the authenticator classes for authentication.
    *
    * @return <code>true</code> if authentication succeeded.
    *
    * @exception LoginException Thrown if authentication cannot proceed or
    * fails.
    */
    public boolean login() throws LoginException {

        //
        // At a minimum, we need to have a callback handler.
        //
        if (moCallbackHandler == null) {
            throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_NO_CALLBACK_HANDLER"));
        }

        //
        // Allow at least one of our Authenticators to receive data from the
        // callback handler into the shared state map.
        //
        moLAManager.preLogin();

        //
        // Authenticate the user.
        //
        try {
            moLAManager.authenticate();

        } catch (CSFException csfe) {
            csfe.logException( this);
            throw new CSFRunTimeException( CSFUtil.formatMessage( "ERR_AUTH_LOGIN_FAILED"), csfe);
        }

        mboolLoginSucceeded = moLAManager.postLogin();

        if (mboolLoginSucceeded) {
            return true;

        } else {
            CSFException.getExceptionLogger().error(CSFUtil.getLoginErrorMessages(moSharedState));
            throw new LoginException(
                CSFUtil.formatMessage("ERR_AUTH_LOGIN_FAILED", 
                CSFUtil.getLoginErrorMessages(moSharedState)));
        }

    } // login()

    /**
    * This method is called only if the overall security system determined
    * that authentication for the user has succeeded. Specifically if multiple
    * instances of this class are configured, authentication for each must
    * also succeed for this method to be called. If single sign-on is enabled
    * and the subject holds no token, an access token is created by the AMS
    * CSF Security Token Factory and added to the subject.
    *
    * @return <code>true</code> if the commit succeeded, <code>false</code> if
    * the preceding login did not succeed.
    *
    * @exception LoginException Thrown if the commit fails.
    */
    public boolean commit() throws LoginException {

        //
        // If our login call did not complete successfully, abort this method.
        //
        if (!mboolLoginSucceeded) {

            moLAManager.preAbort();

            moLAManager.postAbort();

            return false;
        }

        //
        // Give Authenticators an opportunity to process before commit.
        //
        moLAManager.preCommit();

        //
        // Allow Authenticators to provide addition information to the
        // Subject and/or the Principal objects.
        //
        moLAManager.postCommit();

        try {
            if (moCSFManager.getPreferences().enableSSO() && CSFUtil.getToken(moSubject) == null) {
                CSFUtil.addToken(
                    moSubject,
                    moCSFManager.getTokenFactory().createToken(
                        CSFUtil.getUsername(moSharedState),
                        CSFUtil.getAuthenticationMethod(moSharedState),
                        CSFUtil.getAttributes(moSharedState)));
            }

        } catch (CSFException loException) {
            loException.logException(this);
            throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_CANNOT_CREATE_TOKEN"));
        }

        //
        // If we got this far, we have successfully authenticated the user,
        // so indicate that the commit succeeded.
        //
        mboolCommitSucceeded = true;

        return true;

    } // commit()

    /**
    * Abort the login process.
    *
    * @return A boolean indicating success or failure. A true value is
    * returned if the abort call succeeds.
    *
    * @exception LoginException Thrown if the abort cannot be performed.
    */
    public boolean abort() throws LoginException {

        //
        // If the login call was unsuccessful, call the Authenticators'
        // preAbort and postAbort methods.
        //
        if (!mboolLoginSucceeded) {

            moLAManager.preAbort();

            moLAManager.postAbort();

            return false;
        }

        //
        // If the login call succeeded but the commit did not, abort the
        // Authenticators; otherwise logout so that the Subject remains clean
        // in the event another authentication attempt occurs.
        //
        if (mboolLoginSucceeded && !mboolCommitSucceeded) {

            moLAManager.preAbort();

            moLAManager.postAbort();

            mboolLoginSucceeded = false;

        } else {
            logout();
        }

        return true;

    } // abort()

    /**
    * Logout of the system. This method is called if the overall security
    * system determined that authentication for the user has succeeded.
    *
    * @return A boolean indicating success or failure. A value of true is
    * returned if the logout is successful. A logout is considered successful
    * regardless of whether the principal and token objects were removed,
    * because the objects may not exist.
    *
    * @exception LoginException Thrown if the logout cannot be performed.
    */
    public boolean logout() throws LoginException {

        //
        // Give authenticators an opportunity to process just before and after
        // logout.
        //
        moLAManager.preLogout();

        moLAManager.postLogout();

        //
        // Set the indicators so that this class instance looks as if it has
        // never been used for authentication.
        //
        mboolLoginSucceeded = false;
        mboolCommitSucceeded = false;

        return true;

    } // logout()

    /**
    * Provide the name of a class capable of acquiring a CSFManager instance.
    * The default is <CODE>"com.telbevex.csf.common.CSFDefaultManager"</CODE>.
    * Subclasses may return the fully-qualified name of another implementation.
    * 
    * @return The name of the class to be instantiated to handle retrieve
    * a CSFManager. 
    */
    protected String getCSFManagerImplClass() {
        return "com.telbevex.csf.common.CSFDefaultManager";
    } // getCSFManagerImplClass()

} // CSFBaseLoginModule
