/*
 * Declares a password object under CSFIAuthServices. init sets an alias, a CSFIPolicyProvider or
 * both; restrict lists and constraint checks test a candidate; getters return the plain or
 * encrypted form.
 */
package com.telbevex.csf.common;

import java.util.ArrayList;
import java.util.List;

/*--------------------------------------------------------------------------------*/

public interface CSFIPassword extends CSFIAuthServices
{

public void init ( String alias ) throws CSFException;

/**
 * Only this init overload takes the policy alone and declares no CSFException.
 */
public void init ( CSFIPolicyProvider policyProvider );

public void init ( String alias, CSFIPolicyProvider policyProvider ) throws CSFException;



/**
 * Restrict lists are raw ArrayList objects, so the element type is not checked at compile time;
 * there is a plain and an encrypted version.
 */
public void setRestrictList ( ArrayList listOfStrings );

public void setEncryptedRestrictList ( ArrayList listOfStrings );


public void generatePassword() throws CSFException;

public boolean verifyConstraints() throws CSFException;


/**
 * This overload adds an extra List of admin restrictions on top of the checks in the no-argument
 * form.
 */
public boolean verifyConstraints ( List adminRestrictions ) throws CSFException;



public String getPassword() throws CSFException;

public String getEncrypted() throws CSFException;

public String getEncrypted ( byte[] privateKey ) throws CSFException;


public boolean verifyPassword ( String password ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
