package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;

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
 * Login module for standard CSF authentication, using user ID and password. The user ID, password, encrypted
 * password and security realm are obtained from the callback handler.
 *
 * @see javax.security.auth.spi.LoginModule
 */
public class CSFPasswordLoginModule implements CSFConstants, LoginModule
{
	private Subject						moSubject											= null;
	private CallbackHandler		moCallbackHandler							= null;
	private boolean						mboolLoginSucceeded						= false;
	private boolean						mboolCommitSucceeded					= false;
	private CSFManager				moCSFManager									= null;

	private String	msUserID													= null;
	private char []	moPassword												= null;
	private String	msEncryptedPassword								= null;
	private String	msSecurityRealm										= null;

	private Principal	moPrincipal 											= null;

	public void initialize(Subject foSubject, CallbackHandler foCallbackHandler, Map foSharedState, Map foOptions)
	{
		moSubject = foSubject;
		moCallbackHandler = foCallbackHandler;
		mboolLoginSucceeded = false;
		mboolCommitSucceeded = false;

		// Clear prior authentication.

		msUserID = null;
		clearPassword();

		try
		{
			moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
		}
		catch (CSFException loException)
		{
			throw new CSFRunTimeException(CSFUtil.formatMessage("ERR_CANNOT_REF_CSF_MANAGER", loException));
		}
	}

	public boolean login()
			throws LoginException
	{
		if (moCallbackHandler == null)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_NO_CALLBACK_HANDLER"));
		}

		// Callbacks for the user ID, password, encrypted password and security realm

		Callback [] loCallbacks = new Callback []
		{
				new CSFUserIDCallback(),
				new CSFPasswordCallback(),
				new CSFEncryptedPasswordCallback(),
				new CSFSecurityRealmCallback(),
		};

		// Invoke the callbacks to get the user ID, password, encrypted password and
		// security realm for the user.

		try
		{
			moCallbackHandler.handle(loCallbacks);
			msUserID = ((CSFUserIDCallback) loCallbacks [0]).getUserID();
			moPassword = ((CSFPasswordCallback) loCallbacks [1]).getPassword();
			((CSFPasswordCallback) loCallbacks [1]).clearPassword();
			msEncryptedPassword = ((CSFEncryptedPasswordCallback) loCallbacks [2]).getEncryptedPassword();
			msSecurityRealm = ((CSFSecurityRealmCallback) loCallbacks [3]).getSecurityRealm();
		}
		catch (IOException loException)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"));
		}
		catch (UnsupportedCallbackException loException)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_UNSUPPORTED_CALLBACK", loException.getMessage()));
		}

		// The decoded encrypted password starts with the salt. Hash the password entered by the
		// user with that salt, then compare the result with the encrypted password.

		try
		{
			CSFIEncoder loCoder = moCSFManager.getEncoder(msSecurityRealm);

			byte [] loSalt = new byte [ moCSFManager.getPreferences().getPasswordSaltSize(msSecurityRealm) ];
			System.arraycopy(loCoder.decode(msEncryptedPassword), 0, loSalt, 0, loSalt.length);

			CSFIPassword loPassword = moCSFManager.getPassword(msSecurityRealm);
			loPassword.init(new String(moPassword));

			String lsEnteredPassword = loPassword.getEncrypted(loSalt);

			if (CSFUtil.strEquals(lsEnteredPassword, msEncryptedPassword) == false)
			{
				mboolLoginSucceeded = false;
				msUserID = null;
				clearPassword();

				throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_INVALID_PASSWORD"));
			}

			mboolLoginSucceeded = true;
		}
		catch (CSFGlobalException loException)
		{
			throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_LOGIN_FAILED", loException.getMessage()));
		}

		return true;
	}

	public boolean commit()
			throws LoginException
	{
		if (mboolLoginSucceeded == false)
		{
			return false;
		}

		// If we get here, the user has been successfully authenticated. However, at this point
		// we have not yet added the authenticated principal to the subject.

		moPrincipal = CSFUserIDPrincipal.getInstance(msUserID);
		if (!moSubject.getPrincipals().contains(moPrincipal))
		{
			moSubject.getPrincipals().add(moPrincipal);
		}

		msUserID = null;
		clearPassword();

		mboolCommitSucceeded = true;
		return true;
	}

	public boolean abort()
			throws LoginException
	{
		if (mboolLoginSucceeded == false)
		{
			return false;
		}
		else if ((mboolLoginSucceeded == true && mboolCommitSucceeded == false) == true)
		{
			mboolLoginSucceeded = false;
			msUserID = null;
			clearPassword();
			moPrincipal = null;
		}
		else
		{
			logout();
		}

		return true;
	}

	public boolean logout()
			throws LoginException
	{
		moSubject.getPrincipals().remove(moPrincipal);

		mboolLoginSucceeded = false;
		mboolCommitSucceeded = false;
		msUserID = null;
		clearPassword();
		moPrincipal = null;

		return true;
	}

	/**
	 * Returns the class name of the CSF Manager implementation to be used by this login module.
	 * 
	 * @return	the class name of the CSF Manager implementation.
	 */
	protected String getCSFManagerImplClass()
	{
		return "com.telbevex.csf.common.CSFDefaultManager";
	}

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
