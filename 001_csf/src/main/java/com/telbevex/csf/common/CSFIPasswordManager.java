/*
 * Describes a per-user session built on passwords and a shared secret. setupPassword or
 * generatePassword yields a CSFIPassword, verifyPasswordPolicy checks it, and login or createUser
 * binds a user ID to an int role. Application passwords are registered, read and changed by alias.
 * The secret is a password string plus byte data; it is generated, decrypted with a private key or
 * cleared, and the encryptAllPasswords and decryptAllPasswords calls take it as their arguments.
 * The surrogate methods let one manager change another user's passwords.
 */
package com.telbevex.csf.common;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/*--------------------------------------------------------------------------------*/

public interface CSFIPasswordManager extends CSFIAuthServices
{

/*****************************************************/
public CSFIPassword setupPassword ( String password ) throws CSFException;

/**
 * These overloads add a clear restrict list and then an encrypted one, matching the two list
 * setters on CSFIPassword.
 */
public CSFIPassword setupPassword ( String password, ArrayList listOfStrings ) throws CSFException;

public CSFIPassword setupPassword ( String password, ArrayList listOfStrings, ArrayList listOfEncryptedStrings ) throws CSFException;

public CSFIPassword generatePassword() throws CSFException;

public boolean verifyPasswordPolicy ( CSFIPassword passwordObject ) throws CSFException;

public boolean verifyPasswordPolicy ( CSFIPassword passwordObject, List errors ) throws CSFException;

/**
 * This login takes a password object and an encrypted password; the two-argument overload takes no
 * credential and declares no CSFException.
 */
public void login ( String userID, int roleType, CSFIPassword passwordObject, String encryptedPassword ) throws CSFException;

public void login ( String userID, int roleType );

public void setRole ( int roleType ) throws CSFException;

public int getRole();

/**
 * Returns a CSFIPasswordManager, the same type that registerSurrogate accepts.
 */
public CSFIPasswordManager createUser ( String userID, int roleType, CSFIPassword passwordObject ) throws CSFException;

public boolean isAuthenticated();


/*****************************************************/
public void setCommonAdminKeyStoreAlias ( String alias );

public String getCommonAdminKeyStoreAlias();

public void setCommonAdminApplicationAlias ( String alias );

public String getCommonAdminApplicationAlias();

/*****************************************************/
public CSFIPassword getPassword();

public boolean isAdmin();

public void registerExistingSecret ( String secret );

public String getSecret() throws CSFException;

public void registerExistingApplication ( String alias, String secret ) throws CSFException;

public void registerNewApplication ( String alias, String secret ) throws CSFException;

/**
 * Only the clear-password form declares CSFException, so this form cannot signal failure through
 * an exception.
 */
public String getApplicationPassword ( String alias );

public String getApplicationClearPassword ( String alias ) throws CSFException;

public String getUserID();

public void changeApplicationPassword ( String alias, String secret ) throws CSFException;

public void changePassword ( CSFIPassword passwordObject ) throws CSFException;

public void registerSurrogate ( CSFIPasswordManager surrogatePasswordManager ) throws CSFException;


/**
 * The surrogate change methods name their target by userID rather than by taking a manager.
 */
public void changeSurrogateApplicationPassword ( String userID, String alias, String secret ) throws CSFException;


public void changeSurrogatePassword ( String userID, CSFIPassword password ) throws CSFException;


/*****************************************************/
public void clearSecret();

/**
 * Takes the same password-object and encrypted-password pair that the full login takes.
 */
public void generateSecret ( CSFIPassword passwordObject, String encryptedPassword ) throws CSFException;


/**
 * secretPassword and secretData have the types that getSecretPassword and getSecretData return, so
 * the pair from one manager can be passed straight into these calls.
 */
public void decryptPassword ( String alias, String secretPassword, byte[] secretData ) throws CSFException;

public void decryptAllPasswords ( String secretPassword, byte[] secretData ) throws CSFException;


public void decryptSecret ( PrivateKey key ) throws CSFException;

public byte[] getSecretData();

public String getSecretPassword();


public void encryptAllPasswords ( String secretPassword, byte[] secretData ) throws CSFException;


public void loadKeyStoreData() throws CSFException;

public boolean getUseEncPassword();

public void setUseEncPassword ( boolean useEncPassword );

public Subject getSubject();


}

/*--------------------------------------------------------------------------------*/
