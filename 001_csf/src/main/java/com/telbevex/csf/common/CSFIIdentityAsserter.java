/*
 * Declares identity assertion under CSFIAuthServices: assertIdentity turns a user ID and opaque
 * credentials into a JAAS CallbackHandler, and assertUserID gets a user ID String from a coded
 * value.
 */
package com.telbevex.csf.common;

import javax.security.auth.callback.CallbackHandler;

/*--------------------------------------------------------------------------------*/

public interface CSFIIdentityAsserter extends CSFIAuthServices
{

public CallbackHandler assertIdentity ( String userID, Object credentials ) throws CSFException;

public String assertUserID ( String codedValue, Object credentials ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
