/*
 * Describes a token built from an issuer, a domain, an expiry period and tolerance, a username, an
 * authentication method and an attribute map. The token is then generated, signed and checked by
 * verify, which takes a List alongside its boolean result. The signing device is supplied only
 * through init, since sign takes no arguments. Tokens travel as strings through importToken and
 * exportToken, and one token can reference another.
 */
package com.telbevex.csf.common;

import java.util.HashMap;
import java.util.List;

/*--------------------------------------------------------------------------------*/

public interface CSFIToken extends CSFIAuthServices
{

	public void init ( CSFISigningDevice signDevice ) throws CSFException;




	public boolean isLocked();


	public void setIssuer ( String name );

	public void setDomain ( String name );

	/**
	 * The expiry period and its tolerance are passed as strings, not as numbers.
	 */
	public void setExpiryPeriod ( String period );

	public void setExpiryPeriodTolerance ( String tolerance );

	public void setUsername ( String id );

	public String getUsername();


	public void setAuthenticationMethod ( int authenticationMethodType );

	public void setAttributes ( HashMap attrs );

	public HashMap getAttributes();


	public void setReferencedToken ( CSFIToken referencedToken );

	public String getAssertionID();


	public void importToken ( String tokenData ) throws CSFException;

	public String exportToken() throws CSFException;


	public void generate() throws CSFException;


	public void sign() throws CSFException;

	public boolean verify ( List errors );

}

/*--------------------------------------------------------------------------------*/
