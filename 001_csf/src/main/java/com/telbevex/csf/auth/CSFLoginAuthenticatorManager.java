/*
 * Builds an ordered set of login authenticator levels from realm preferences and drives each
 * authenticator through the phases of a login, commit, abort and logout. load fills
 * moLoginAuthenticatorList, where each level holds one or more authenticators wrapped with bit
 * flags recording whether a login was attempted and succeeded. authenticate tries the
 * authenticators of each level in turn and stops at the first success in that level, so later
 * phases can tell authenticated, attempted-but-failed and untried authenticators apart. postLogin,
 * the commit and abort phases and logout all read those flags, so they only act meaningfully after
 * authenticate has run.
 */
package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.log4j.NDC;

public class CSFLoginAuthenticatorManager implements CSFConstants
{
	/**
	 * Outer list indexed by level id; each element is an ArrayList of LoginAuthenticatorWrapper,
	 * with level 0 coming from the preference LOGIN_AUTHENTICATOR_1.
	 */
	private ArrayList	moLoginAuthenticatorList				= new ArrayList();
	/**
	 * Map that receives the SSO username, authentication method and attributes in authenticate; it
	 * is the constructor's map, not the shared-state map passed to preInitialize.
	 */
	private Map				moSharedState										= null;
	private CSFManager	moCSFManager											= null;
	private String			msRealm													= null;

	/**
	 * Pairs an authenticator with a bit set of lifecycle flags; flags are only ever added, never
	 * cleared.
	 */
	private class LoginAuthenticatorWrapper
	{
		public static final int					UNKNOWN				= 0x00;
		public static final int					INSTANTIATED	= 0x01;
		public static final int					LOGINATTEMPTED= 0x02;
		public static final int					AUTHENTICATED	= 0x04;
		public static final int					COMMITTED			= 0x08;

		private CSFILoginAuthenticator	moLoginAuthenticator	= null;
		private int							miCurrState						= UNKNOWN;

		public LoginAuthenticatorWrapper(CSFILoginAuthenticator foLoginAuthenticator)
		{
			moLoginAuthenticator = foLoginAuthenticator;
			setState(INSTANTIATED);
		}

		public int getState()
		{
			return miCurrState;
		}

		public void setState(int fiState)
		{
			// ORs the flag in rather than replacing the state, so after instantiation, an attempt
			// and a success the value is 0x01 | 0x02 | 0x04 = 0x07.
			miCurrState |= fiState;
		}

		public CSFILoginAuthenticator getLoginAuthenticator()
		{
			return moLoginAuthenticator;
		}

		public boolean isLoginAttempted()
		{
			return (getState() & LOGINATTEMPTED) != 0;
		}

		public boolean isAuthenticated()
		{
			return (getState() & AUTHENTICATED) != 0;
		}

		public boolean isCommitted()
		{
			return (getState() & COMMITTED) != 0;
		}

		public void markLoginAttempted()
		{
			setState(LOGINATTEMPTED);
		}

		public void markAuthenticated()
		{
			setState(AUTHENTICATED);
		}

		public void markCommitted()
		{
			setState(COMMITTED);
		}
	}

	public CSFLoginAuthenticatorManager(Map foSharedState, CSFManager foCSFManager, String fsRealm)
	{
		moSharedState = foSharedState;
		moCSFManager = foCSFManager;
		msRealm = fsRealm;
	}

	/**
	 * Reads LOGIN_AUTHENTICATOR_1, LOGIN_AUTHENTICATOR_2 and so on for this realm until one is
	 * missing, so numbering must be contiguous; a gap ends loading at that point.
	 */
	public void load(CSFIPreferences foPreferences)
			throws CSFException
	{
		String lsAuthenticators = null;
		String lsAuthenticator = null;
		int liIndex = 1;

		while (true)
		{
			lsAuthenticators = (String) foPreferences.getPreference(msRealm, "LOGIN_AUTHENTICATOR_" + liIndex, false);
			if (lsAuthenticators == null)
			{
				break;
			}

			// One preference may list several authenticator class names separated by semicolons;
			// they all join the same level in the order written, and StringTokenizer skips empty
			// entries such as ";;".
			StringTokenizer loStringTokenizer = new StringTokenizer(lsAuthenticators, ";");

			while (loStringTokenizer.hasMoreTokens())
			{
				lsAuthenticator = loStringTokenizer.nextToken();

				try
				{
					CSFILoginAuthenticator loLoginAuthenticator = (CSFILoginAuthenticator) CSFUtil.manufactureObject(
							lsAuthenticator, null, moCSFManager.getProperties(), null, "login authenticator",
							new Class[] { CSFManager.class }, new Object[] { moCSFManager });
					// Preference numbers start at 1 while level ids start at 0, hence the minus
					// one.
					addAuthenticatorToList(liIndex - 1, moLoginAuthenticatorList, loLoginAuthenticator);
				}
				catch (CSFException loException)
				{
					// Any failure to build one authenticator aborts the whole load, leaving the
					// authenticators added so far in the list.
					throw new CSFException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
				}
			}

			liIndex++;
		}
	}

	public void preInitialize(Subject foSubject, CallbackHandler foCallbackHandler, Map foSharedState, Map foOptions)
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		// With no levels loaded getLastLevelId returns -1, so this and every other level loop runs
		// zero times.
		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					loLoginAuthenticator = loWrapper.getLoginAuthenticator();
					loLoginAuthenticator.preInitialize(foSubject, foCallbackHandler, foSharedState, foOptions);
				}
			}
		}
	}

	public void postInitialize()
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					loLoginAuthenticator = loWrapper.getLoginAuthenticator();
					loLoginAuthenticator.postInitialize();
				}
			}
		}
	}

	public void preLogin()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					loLoginAuthenticator = loWrapper.getLoginAuthenticator();
					loLoginAuthenticator.preLogin();
				}
			}
		}
	}

	/**
	 * Walks every level and, within a level, tries authenticators in list order until one returns
	 * true; a level with no success simply moves on to the next level without failing here.
	 */
	public void authenticate()
			throws LoginException, CSFException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		try
		{
			for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
			{
				loIterator = getLoginAuthenticators(liIndex);
				if (loIterator != null)
				{
					while (loIterator.hasNext())
					{
						loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
						loLoginAuthenticator = loWrapper.getLoginAuthenticator();

						// Tags log output with the authenticator being tried; each successful or
						// false result pops this entry before moving on.
						NDC.push("Trying authenticator: " + loLoginAuthenticator);

						// Marked before the call, so an authenticator that returns false or throws
						// still counts as attempted and later receives the abort callbacks.
						loWrapper.markLoginAttempted();

						try
						{
							if (loLoginAuthenticator.authenticate() == true)
							{
								loWrapper.markAuthenticated();

								// If the preferences indicate that SSO is enabled, set the
								// username, authentication method, and attributes in the
								// shared state object.
								try
								{
									// Only the first successful authenticator of each level writes
									// SSO data, so a later level that succeeds overwrites the
									// values set by an earlier one.
									if (moCSFManager.getPreferences().enableSSO() == true)
									{
										CSFUtil.setUsername(moSharedState, loLoginAuthenticator.getUsername());
										CSFUtil.setAuthenticationMethod(moSharedState, loLoginAuthenticator.getAuthenticationMethod());
										CSFUtil.setAttributes(moSharedState, loLoginAuthenticator.getAttributes());
									}
								}
								catch (CSFException loException)
								{
									loException.logException(this);
									// The CSFException is logged and replaced by a LoginException,
									// which the catch below rethrows unchanged.
									throw new LoginException(CSFUtil.formatMessage("ERR_AUTH_CANNOT_CREATE_TOKEN"));
								}

								NDC.pop();
								// Leaves only the inner loop, so the remaining authenticators of
								// this level are never tried or marked, while the next level is
								// still processed.
								break;
							}
						}
						catch (LoginException ex)
						{
							throw ex;
						}
						catch (Exception ex)
						{
							// Any non-LoginException, including a runtime exception from an
							// authenticator, surfaces as a CSFException.
							throw new CSFException("Authenticator failure", ex);
						}

						NDC.pop();
					}
				}
			}
		}
		finally
		{
			// Clears the thread's whole diagnostic context, which also removes the entry left
			// pushed when an exception skipped the pops above.
			NDC.clear();
		}
	}

	/**
	 * Returns true only when every level has an authenticated authenticator; a failing level sets
	 * the result to false but the loop still runs postLogin on the successful levels.
	 */
	public boolean postLogin()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		boolean lboolLoginSucceeded = true;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loLoginAuthenticator = getAuthenticatedLoginAuthenticator(liIndex);
			if (loLoginAuthenticator == null)
			{
				lboolLoginSucceeded = false;
			}
			else
			{
				loLoginAuthenticator.postLogin();
			}
		}

		return lboolLoginSucceeded;
	}

	public void preCommit()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					loLoginAuthenticator = loWrapper.getLoginAuthenticator();
					// Authenticated wrappers are committed and attempted-but-failed ones aborted;
					// wrappers never tried are skipped entirely.
					if (loWrapper.isAuthenticated() == true)
					{
						loLoginAuthenticator.preCommit();
					}
					else if (loWrapper.isLoginAttempted() == true)
					{
						loLoginAuthenticator.preAbort();
					}
				}
			}
		}
	}

	public void postCommit()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					loLoginAuthenticator = loWrapper.getLoginAuthenticator();
					if (loWrapper.isAuthenticated() == true)
					{
						// The committed flag is set before postCommit runs, so it is set even if
						// postCommit throws.
						loWrapper.markCommitted();
						loLoginAuthenticator.postCommit();
					}
					else if (loWrapper.isLoginAttempted() == true)
					{
						loLoginAuthenticator.postAbort();
					}
				}
			}
		}
	}

	/**
	 * Unlike preCommit, this calls preAbort on every attempted authenticator, including the ones
	 * that authenticated.
	 */
	public void preAbort()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					if (loWrapper.isLoginAttempted() == true)
					{
						loLoginAuthenticator = loWrapper.getLoginAuthenticator();
						loLoginAuthenticator.preAbort();
					}
				}
			}
		}
	}

	public void postAbort()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;
		Iterator loIterator = null;
		LoginAuthenticatorWrapper loWrapper = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loIterator = getLoginAuthenticators(liIndex);
			if (loIterator != null)
			{
				while (loIterator.hasNext())
				{
					loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
					if (loWrapper.isLoginAttempted() == true)
					{
						loLoginAuthenticator = loWrapper.getLoginAuthenticator();
						loLoginAuthenticator.postAbort();
					}
				}
			}
		}
	}

	/**
	 * Only the first authenticated authenticator of each level is notified, which is the only one
	 * authenticate can have marked in that level.
	 */
	public void preLogout()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loLoginAuthenticator = getAuthenticatedLoginAuthenticator(liIndex);
			if (loLoginAuthenticator != null)
			{
				loLoginAuthenticator.preLogout();
			}
		}
	}

	public void postLogout()
			throws LoginException
	{
		CSFILoginAuthenticator loLoginAuthenticator = null;

		for (int liIndex = getFirstLevelId(); liIndex <= getLastLevelId(); liIndex++)
		{
			loLoginAuthenticator = getAuthenticatedLoginAuthenticator(liIndex);
			if (loLoginAuthenticator != null)
			{
				loLoginAuthenticator.postLogout();
			}
		}
	}

	private Iterator getLoginAuthenticators(int fiLevelId)
	{
		ArrayList loLoginAuthenticators = getList(fiLevelId, moLoginAuthenticatorList);
		return loLoginAuthenticators == null ? null : loLoginAuthenticators.iterator();
	}

	/**
	 * Returns the first wrapper in the level with the authenticated flag, or null when the level
	 * is missing or none succeeded.
	 */
	private CSFILoginAuthenticator getAuthenticatedLoginAuthenticator(int fiLevelId)
	{
		Iterator loIterator = getLoginAuthenticators(fiLevelId);
		LoginAuthenticatorWrapper loWrapper = null;

		if (loIterator != null)
		{
			while (loIterator.hasNext())
			{
				loWrapper = (LoginAuthenticatorWrapper) loIterator.next();
				if (loWrapper.isAuthenticated() == true)
				{
					return getLoginAuthenticator(loWrapper);
				}
			}
		}

		return null;
	}

	private CSFILoginAuthenticator getLoginAuthenticator(LoginAuthenticatorWrapper foWrapper)
	{
		return foWrapper.getLoginAuthenticator();
	}

	private int getFirstLevelId()
	{
		return 0;
	}

	/**
	 * Level ids run from 0 to size minus 1 of the outer list, one per loaded preference.
	 */
	private int getLastLevelId()
	{
		return (moLoginAuthenticatorList.size() - 1);
	}

	private void addAuthenticatorToList(int fiLevelId, ArrayList foArray, CSFILoginAuthenticator foLoginAuthenticator)
	{
		ArrayList loList = getList(fiLevelId, foArray);

		if (loList == null)
		{
			loList = new ArrayList();
			// ArrayList.add at an index needs that index to be no greater than the current size;
			// load meets this when every earlier level received at least one authenticator, making
			// this an append.
			foArray.add(fiLevelId, loList);
		}

		LoginAuthenticatorWrapper loWrapper = new LoginAuthenticatorWrapper(foLoginAuthenticator);
		loList.add(loWrapper);
	}

	/**
	 * Returns null instead of throwing when the level id lies beyond the loaded levels, which
	 * callers treat as an empty level.
	 */
	private ArrayList getList(int fiLevelId, ArrayList foArray)
	{
		ArrayList loList = null;
		if (fiLevelId < foArray.size())
		{
			loList = (ArrayList) foArray.get(fiLevelId);
		}
		return loList;
	}
}
