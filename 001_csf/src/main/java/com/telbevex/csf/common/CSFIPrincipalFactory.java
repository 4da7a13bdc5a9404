/*
 * Declares a factory that turns a principal name into a java.security.Principal, with no checked
 * exception.
 */
package com.telbevex.csf.common;

import java.security.Principal;

/*--------------------------------------------------------------------------------*/

public interface CSFIPrincipalFactory
{

public Principal getPrincipal ( String principalName );

}

/*--------------------------------------------------------------------------------*/
