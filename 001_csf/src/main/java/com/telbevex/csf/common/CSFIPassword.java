/*
 * Holds one password together with a policy provider. The password is set through init or produced
 * by generatePassword, checked against the policy by verifyConstraints, and turned into an
 * encrypted string, with a salt if the caller gives one. verifyPassword compares it with a stored
 * encrypted value.
 */
package com.telbevex.csf.common;

import java.util.ArrayList;
import java.util.List;

/*--------------------------------------------------------------------------------*/

public interface CSFIPassword extends CSFIAuthServices
{

public void init ( String password ) throws CSFException;

public void init ( CSFIPolicyProvider policyProvider );

public void init ( String password, CSFIPolicyProvider policyProvider ) throws CSFException;



/**
 * Restricted strings can be supplied in clear form or in encrypted form.
 */
public void setRestrictList ( ArrayList listOfStrings );

public void setEncryptedRestrictList ( ArrayList listOfStrings );


public void generatePassword() throws CSFException;

public boolean verifyConstraints() throws CSFException;


/**
 * Has the same List-taking shape as verifyPasswordPolicy in the password manager.
 */
public boolean verifyConstraints ( List errors ) throws CSFException;



public String getPassword() throws CSFException;

public String getEncrypted() throws CSFException;

public String getEncrypted ( byte[] salt ) throws CSFException;


public boolean verifyPassword ( String encryptedPassword ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
