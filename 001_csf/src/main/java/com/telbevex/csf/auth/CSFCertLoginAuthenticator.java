package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPrincipalFactory;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Authenticates certificate-based logins. The user identification is obtained
 * through a <code>NameCallback</code> as encrypted session data, which is
 * decrypted and must carry an X.509 marker.
 * 
 */
public class CSFCertLoginAuthenticator implements CSFILoginAuthenticator, CSFConstants {

    //
    // Instance attributes
    //

    // The subject being authenticated.
    protected Subject moSubject = null;

    // The callback handler for the provider of the data that the Authenticator
    // will use to perform authentication.  The Authenticator specifies the
    // types of information that it requires to perform authentication, and the
    // callback handler sets the information into the appropriate callbacks.
    protected CallbackHandler moCallbackHandler = null;

    // The state shared between multiple instances of this Authenticator.
    protected Map moSharedState = null;

    // Attributes from the login configuration for the authentication scheme
    // that this Authenticator represents.
    protected Map moOptions = null;

    // The AMS CSF Common Framework Manager that provides the Authenticator
    // with authentication services.
    protected CSFManager moCSFManager = null;

    //
    // Variable Information
    //
    private String msEncryptedUserID;
    private String msUserID;
    private Principal moPrincipal;

    /**
    * Initialize this object.
    */
    public CSFCertLoginAuthenticator( CSFManager foCSFManager) {
        super();
        moCSFManager = foCSFManager;
    }

    /**
    * Authenticator initialization.  The AMS CSF Authenticator Manager calls
    * this method. The initialization steps performed are:
    * <ol>
    *   <li>set up of instance variables. </li>
    * </ol>
    *
    * @param foSubject Stored for use during commit and logout.
    * @param foCallbackHandler Stored for use during the <code>preLogin</code>
    *   method.
    * @param foSharedState Stored.
    * @param foOptions Stored.
    */
    public void preInitialize(
        Subject foSubject,
        CallbackHandler foCallbackHandler,
        Map foSharedState,
        Map foOptions) {

        moSubject = foSubject;
        moCallbackHandler = foCallbackHandler;
        moSharedState = foSharedState;
        moOptions = foOptions;

        msUserID = null;

    } // preInitialize( Subject, CallbackHandler, Map, Map)

    /**
    * Perform additional initialization.
    */
    public void postInitialize() {
        // no implementation
    } // postInitialize()

    /**
    * Request the encrypted user identification. The implementation of this
    * method sets a <code>NameCallback</code> and processes it to obtain the
    * information identifying the user.
    *
    * @exception LoginException Thrown if there is a problem communicating with
    *   the authentication provider.
    */
    public void preLogin() throws LoginException {

        Callback loCallbacks[] = new Callback[1];
        loCallbacks[0] = new NameCallback("Username: ");

        try {

            //
            // Grab all of the information that we need in order to perform
            // authentication.
            //
            moCallbackHandler.handle(loCallbacks);
            msEncryptedUserID = ((NameCallback)loCallbacks[0]).getName();
            msUserID = null;


        } catch (IOException loException) {
            throw new LoginException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));

        } catch (UnsupportedCallbackException loException) {
            throw new LoginException(
                CSFUtil.formatMessage(
                    "ERR_AUTH_UNSUPPORTED_CALLBACK", 
                    loException.getMessage()));
        }

    } // preLogin()

    /**
    * Perform the actual authentication. The encrypted session data is
    * decrypted and, if it carries the X.509 marker, the user ID is taken
    * from the remainder.
    *
    * @return A boolean indicating whether the user has been authenticated.
    */
    public boolean authenticate() throws LoginException {

        try {
            String lsData = null;
            String lsTempEncryptedUserID = null;
            if (msEncryptedUserID == null
                || !msEncryptedUserID.startsWith("@@$!ENC!$@@")) {
                return false;
            }
    
            // Remove Encrypted Data Tag from hex encoded data.
            lsTempEncryptedUserID =
                msEncryptedUserID.substring("@@$!ENC!$@@".length());

            // Decode and Decrypt the Hex encoded Encrypted session data
            lsData = moCSFManager.decryptSessionData(lsTempEncryptedUserID);
    
            if (!lsData.startsWith("X.509")) {
                return false;
            }
            msUserID = lsData.substring("X.509".length());

            return true;

        } catch ( CSFException loException) {
            return false;
        }

    } // authenticate()

    /**
    * Perform additional authentication-related tasks. This implementation
    * perform no additional processing.
    *
    * @return <code>true</code>.
    */
    public boolean postLogin() throws LoginException {
        return true;
    } // postLogin()

    /**
    * Perform additional authentication-related tasks. This implementation
    * perform no additional processing.
    *
    * @return <code>true</code>.
    */
    public boolean preCommit() throws LoginException {
        return true;
    }

    /**
    * Add the principal obtained from the principal factory to the subject.
    *
    * @return <code>true</code> on success.
    */
    public boolean postCommit() throws LoginException {

        CSFIPrincipalFactory loPrincipalFactory = null;

        try {
            loPrincipalFactory = moCSFManager.getPrincipalFactory();
        } catch( CSFException e) {
            throw new LoginException( CSFUtil.formatMessage(
                "ERR_AUTH_CANNOT_CREATE_PRINCIPAL_FACTORY"));
        }

        moPrincipal = loPrincipalFactory.getPrincipal( msUserID);

        if( !moSubject.getPrincipals().contains( moPrincipal)) {
            moSubject.getPrincipals().add( moPrincipal);
        }

        msUserID = null;

        return true;

    } // postCommit()

    /**
    * Handle a possible abort call. This method handles the abort call from the
    * AMS CSF Authenticator Manager. The processing for this call perform no
    * additional processing.
    *
    * @return <code>true</code>
    */
    public boolean preAbort() throws LoginException {
        return true;
    } // preAbort()

    /**
    * Handle a possible abort call. This method handles the abort call from the
    * AMS CSF Authenticator Manager. Processing for this call resets all
    * instance variables.
    *
    * @return <code>true</code>
    */
    public boolean postAbort() throws LoginException {

        msUserID = null;
        moPrincipal = null;

        return true;
    } // postAbort()

    /**
    * Perform additional logout-related tasks. This implementation perform no
    * additional processing.
    *
    * @return <code>true</code>.
    */
    public boolean preLogout() throws LoginException {
        return true;
    } // preLogout()

    /**
    * Remove the principal from the subject and reset the instance variables.
    *
    * @return <code>true</code>.
    */
    public boolean postLogout() throws LoginException {

        moSubject.getPrincipals().remove( moPrincipal);

        msUserID = null;
        moPrincipal = null;

        return true;
    } // postLogout()

    public String getUsername() {
        return msUserID;
    }

    /**
    * Returns the type of authentication performed by the user.
    *
    * @return The authentication method code for certificate authentication.
    */
    public int getAuthenticationMethod() {
        return 4;
    }

    /**
    * Returns the attributes for the user.
    *
    * @return <code>null</code>; no attributes are provided.
    */
    public HashMap getAttributes() {
        return null;
    }

    protected String getSecurityRealm( String fsUserID) throws CSFException {
        return moCSFManager.getPreferences().getDefaultSecurityRealm();
    } // getSecurityRealm( String)

} // class CSFCertLoginAuthenticator
