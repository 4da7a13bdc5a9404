/*
 * Turns a token, named by a type string, into an identity: assertIdentity gives it as a JAAS
 * CallbackHandler and assertUserID as a plain user ID string.
 */
package com.telbevex.csf.common;

import javax.security.auth.callback.CallbackHandler;

/*--------------------------------------------------------------------------------*/

public interface CSFIIdentityAsserter extends CSFIAuthServices
{

public CallbackHandler assertIdentity ( String tokenType, Object token ) throws CSFException;

public String assertUserID ( String tokenType, Object token ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
