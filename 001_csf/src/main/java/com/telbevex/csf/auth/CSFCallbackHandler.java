package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFICredential;
import com.telbevex.csf.common.CSFIToken;

import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * AMS CSF callback handler. This class provides information previously
 * collected from the user to the Authenticators where indicated by the
 * <code>Callback</code> objects provided to this class' handle method.
 * 
 */
public class CSFCallbackHandler implements CallbackHandler {

    //
    // Instance attributes
    //
    private String msUsername;
    private String msSecurityRealm;
    private Principal moPrincipal;
    private CSFICredential moCredential;
    private String msEncryptedPassword;
    private CSFIToken moToken;

    /**
    * Default constructor, takes no parameters so that this object may be
    * instantiated in the default fashion by the JAAS Configuration system.
    */
    public CSFCallbackHandler() {
        super();
    }

    public void setUsername(String fsUsername) {
        msUsername = fsUsername;
    }

    public void setSecurityRealm(String fsSecurityRealm) {
        msSecurityRealm = fsSecurityRealm;
    }

    public void setPrincipal(Principal foPrincipal) {
        moPrincipal = foPrincipal;
    }

    public void setCredential(CSFICredential foCredential) {
        moCredential = foCredential;
    }

    public void setEncryptedPassword(String fsEncryptedPassword) {
        msEncryptedPassword = fsEncryptedPassword;
    }

    public void setToken(CSFIToken foToken) {
        moToken = foToken;
    }

    /**
    * This method handles callbacks passed in from the LoginContext. It
    * populates the provided callbacks with the required information. If the
    * callback class type is not supported by this implementation, an
    * unsupported callback exception is thrown.
    *
    * @param foCallbacks An array (possibly of length 0) of callback objects
    * supplied by a caller and tailored to meet the needs of the underlying
    * authentication mechanism.
    *
    * @exception UnsupportedCallbackException Thrown when the callback is of an
    * unsupported type.
    */
    public void handle(Callback[] foCallbacks) throws UnsupportedCallbackException {

        for (int liIndex = 0; liIndex < foCallbacks.length; ++liIndex) {

            Callback loCallback = foCallbacks[liIndex];

            if (loCallback instanceof CSFUserIDCallback) {
                CSFUserIDCallback loUserIDCallback = (CSFUserIDCallback) loCallback;
                
                loUserIDCallback.setUserID( 
                    (moPrincipal == null ? null : ((CSFUserIDPrincipal) moPrincipal).getName()));

            } else if (loCallback instanceof CSFPasswordCallback) {
                CSFPasswordCallback loPasswordCallback = (CSFPasswordCallback) loCallback;
                loPasswordCallback.setPassword(
                    moCredential == null ? null: moCredential.getPassword().toCharArray());

            } else if (loCallback instanceof CSFEncryptedPasswordCallback) {
                CSFEncryptedPasswordCallback loEncryptedPasswordCallback
                    = (CSFEncryptedPasswordCallback) loCallback;
                loEncryptedPasswordCallback.setEncryptedPassword(msEncryptedPassword);

            } else if (loCallback instanceof CSFSecurityRealmCallback) {
                CSFSecurityRealmCallback loSecurityRealmCallback = (CSFSecurityRealmCallback) loCallback;
                loSecurityRealmCallback.setSecurityRealm(msSecurityRealm);

            } else if (loCallback instanceof CSFTokenCallback) {
                CSFTokenCallback loTokenCallback = (CSFTokenCallback) loCallback;
                loTokenCallback.setToken(moToken);

            // JAAS standard callbacks
            } else if (loCallback instanceof NameCallback) {
                NameCallback loNameCallback = (NameCallback) loCallback;
                loNameCallback.setName(msUsername);

            } else if (loCallback instanceof PasswordCallback) {
                PasswordCallback loPasswordCallback = (PasswordCallback) loCallback;
                loPasswordCallback.setPassword(
                    moCredential == null ? null: moCredential.getPassword().toCharArray());

            } else {
                throw new UnsupportedCallbackException(loCallback);

            }
        }

    } // handle( Callback[])

} // CSFCallbackHandler
