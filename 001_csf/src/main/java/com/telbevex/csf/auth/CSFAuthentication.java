package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFIAuthentication;
import com.telbevex.csf.common.CSFICredential;
import com.telbevex.csf.common.CSFUtil;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Default client authentication class. This class allows a client to supply
 * the core authentication service with credentials. If authentication is
 * successful, a <code>Subject</code> is returned.
 * 
 */
public class CSFAuthentication extends CSFAuthServices implements CSFIAuthentication {

    private LoginContext moLoginContext;

    public CSFAuthentication(String fsSecurityRealm) {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    public Object getEngine() {
        return this;
    }

    public void init() {
        setState(2);
    }

    public void login(Principal foPrincipal, CSFICredential foCredential, String fsEncryptedPassword)
            throws CSFAuthenticationException {

        assertState(2, "authentication");

        //
        // Create a CallbackHandler and a LoginContext.  Set up the CallbackHandler
        // with the objects that the LoginModule/Authenticator will require in
        // order to authenticate the caller.
        //
        try {
            CSFCallbackHandler loCallbackHandler = new CSFCallbackHandler();
            loCallbackHandler.setSecurityRealm(getSecurityRealm());
            loCallbackHandler.setPrincipal(foPrincipal);
            loCallbackHandler.setUsername(foPrincipal.getName());
            loCallbackHandler.setCredential(foCredential);
            loCallbackHandler.setEncryptedPassword(fsEncryptedPassword);

            moLoginContext =
                new LoginContext(
                    getAuthManager().getPreferences().getLoginConfigurationName(
                        getSecurityRealm()),
                    loCallbackHandler);
        } catch (LoginException loException) {
            throw new CSFAuthenticationException(
                CSFUtil.formatMessage(
                    "ERR_AUTH_CANNOT_CREATE_LOGIN_CONTEXT"),
                loException);
        }

        //
        // Attempt the login.  If any of the Authenticators fail, a
        // LoginException will be thrown.
        //
        try {
            moLoginContext.login();
        } catch (LoginException loException) {
            throw new CSFAuthenticationException(
                CSFUtil.formatMessage(
                    "ERR_AUTH_ERROR"),
                loException);
        }

        setState( 4);

    } // login( Principal, CSFICredential, String)

    public void login(CallbackHandler foCallbackHandler) throws CSFAuthenticationException {

        assertState(2, "authentication");

        //
        // Create a LoginContext.  Initialize with the CallbackHandler provided to
        // this method.
        //
        try {
            moLoginContext =
                new LoginContext(
                    getAuthManager().getPreferences().getLoginConfigurationName(
                        getSecurityRealm()),
                    foCallbackHandler);

        } catch (LoginException loException) {
            throw new CSFAuthenticationException(
                CSFUtil.formatMessage(
                    "ERR_AUTH_CANNOT_CREATE_LOGIN_CONTEXT"),
                loException);
        }

        //
        // Attempt the login.  If any of the Authenticators fail, a
        // LoginException will be thrown.
        //
        try {
            moLoginContext.login();

        } catch (LoginException loException) {
            throw new CSFAuthenticationException(
                CSFUtil.formatMessage(
                    "ERR_AUTH_ERROR"),
                loException);
        }

        setState( 4);

    } // login( CallbackHandler)

    public Subject getSubject() {
        assertState(4, "authentication");

        return moLoginContext.getSubject();
    }

}
