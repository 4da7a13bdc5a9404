/*
 * Declares the password and secret manager built on CSFIPassword. setupPassword and
 * generatePassword produce CSFIPassword objects and verifyPasswordPolicy checks them. login, roles
 * and createUser cover authentication, and the application methods store and return per-alias
 * passwords. A group of secret methods generates, decrypts and clears a shared secret used with
 * key bytes or a PrivateKey. It also holds the common admin aliases, a surrogate manager and a
 * JAAS Subject.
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
public CSFIPassword setupPassword ( String alias ) throws CSFException;

/**
 * The setupPassword overloads add lists step by step, first plain restricted strings and then
 * encrypted ones, as raw ArrayList values.
 */
public CSFIPassword setupPassword ( String alias, ArrayList listOfStrings ) throws CSFException;

public CSFIPassword setupPassword ( String alias, ArrayList listOfStrings, ArrayList listOfEncryptedStrings ) throws CSFException;

public CSFIPassword generatePassword() throws CSFException;

public boolean verifyPasswordPolicy ( CSFIPassword passwordObject ) throws CSFException;

public boolean verifyPasswordPolicy ( CSFIPassword passwordObject, List adminRestrictions ) throws CSFException;

/**
 * This login overload takes a key store name, an int login type, the password object and a common
 * application alias.
 */
public void login ( String keyStore, int loginType, CSFIPassword passwordObject, String commonAppAlias ) throws CSFException;

/**
 * Unlike the four-argument form, this login declares no CSFException, so failures cannot come back
 * as a checked exception.
 */
public void login ( String commonAppAlias, int loginType );

public void setRole ( int roleType ) throws CSFException;

public int getRole();

/**
 * Returns a new CSFIPasswordManager, not void, so the caller gets a separate manager for the
 * created user.
 */
public CSFIPasswordManager createUser ( String keyStore, int loginType, CSFIPassword passwordObject ) throws CSFException;

public boolean isAuthenticated();


/*****************************************************/
public void setCommonAdminKeyStoreAlias ( String alias );

public String getCommonAdminKeyStoreAlias();

public void setCommonAdminApplicationAlias ( String alias );

public String getCommonAdminApplicationAlias();

/*****************************************************/
public CSFIPassword getPassword();

public boolean isAdmin();

/**
 * Registration and password getters work on a String alias. getApplicationPassword declares no
 * exception, but getApplicationClearPassword can throw CSFException.
 */
public void registerExistingSecret ( String secret );

public String getSecret() throws CSFException;

public void registerExistingApplication ( String alias, String secret ) throws CSFException;

public void registerNewApplication ( String alias, String secret ) throws CSFException;

public String getApplicationPassword ( String alias );

public String getApplicationClearPassword ( String alias ) throws CSFException;

public String getUserID();

public void changeApplicationPassword ( String alias, String secret ) throws CSFException;

public void changePassword ( CSFIPassword passwordObject ) throws CSFException;

/**
 * Takes a second CSFIPasswordManager; the two surrogate change methods that follow take a key
 * store name as well.
 */
public void registerSurrogate ( CSFIPasswordManager surrogatePasswordManager ) throws CSFException;


public void changeSurrogateApplicationPassword ( String keyStore, String alias, String secret ) throws CSFException;


public void changeSurrogatePassword ( String keyStore, CSFIPassword password ) throws CSFException;


/*****************************************************/
public void clearSecret();

/**
 * Creating the secret takes a CSFIPassword and a DN alias; clearSecret, getSecretData and
 * getSecretPassword handle it after that.
 */
public void generateSecret ( CSFIPassword passwordObject, String dnAlias ) throws CSFException;


/**
 * Decryption comes in three forms: one password by alias and DN with key bytes, all passwords
 * under an LDAP alias, or the secret itself with a PrivateKey.
 */
public void decryptPassword ( String alias, String dn, byte[] key ) throws CSFException;

public void decryptAllPasswords ( String ldapAlias, byte[] keyData ) throws CSFException;


public void decryptSecret ( PrivateKey key ) throws CSFException;

public byte[] getSecretData();

public String getSecretPassword();


/**
 * Pairs with decryptAllPasswords, but takes a DN where decryption takes an LDAP alias.
 */
public void encryptAllPasswords ( String dn, byte[] key ) throws CSFException;


/**
 * getUseEncPassword and setUseEncPassword hold one boolean flag; loadKeyStoreData is the only
 * method in this group that can throw.
 */
public void loadKeyStoreData() throws CSFException;

public boolean getUseEncPassword();

public void setUseEncPassword ( boolean useEncPassword );

public Subject getSubject();


}

/*--------------------------------------------------------------------------------*/
