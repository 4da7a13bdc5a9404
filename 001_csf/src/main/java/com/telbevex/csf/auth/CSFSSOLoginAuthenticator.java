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
* Encapsulates the logic used to authenticate a user. This particular 
* authenticator receives a single encrypted userID, produced by an identity
* asserter, and recovers the userID and assertionID from it.<p> 
* 
* CSFSSOLoginAuthenticator implements the CSFILoginAuthenticator interface.<p>
*
*
*/

public class CSFSSOLoginAuthenticator implements CSFILoginAuthenticator, CSFConstants {
	
	protected Subject moSubject = null;
	protected CallbackHandler moCallbackHandler = null;
	protected Map moSharedState = null;
	protected Map moOptions = null;
	protected CSFManager moCSFManager = null;

	protected String msEncryptedUserID;
	protected String msUserID;
	protected String msAssertionID;
	
	protected Principal moPrincipal;

/**
* Constructor for a CSF SSO Login Authenticator 
* 
* @param foCSFManager the CSFManager instance
*/
public CSFSSOLoginAuthenticator (CSFManager foCSFManager) {
	moCSFManager = foCSFManager;
}

	/**
	* Initializes the object with the data from the CSFLoginModule.
	*
	* @param foSubject the Subject to be authenticated
	* @param foCallbackHandler the callback handler for the authenticator
	* @param foSharedState state shared with other configured modules
	* @param foOptions options specified in the login configuration
	*/
	public void preInitialize(Subject foSubject, CallbackHandler foCallbackHandler, Map foSharedState, Map foOptions) {
		
		moSubject = foSubject;
		moCallbackHandler = foCallbackHandler;
		moSharedState = foSharedState;
		moOptions = foOptions;
		
		msUserID = null;
		msAssertionID = null;
	}
	
	/**
	* Performs additional initialization required before the start of the authentication phase.
	* Nothing is done at this time.
	*/
	public void postInitialize() {
		//NOP
	}

	/**
	* Performs pre-authentication tasks before the start of the login phase.
	*/
	public void preLogin() throws LoginException {

		Callback[] loCallbacks = new Callback[1];
		loCallbacks[0] = new NameCallback("Username: ");
	
		try {
			moCallbackHandler.handle(loCallbacks);
			msEncryptedUserID = ((NameCallback)loCallbacks[0]).getName();
			msUserID = null;
       		msAssertionID = null;

			//just save the information..no real processing done here
	
		} catch (IOException loException) {
			throw new LoginException (CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
		} catch (UnsupportedCallbackException loException) {
			throw new LoginException (CSFUtil.formatMessage("ERR_AUTH_UNSUPPORTED_CALLBACK", loException.getMessage()));
		}
		
	}

	/**
	* Performs authentication processing. The encrypted userID is decrypted with the
	* session key and the userID and assertionID are extracted from it.<p>
	*
	* @return boolean true if the authentication attempt was successful
	*/
	public boolean authenticate() throws LoginException {
		try {
			String lsData = null;
         	String lsAssertedUserID = null;
         	String lsTempEncryptedUserID = null;

			// make sure we are receiving an encrypted userID
         	if (msEncryptedUserID == null || !msEncryptedUserID.startsWith("@@$!ENC!$@@"))
         	{
         		return false;
         	}

		  	// get rid of the encrypted userID tag and decrypts the remaining text using the session key
			lsTempEncryptedUserID = msEncryptedUserID.substring("@@$!ENC!$@@".length());
			lsData = moCSFManager.decryptSessionData(lsTempEncryptedUserID);

			// data must be in the form <token_type><userID>
			lsAssertedUserID = null;

			if (lsData.startsWith("SAML_TOKEN"))
			{
				// trim off the token_type
				lsAssertedUserID = lsData.substring("SAML_TOKEN".length());
			}
			
			else if(lsData.startsWith("INTERNAL_TOKEN")) {
				lsAssertedUserID = lsData.substring("INTERNAL_TOKEN".length());
			}
			else {
				return false;
			}

		  	msUserID 		= CSFUtil.getUserIDFromAssertedUserID (lsAssertedUserID);
			msAssertionID 	= CSFUtil.getAssertionIDFromAssertedUserID (lsAssertedUserID);

			return true;

		} catch (CSFException loException) {
			return false;
		}
		
	}
	
	/**
	* Performs post authentication tasks. No implementation is provided.
	*
	* @return boolean true if the authentication phase completed successfully
	*/
	public boolean postLogin() throws LoginException {
		// NOP
		return true;
	}

	/**
	* Performs tasks before commiting.
	*
	* @return boolean true if the pre commit processing completed successfully
	*/
	public boolean preCommit() throws LoginException {
		// NOP
		return true;
	}
	
	/**
	* Performs tasks after commiting. Any principals that will be added to the subject
	* or credentials that need to be added to the subject should be done in this
	* method.
	*
	* @return boolean true if the post commit processing completed successfully
	*/
	public boolean postCommit() throws LoginException {
		CSFIPrincipalFactory loPrincipalFactory = null;
		
		try {
			loPrincipalFactory = moCSFManager.getPrincipalFactory();
			
		} catch (CSFException loException) {
			throw new LoginException (CSFUtil.formatMessage("ERR_AUTH_CANNOT_CREATE_PRINCIPAL_FACTORY"));
		}
		
		moPrincipal = loPrincipalFactory.getPrincipal(msUserID);
		if (!moSubject.getPrincipals().contains(moPrincipal))
			moSubject.getPrincipals().add(moPrincipal);
		
		//clear instance variables after commit
		msUserID = null;
		msAssertionID = null;
		
		return true;
	}
	
	/**
	* Performs tasks before aborting on login failure.
	*
	* @return boolean true if the pre abort processing completed successfully
	*/
	public boolean preAbort() throws LoginException {
		//NOP
		return true;
	}
	
	/**
	* Performs tasks after aborting on login failure.
	*
	* @return boolean true if the post abort processing completed successfully
	*/
	public boolean postAbort() throws LoginException {

		//clear instance variables after abort
		msUserID = null;
		msAssertionID = null;
		moPrincipal = null;
		
		return true;
	}
	
	/**
	* Performs tasks before logging out the user.
	*
	* @return boolean true if the pre logout processing completed successfully
	*/
	public boolean preLogout() throws LoginException {
		//NOP
		return true;
	}
	
	/**
	* Performs tasks after logging the user out.
	*
	* @return boolean true if the post logout processing completed successfully
	*/
	public boolean postLogout() throws LoginException {
		
		//remove any references to the principal
		moSubject.getPrincipals().remove(moPrincipal);
		msUserID = null;
		msAssertionID = null;
		moPrincipal = null;
		
		return true;
	}
	
	/**
	* Gets the username used during authentication. This method should return null
	* if not authenticated.
	*
	* @return the username used during authentication or null
	*/
	public String 	getUsername(){
		return msUserID;
	}
	
	/**
	* Gets the authentication method used during authentication.
	*
	* @return the authentication method used during authentication.
	*/
	public int		getAuthenticationMethod(){
		return 1; 
	}

	/**
	* Gets additional attributes based on the authentication method used.
	*
	* @return a map containing additional attributes based on the authentication method used 
	*/
	public HashMap	getAttributes(){
		HashMap loAttributes;
				
		loAttributes = new HashMap ();
		loAttributes.put ("referencedtokenid", msAssertionID);
		
		return loAttributes;
	}

	/**
	* Retrieves the default security realm for the specified userID.
	*
	* @param fsUserID the userID to login
	* @return the name of the default security realm
	*/
	protected String getSecurityRealm(String fsUserID) throws CSFException {
		return moCSFManager.getPreferences().getDefaultSecurityRealm();
	}
	
}
