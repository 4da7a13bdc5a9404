/*
 * Gathers a user name and password through the JAAS callback handler in preLogin, adds a principal
 * for that name to the subject on commit, and removes it again on logout. The name and password
 * are held from preLogin until commit, abort or logout clears them. The manager reads getUsername
 * right after authenticate, before postCommit clears it.
 */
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
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Implementation of the CSFILoginAuthenticator that uses user name / password authentication. This authenticator
 * does not check the user password -- instead, it simply invokes the username and password callback, accesses the
 * user name and password values returned by the callback handler, then returns an indication that authentication
 * was successful.
 */
public class CSFPasswordLoginAuthenticator implements CSFILoginAuthenticator, CSFConstants
{
	protected Subject			moSubject									= null;
	protected CallbackHandler	moCallbackHandler					= null;
	protected Map 						moSharedState 						= null;
	protected Map 						moOptions 								= null;
	protected CSFManager			moCSFManager							= null;

	/**
	 * Set by preLogin; cleared by preInitialize, postCommit, postAbort and postLogout.
	 */
	private String	msUserID													= null;
	private char []	moPassword													= null;
	/**
	 * Principal added to the subject on commit; kept so postLogout can remove that same object.
	 */
	private Principal	moPrincipal 											= null;
	private String	msDN																= null;

	/**
	 * Creates a new password login authenticator module.
	 */
	public CSFPasswordLoginAuthenticator(CSFManager foCSFManager)
	{
		moCSFManager = foCSFManager;
	}

	public void preInitialize(Subject foSubject, CallbackHandler foCallbackHandler, Map foSharedState, Map foOptions)
	{
		moSubject = foSubject;
		moCallbackHandler = foCallbackHandler;
		moSharedState = foSharedState;
		moOptions = foOptions;

		// Clear prior authentication.

		msUserID = null;
		// Wipes credentials left over from an earlier login if this instance is reused.
		clearPassword();
	}

	public void postInitialize()
	{
	}

	public void preLogin()
			throws LoginException
	{
		// Asks for the name and password in a single handle call; the false flag makes the
		// password prompt non-echoing.
		Callback [] loCallbacks = new Callback []
		{
				new NameCallback("Username: "),
				new PasswordCallback("Password: ", false)
		};

		try
		{
			moCallbackHandler.handle(loCallbacks);
			msUserID = ((NameCallback) loCallbacks [0]).getName();
			moPassword = ((PasswordCallback) loCallbacks [1]).getPassword();
			// A handler may leave the password unset; the empty array keeps the field non-null
			// after preLogin succeeds.
			if (moPassword == null)
			{
				moPassword = new char [0];
			}
		}
		catch (IOException loException)
		{
			// The cause is not attached; only the formatted message reaches the caller.
			throw new LoginException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
		}
		catch (UnsupportedCallbackException loException)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_UNSUPPORTED_CALLBACK", loException.getMessage()));
		}
	}

	public boolean authenticate()
			throws LoginException
	{
		return true;
	}


	public boolean postLogin()
			throws LoginException
	{
		return true;
	}

	public boolean preCommit()
			throws LoginException
	{
		return true;
	}

	public boolean postCommit()
			throws LoginException
	{
		CSFIPrincipalFactory loPrincipalFactory = null;

		try
		{
			loPrincipalFactory = moCSFManager.getPrincipalFactory();
		}
		catch (CSFException loException)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_CANNOT_CREATE_PRINCIPAL_FACTORY"));
		}

		// The principal comes from the user name gathered in preLogin, so postCommit must follow
		// preLogin on the same instance; it is added only if the subject does not already contain
		// it.
		moPrincipal = loPrincipalFactory.getPrincipal(msUserID);
		if (!moSubject.getPrincipals().contains(moPrincipal))
		{
			moSubject.getPrincipals().add(moPrincipal);
		}

		// The credentials are no longer needed once the principal is in the subject.
		msUserID = null;
		clearPassword();

		return true;
	}

	public boolean preAbort()
			throws LoginException
	{
		return true;
	}

	public boolean postAbort()
			throws LoginException
	{
		msUserID = null;
		clearPassword();
		moPrincipal = null;

		return true;
	}

	public boolean preLogout()
			throws LoginException
	{
		return true;
	}

	public boolean postLogout()
			throws LoginException
	{
		moSubject.getPrincipals().remove(moPrincipal);

		msUserID = null;
		clearPassword();
		moPrincipal = null;

		return true;
	}

	public String getUsername()
	{
		return msUserID;
	}

	public int getAuthenticationMethod()
	{
		return 2;
	}

	public HashMap getAttributes()
	{
		return null;
	}

	/**
	 * The user ID argument is not used; every user gets the default realm from preferences.
	 */
	protected String getSecurityRealm(String fsUserID)
			throws CSFException
	{
		return moCSFManager.getPreferences().getDefaultSecurityRealm();
	}

	/**
	 * Overwrites each character with a space before dropping the reference, so the array no longer
	 * holds the password even if other code still refers to it; a null array is left alone.
	 */
	private void clearPassword()
	{
		if (moPassword == null)
		{
			return;
		}

		for (int liIndex = 0; liIndex < moPassword.length; liIndex++)
		{
			moPassword[liIndex] = ' ';
		}

		moPassword = null;
	}

}
