package com.telbevex.csf.auth;

import javax.security.auth.callback.Callback;

/**
 * This class encapsulates the details of a password callback. It holds a copy of the password as a char [].
 */
public class CSFPasswordCallback implements Callback
{
	private char []	moPassword	= null;

	/**
	 * Sets the password value.
	 * 
	 * @param foPassword	the new password
	 */
	public void setPassword(char [] foPassword)
	{
		moPassword = foPassword != null ? foPassword.clone() : null;
	}

	/**
	 * Gets the password value.
	 * 
	 * @return	the password value.
	 */
	public char [] getPassword()
	{
		return moPassword != null ? moPassword.clone() : null;
	}

	/**
	 * Clears the password value.
	 */
	public void clearPassword()
	{
		if (moPassword != null)
		{
			for (int liIndex = 0; liIndex < moPassword.length; liIndex++)
			{
				moPassword[liIndex] = ' ';
			}
		}
	}
}
