/*
 * Creates tokens either from a user ID, an authentication method and an attribute map, or from a
 * string through importToken. A signing device is supplied through init, and tokens are
 * registered, looked up and deregistered by ID.
 */
package com.telbevex.csf.common;

import java.util.HashMap;

/*--------------------------------------------------------------------------------*/

public interface CSFITokenFactory extends CSFIAuthServices
{

	public void init ( CSFISigningDevice signDevice ) throws CSFException;


	public CSFIToken importToken ( String tokenData ) throws CSFException;


	public void registerToken ( String id, CSFIToken token );

	/**
	 * A lookup needs both the ID and an assertion ID, the kind of value that
	 * CSFIToken.getAssertionID returns.
	 */
	public CSFIToken getToken ( String id, String assertID );

	public void deregisterToken ( String id, CSFIToken token );


	public CSFIToken createToken ( String id, int authenticationMethod, HashMap attrs ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
