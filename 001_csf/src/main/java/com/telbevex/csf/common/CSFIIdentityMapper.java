/*
 * Maps an external identity to a user ID string, either from a user ID with a map of attributes or
 * from a certificate.
 */
package com.telbevex.csf.common;

import java.util.HashMap;

/*--------------------------------------------------------------------------------*/

public interface CSFIIdentityMapper extends CSFIAuthServices
{

public String map ( String userID, HashMap attributes ) throws CSFException;

public String map ( CSFICertificate certificate ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
