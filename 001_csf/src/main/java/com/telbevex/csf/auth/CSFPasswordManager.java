/*
 * Keeps a user's login-derived secret and a set of application passwords, held either as plain
 * text or as encoded ciphertext under a password-based key built from that secret. An
 * authenticated login goes through the realm's authentication service, then generateSecret derives
 * a secret password and saved key data from the entered password and a salt. encryptPassword and
 * decryptPassword move each alias between the encrypted and the clear map. getSecret packs the
 * secret, encrypts it with a keystore public key and caches the encoded result. A manager whose
 * keystore load included the private key can decrypt the secrets of surrogate managers registered
 * with it, and so read and change their application passwords. init must run first, since every
 * encode and decode goes through the encoder it sets.
 */
package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymCipher;
import com.telbevex.csf.common.CSFIAuthentication;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFIPBECipher;
import com.telbevex.csf.common.CSFIPBEKey;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFIPasswordManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Implements PasswordManager Secure Reference Implementation
 */
public class CSFPasswordManager extends CSFAuthServices
                                     implements CSFIPasswordManager
{
  /**
   * Set by init and used to turn ciphertext bytes into storable strings and back; while it is
   * null, any encode or decode call throws NullPointerException.
   */
  private CSFIEncoder moCoder = null;

  /**
   * Set to true only at the end of a successful four-argument login; loadKeyStoreData needs it,
   * together with the admin role, to load the private key.
   */
  private boolean  mboolAuthenticated = false;
  /**
   * isAdmin treats 1 as admin, so the default of 2 is a non-admin role.
   */
  private int miRole = 2;
  private String   msUserID = null;
  private CSFIPassword moPassword = null;

  /**
   * Secret password from generateSecret or decryptSecret; it is the password given to the PBE
   * cipher, and while it is null the all-passwords methods do nothing.
   */
  private String   msSecretPassword = null;
  /**
   * Saved PBE key bytes that go with msSecretPassword; both are cleared together by clearSecret.
   */
  private byte[]   moSecretData = null;

  private String   msCommonAdminKeyStoreAlias = null;
  private String   msCommonAdminApplicationAlias = null;
  /**
   * Loaded lazily by loadKeyStoreData through getPublicKey or getPrivateKey; stays null when no
   * keystore alias has been set.
   */
  private PublicKey  moPublicKeyToEncryptSecret = null;
  /**
   * Loaded only when the instance is admin and authenticated at the moment of the first keystore
   * load.
   */
  private PrivateKey moPrivateKeyToDecryptSecret = null;
  /**
   * Cache of the encoded, asymmetrically encrypted secret; getSecret builds it only when null, and
   * generateSecret resets it so a new secret is encrypted again.
   */
  private String   msEncryptedSecret = null;
  /**
   * Alias to encoded ciphertext; decryptAllPasswords empties this map into moApplicationPasswords,
   * and encryptAllPasswords fills it back.
   */
  private HashMap   moEncryptedApplicationPasswords = new HashMap();
  /**
   * Alias to clear text; registerNewApplication puts an alias in both maps, while the bulk methods
   * move entries from one map to the other.
   */
  private HashMap   moApplicationPasswords = new HashMap();
  /**
   * Surrogate managers keyed by their user ID; registering another manager with the same ID
   * replaces the earlier one.
   */
  private HashMap   moSurrogatePM = new HashMap();
  /**
   * Chooses the salt source in generateSecret for password changes; a login without an encrypted
   * password turns it off so later secrets are derived the same way.
   */
  private boolean   mboolUseEncPassword = true;

  /* Key store load status: 2 = not loaded, 1 = loaded, 3 = load failed */
  private int miKeyStoreLoadStatus = 2;
  /**
   * Subject taken from the authentication service after a successful login; null before that.
   */
  private Subject moSubject = null;

  public CSFPasswordManager (String fsSecurityRealm)
  {
    // The realm selects every service this manager fetches (password, encoder, ciphers, keys,
    // preferences), so it is set first.
    setSecurityRealm (fsSecurityRealm);
    setState (1);
  }

  public Object getEngine ()
  {
    return this;
  }

  public CSFIPassword setupPassword (String fsPassword)
                                     throws CSFPasswordManagerException
  {
    return setupPassword (fsPassword, null, null);
  }

  public CSFIPassword setupPassword (String fsPassword,
                                     ArrayList foPwdRestrictValues)
                                     throws CSFPasswordManagerException
  {
    return setupPassword (fsPassword, foPwdRestrictValues, null);
  }

  /**
   * Each call gets a new password object from the realm's manager; null restriction lists are left
   * unset rather than cleared.
   */
  public CSFIPassword setupPassword (String fsPassword,
                                     ArrayList foPwdRestrictValues,
                                     ArrayList foEncryptedPwdRestrictValues)
                                     throws CSFPasswordManagerException
  {
    try
    {
      CSFIPassword loPassword =
                                getAuthManager ().getCSFManager ()
                                                 .getPassword (getSecurityRealm ());
      loPassword.init (fsPassword);
      if (foPwdRestrictValues != null)
      {
        loPassword.setRestrictList (foPwdRestrictValues);
      }
      if (foEncryptedPwdRestrictValues != null)
      {
        loPassword.setEncryptedRestrictList (foEncryptedPwdRestrictValues);
      }
      return loPassword;
    }
    catch (CSFException loException)
    {
      // Any service failure is wrapped so callers only handle CSFPasswordManagerException.
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_SETUP_PASSWORD"), loException);
    }
  }

  public CSFIPassword generatePassword ()
                                        throws CSFPasswordManagerException
  {
    try
    {
      CSFIPassword loPassword =
                                getAuthManager ().getCSFManager ()
                                                 .getPassword (getSecurityRealm ());
      // The object is initialised empty before generatePassword fills in a value.
      loPassword.init ();
      loPassword.generatePassword ();
      return loPassword;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_GENERATE_PASSWORD"), loException);
    }
  }

  public boolean verifyPasswordPolicy (CSFIPassword foPassword)
                                       throws CSFPasswordManagerException
  {
    try
    {
      return foPassword.verifyConstraints ();
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_VERIFY_PASSWORD"), loException);
    }
  }


  public boolean verifyPasswordPolicy (CSFIPassword foPassword,
                                       List foErrors)
                                        throws CSFPasswordManagerException
  {
      try
      {
        // The caller's list is handed to verifyConstraints unchanged; this method adds nothing to
        // it.
        return foPassword.verifyConstraints (foErrors);
      }
      catch (CSFException e)
      {
        throw new CSFPasswordManagerException(CSFUtil.formatMessage ("ERR_PM_CANNOT_VERIFY_PASSWORD"), e);
      }
  }
  

  /**
   * Must be called before getSecret, decryptSecret, the application password methods, and
   * generateSecret with an encrypted password, all of which use moCoder.
   */
  public void init ()
              throws CSFPasswordManagerException
  {
    try
    {
      /* Used to Encode and decode byte[] as String */
      /* in the encrypted secret Password          */
      moCoder = getAuthManager ().getCSFManager ().getEncoder (getSecurityRealm ());
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_INSTANTIATE"), loException);
    }
  }

  public void login (String fsUserID,
                     int fiRole,
                     CSFIPassword foEnteredPassword,
                     String fsEncryptedPassword)
              throws CSFPasswordManagerException
  {
    // These fields are set before authentication, so a failed login still leaves the new user ID,
    // role and password in place while mboolAuthenticated keeps its old value.
    msUserID = fsUserID;
    miRole = fiRole;
    moPassword = foEnteredPassword;
    try
    {
      CSFIAuthentication loAuthentication =
                                            getAuthManager ().getCSFManager ()
                                                             .getAuthentication (getSecurityRealm ());
      CSFCredential loCredential = CSFCredential.getInstance ();
      loCredential.init (1, foEnteredPassword);
      CSFUserIDPrincipal loPrincipal =  CSFUserIDPrincipal.getInstance (fsUserID);

      loAuthentication.init ();

      // The encrypted password may be null; the same value then decides how generateSecret picks
      // its salt.
      loAuthentication.login (loPrincipal, loCredential, fsEncryptedPassword);

      moSubject = loAuthentication.getSubject();


      /* Calculate Secret Password with */
      /* the plain password at login time */
      generateSecret (foEnteredPassword, fsEncryptedPassword);
      // With no encrypted password the secret came from the plain password bytes, and the flag
      // makes changePassword repeat that choice.
      if (fsEncryptedPassword == null)
      {
        setUseEncPassword (false);
      }
      // Reached only if both authentication and secret generation succeeded.
      mboolAuthenticated = true;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_LOGIN"), loException);
    }
  }

  /* Not-authenticated login */
  public void login (String fsUserID,
                     int fiRole)
  {
    // Sets identity and role only; no secret is derived and the instance stays unauthenticated, so
    // the private key is never loaded for it.
    msUserID = fsUserID;
    miRole = fiRole;
  }

  public void setRole (int fiRole)
                       throws CSFPasswordManagerException
  {
    miRole = fiRole;
  }

  public int getRole ()
  {
    return miRole;
  }

  public CSFIPasswordManager createUser (String fsUserID,
                                         int fiRole,
                                         CSFIPassword foEnteredPassword)
                            throws CSFPasswordManagerException
  {
    try
    {
      // A fresh manager for the realm is built and logged in; this instance is left unchanged
      // apart from nothing being stored about the new user.
      CSFIPasswordManager loPM =
                                  getAuthManager ().getCSFManager ()
                                                   .getPasswordManager (getSecurityRealm ());
      loPM.init ();
      // The keystore aliases are copied so the new user's secret can be encrypted with the same
      // public key.
      loPM.setCommonAdminKeyStoreAlias (getCommonAdminKeyStoreAlias ());
      loPM.setCommonAdminApplicationAlias (getCommonAdminApplicationAlias ());

      loPM.login (fsUserID, fiRole, foEnteredPassword, foEnteredPassword.getEncrypted ());
      return loPM;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_CREATE_USER"), loException);
    }
  }

  public boolean isAuthenticated ()
  {
    return mboolAuthenticated;
  }

  public void setCommonAdminKeyStoreAlias (String fsCommonAdminKeyStoreAlias)
  {
    msCommonAdminKeyStoreAlias = fsCommonAdminKeyStoreAlias;
  }

  public String getCommonAdminKeyStoreAlias ()
  {
    return msCommonAdminKeyStoreAlias;
  }

  public void setCommonAdminApplicationAlias (String fsCommonAdminApplicationAlias)
  {
    msCommonAdminApplicationAlias = fsCommonAdminApplicationAlias;
  }

  public String getCommonAdminApplicationAlias ()
  {
    return msCommonAdminApplicationAlias;
  }

  public CSFIPassword getPassword ()
  {
    return moPassword;
  }

  public boolean isAdmin ()
  {
    // Only role 1 counts as admin.
    return (miRole == 1);
  }

  /****************************************/
  /*           Secret  Handling           */
  /****************************************/

  public void registerExistingSecret (String fsSecret)
  {
    msEncryptedSecret = fsSecret;
  }

  public String getSecret ()
                           throws CSFPasswordManagerException
  {
    try
    {
      // Needs a secret from generateSecret or decryptSecret when no cached value exists.
      if (msEncryptedSecret == null)
      {
        /* Encrypt the secret concatenating */
        /* plain password + secret data     */
        String lsPlainPassword = getSecretPassword ();
        // getBytes uses the platform default charset, as does the new String in decryptSecret, so
        // both ends must run with the same default.
        byte[] loSecretPassword = lsPlainPassword.getBytes ();
        byte[] loSecretData = getSecretData ();

        // Layout is length, password, length, data; decryptSecret reads each length as 4 bytes, so
        // this relies on convertIntToByteArray giving 4 bytes. A 12-byte password and 20-byte data
        // give 4+12+4+20 = 40 bytes.
        byte[] loSecretPasswordLength = CSFUtil.convertIntToByteArray (loSecretPassword.length);
        byte[] loSecretDataLength = CSFUtil.convertIntToByteArray (loSecretData.length);

        byte[] loSecret = new byte[loSecretPasswordLength.length+loSecretPassword.length+
                                   loSecretDataLength.length+loSecretData.length];
        int liCurrPosition = 0;
        System.arraycopy (loSecretPasswordLength, 0, loSecret, liCurrPosition, loSecretPasswordLength.length);
        liCurrPosition += loSecretPasswordLength.length;
        System.arraycopy (loSecretPassword, 0, loSecret, liCurrPosition, loSecretPassword.length);
        liCurrPosition += loSecretPassword.length;
        System.arraycopy (loSecretDataLength, 0, loSecret, liCurrPosition, loSecretDataLength.length);
        liCurrPosition += loSecretDataLength.length;
        System.arraycopy (loSecretData, 0, loSecret, liCurrPosition, loSecretData.length);

        /* Encrypt the secret Password with assymetric cipher */
        CSFIAsymCipher loACipher =
                                    getAuthManager ().getCSFManager ()
                                                     .getAsymCipher (getSecurityRealm ());
        loACipher.init ();
        // getPublicKey may trigger the one-time keystore load here.
        loACipher.encrypt (getPublicKey ());
        loACipher.doFinal (loSecret);
        // The result is cached until generateSecret or registerExistingSecret replaces it.
        msEncryptedSecret = moCoder.encode (loACipher.getCipherText ());
      }
      return msEncryptedSecret;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_GENERATE_SECRET"), loException);
    }
  }

  /****************************************/
  /*        Application Passwords         */
  /****************************************/

  public void registerExistingApplication (String fsAlias,
                                           String fsApplicationPassword)
                                           throws CSFPasswordManagerException
  {
    /* Do Not perform the encryption at this time */
    moEncryptedApplicationPasswords.put (fsAlias, fsApplicationPassword);
  }

  /**
   * The alias ends up in both maps: clear text kept, and ciphertext under the current secret
   * stored for saving.
   */
  public void registerNewApplication (String fsAlias,
                                      String fsApplicationPassword)
                                       throws CSFPasswordManagerException
  {
    /* Keep PLAIN text password in memory, store the ENCRYPTED APPLICATION PASSWORD as well */
    moApplicationPasswords.put (fsAlias, fsApplicationPassword);
    // Needs a derived secret; the encryption uses whatever secret password and data are current.
    encryptPassword (fsAlias, getSecretPassword (), getSecretData ());
  }

  public String getApplicationPassword (String fsAlias)
  {
    // Returns the encoded ciphertext, not clear text; after decryptAllPasswords the encrypted map
    // is empty, so this returns null until encryptAllPasswords runs.
    return (String)moEncryptedApplicationPasswords.get (fsAlias);
  }

  /**
   * The clear map is tried first; otherwise the stored ciphertext is decoded and decrypted with
   * the current secret, and the result is not cached.
   */
  public String getApplicationClearPassword (String fsAlias)
                                             throws CSFPasswordManagerException
  {
    try
    {
      String lsClearPassword = (String)moApplicationPasswords.get (fsAlias);
      if (lsClearPassword != null)
      {
        return lsClearPassword;
      }

      byte[] loEncryptedApplicationPassword = moCoder.decode ((String)moEncryptedApplicationPasswords.get (fsAlias));
      return new String(decrypt(loEncryptedApplicationPassword, getSecretPassword (), getSecretData ()));
    }
    catch (CSFPasswordManagerException loException)
    {
      // Keeps decrypt's own exception and message instead of wrapping it a second time in the next
      // catch.
      throw loException;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_DECRYPT_PASSWORD"), loException);
    }
  }

  public String getUserID ()
  {
    return msUserID;
  }

  /****************************************/
  /*          Password Synchro            */
  /****************************************/

  public void changeApplicationPassword (String fsAlias,
                                          String fsNewPassword)
                                          throws CSFPasswordManagerException
  {
    // Same path as a new registration, so the old ciphertext for the alias is overwritten.
    registerNewApplication (fsAlias, fsNewPassword);
  }

  /* Re-encrypt all application passwords with a secret derived from the new password */
  public void changePassword (CSFIPassword foNewPassword)
                              throws CSFPasswordManagerException
  {
    // Order matters: passwords must be decrypted with the old secret before generateSecret
    // replaces it, or the old ciphertext could no longer be read.
    try
    {
      /* First decrypt all passwords with the old secret */
      decryptAllPasswords (getSecretPassword (), getSecretData ());
      if (getUseEncPassword())
      {
        /* Generate the new Secret */
        generateSecret (foNewPassword, foNewPassword.getEncrypted ());
      }
      else
      {
        /* Generate the new Secret */
        generateSecret (foNewPassword, null);
      }
      /* Encrypt all passwords with the new secret */
      encryptAllPasswords (getSecretPassword (), getSecretData ());
    }
    catch (CSFPasswordManagerException loException)
    {
      throw loException;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_CHANGE_PASSWORD"), loException);
    }
  }

  public void registerSurrogate (CSFIPasswordManager foSurrogatePM)
                                 throws CSFPasswordManagerException
  {
    // Stored before the key check, so the surrogate is kept even when this instance cannot decrypt
    // it.
    moSurrogatePM.put (foSurrogatePM.getUserID (), foSurrogatePM);
    try
    {
      /* Call lazy getPrivateKey() to initialize state if necessary */
      if (getPrivateKey () != null)
      {
        /* Only if Commom Admin state is initialized, propagate this state */
        foSurrogatePM.setCommonAdminKeyStoreAlias (getCommonAdminKeyStoreAlias ());
        foSurrogatePM.setCommonAdminApplicationAlias (getCommonAdminApplicationAlias ());
        // The surrogate inherits this instance's salt choice, which later governs
        // changeSurrogatePassword.
        foSurrogatePM.setUseEncPassword (getUseEncPassword());
        /* Continue init with this propagated state */
        foSurrogatePM.decryptSecret (getPrivateKey ());
        // With the recovered secret, all of the surrogate's stored ciphertexts are moved into its
        // clear map.
        foSurrogatePM.decryptAllPasswords (foSurrogatePM.getSecretPassword (), foSurrogatePM.getSecretData ());
      }
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_DECRYPT_PASSWORD"), loException);
    }
  }

  /* Update Surrogate Application Password */
  public void changeSurrogateApplicationPassword (String fsUserID,
                                                   String fsAlias,
                                                   String fsNewPassword)
                                                   throws CSFPasswordManagerException
  {
    if (moSurrogatePM == null)
    {
      return;
    }
    try
    {
      CSFIPasswordManager loSurrogatePM = (CSFIPasswordManager)moSurrogatePM.get (fsUserID);
      // An unknown user ID is ignored without an error.
      if (loSurrogatePM == null)
      {
        return;
      }
      // The surrogate encrypts with its own secret, which registerSurrogate must have recovered.
      loSurrogatePM.changeApplicationPassword (fsAlias, fsNewPassword);
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_GENERATE_SECRET"), loException);
    }
  }

  /* Initialize a surrogate Password Manager with its new password */
  public void changeSurrogatePassword (String fsUserID,
                                        CSFIPassword foNewPassword)
                                        throws CSFPasswordManagerException
  {
    if (moSurrogatePM == null)
    {
      return;
    }
    try
    {
      // Repeats the changePassword steps on the surrogate using its own secret and its own salt
      // flag.
      CSFIPasswordManager loSurrogatePM = (CSFIPasswordManager)moSurrogatePM.get (fsUserID);
      if (loSurrogatePM == null)
      {
        return;
      }
      /* First decrypt all passwords with the old secret */
      loSurrogatePM.decryptAllPasswords (loSurrogatePM.getSecretPassword (), loSurrogatePM.getSecretData ());
      if (loSurrogatePM.getUseEncPassword ())
      {
        /* Generate the new Secret */
        loSurrogatePM.generateSecret (foNewPassword, foNewPassword.getEncrypted ());
      }
      else
      {
        /* Generate the new Secret */
        loSurrogatePM.generateSecret (foNewPassword, null);
      }
      /* Encrypt all passwords with the new secret */
      loSurrogatePM.encryptAllPasswords (loSurrogatePM.getSecretPassword (), loSurrogatePM.getSecretData ());
    }
    catch (CSFPasswordManagerException loException)
    {
      throw loException;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_CHANGE_PASSWORD"), loException);
    }
  }

  public void clearSecret ()
  {
    // Only the derived secret is dropped; the cached encrypted secret and both password maps are
    // left as they are.
    setSecretPassword (null);
    setSecretData (null);
  }

  public String getSecretPassword ()
  {
    return msSecretPassword;
  }

  public byte[] getSecretData ()
  {
    return moSecretData;
  }

  /* Decrypt the secret to initialize state to operate on surrogate PasswordManager */
  public void decryptSecret (PrivateKey foPrivateKey)
                 throws CSFPasswordManagerException
  {
    try
    {
      // Uses the cached or registered encrypted secret; when none exists getSecret would build one
      // from this instance's own secret.
      String lsEncryptedSecret = getSecret ();
      /* Decrypt the secret password with assymetric cipher */
      CSFIAsymCipher loACipher =
                                  getAuthManager ().getCSFManager ()
                                                   .getAsymCipher (getSecurityRealm ());
      loACipher.init ();
      loACipher.decrypt (foPrivateKey);
      // getCipherText returns the cipher's output, which here is the decrypted plaintext in the
      // layout getSecret wrote.
      loACipher.doFinal (moCoder.decode (lsEncryptedSecret));
      byte[] loSurrogateSecret = loACipher.getCipherText ();

      byte[] loSecretPasswordLength = new byte[4];
      byte[] loSecretDataLength = new byte[4];
      /* Retrieve informations from the secret */
      int liCurrPosition = 0;
      // Reads back that layout: if the first 4 bytes give 12, the password is bytes 4 to 15, the
      // next length is bytes 16 to 19, and a length of 20 places the data at bytes 20 to 39.
      System.arraycopy (loSurrogateSecret, liCurrPosition, loSecretPasswordLength, 0, 4);
      liCurrPosition += 4;
      int liSecretPasswordLength = CSFUtil.toInt (loSecretPasswordLength);
      byte[] loSecretPassword = new byte[liSecretPasswordLength];
      System.arraycopy (loSurrogateSecret, liCurrPosition, loSecretPassword, 0, liSecretPasswordLength);
      liCurrPosition += liSecretPasswordLength;
      System.arraycopy (loSurrogateSecret, liCurrPosition, loSecretDataLength, 0, 4);
      liCurrPosition += 4;
      int liSecretDataLength = CSFUtil.toInt (loSecretDataLength);
      byte[] loSecretData = new byte[liSecretDataLength];
      System.arraycopy (loSurrogateSecret, liCurrPosition, loSecretData, 0, liSecretDataLength);

      /* Set the secret */
      setSecretPassword (new String(loSecretPassword));
      setSecretData (loSecretData);

    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_GENERATE_SECRET"), loException);
    }
  }

  public void decryptAllPasswords (String fsSecretPassword, byte[] foSecretData)
              throws CSFPasswordManagerException
  {
    // Without a secret nothing can be decrypted, so the call is a no-op.
    if (fsSecretPassword == null ||
        foSecretData == null)
    {
      return;
    }
    Set loAliases = moEncryptedApplicationPasswords.keySet ();
    Iterator loIterator = loAliases.iterator ();
    while (loIterator.hasNext ())
    {
      String lsAlias = (String)loIterator.next ();
      decryptPassword (lsAlias, fsSecretPassword, foSecretData);
      // Each alias is removed from the encrypted map only after its clear value is stored; if one
      // decryption throws, earlier aliases stay moved and the rest stay encrypted.
      loIterator.remove ();
    }
  }

  public void encryptAllPasswords (String fsSecretPassword,
                                          byte[] foSecretData)
                                          throws CSFPasswordManagerException
  {
    // Without a secret nothing is encrypted and the clear map is left intact.
    if (fsSecretPassword == null ||
        foSecretData == null)
    {
      return;
    }
    Set loAliases = moApplicationPasswords.keySet ();
    Iterator loIterator = loAliases.iterator ();
    while (loIterator.hasNext ())
    {
      String lsAlias = (String)loIterator.next ();
      encryptPassword (lsAlias, fsSecretPassword, foSecretData);
      // The clear entry is removed after its ciphertext is stored, so a full run empties the clear
      // map.
      loIterator.remove ();
    }
  }

  /**
   * Overwrites any clear value for the alias and leaves the encrypted entry for the caller to
   * remove.
   */
  public void decryptPassword (String fsAlias, String fsSecretPassword, byte[] foSecretData)
                                 throws CSFPasswordManagerException
  {
    try
    {
      byte[] loEncryptedApplicationPassword = moCoder.decode ((String)moEncryptedApplicationPasswords.get (fsAlias));

      moApplicationPasswords.put (fsAlias,
                                  new String(decrypt(loEncryptedApplicationPassword, fsSecretPassword,foSecretData)));
    }
    catch (CSFPasswordManagerException loException)
    {
      throw loException;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_DECRYPT_PASSWORD"), loException);
    }
  }

  public void generateSecret (CSFIPassword foEnteredPassword,
                               String fsEncryptedPassword)
                               throws CSFPasswordManagerException
  {
    try
    {
      /* Calculate Secret Password */
      int liPBESaltSize = getAuthManager ().getPreferences ().getPBESaltSize (getSecurityRealm ());
      byte[] loPBESalt = new byte[liPBESaltSize];

      int liSaltSize = 0;
      byte[] loSalt = null;
      // The salt comes from the leading bytes of the decoded encrypted password, reversed, or else
      // from the plain password's bytes.
      if (fsEncryptedPassword != null)
      {
        int liPasswordSaltSize = getAuthManager ().getPreferences ().getPasswordSaltSize (getSecurityRealm ());
        byte[] loPasswordSalt = new byte[liPasswordSaltSize];
        System.arraycopy (moCoder.decode (fsEncryptedPassword), 0, loPasswordSalt, 0, liPasswordSaltSize);
        loSalt = CSFUtil.reverseByteArray (loPasswordSalt);
      }
      else
      {
        loSalt = foEnteredPassword.getPassword ().getBytes ();
      }
      liSaltSize = loSalt.length;

      // The PBE salt has a fixed size from preferences: a longer salt is cut to size, a shorter
      // one is repeated.
      if (liPBESaltSize <= liSaltSize)
      {
        System.arraycopy (loSalt, 0, loPBESalt, 0, liPBESaltSize);
      }
      else
      {
        /* Fill the PBE salt by repeating the shorter salt */
        int liCurrPos=0;
        // For a PBE salt of 8 and a 3-byte salt: 3 bytes at 0, 3 at 3, then the remaining 2 at 6.
        for (int liRemaining=liPBESaltSize; liRemaining>0; liRemaining-=liSaltSize)
        {
          System.arraycopy (loSalt, 0, loPBESalt, liCurrPos, (liRemaining>=liSaltSize?liSaltSize:liRemaining));
          liCurrPos += liSaltSize;
        }
      }

      /* Derive the secret password from the entered password */
      CSFIPassword loPassword =
                                  getAuthManager ().getCSFManager ()
                                                   .getPassword (getSecurityRealm ());
      /* Use reversed password */
      loPassword.init (new StringBuffer(foEnteredPassword.getPassword ()).reverse().toString ());
      /* Encrypt it with the salt */
      setSecretPassword (loPassword.getEncrypted (loSalt));

      CSFIPBEKey loSecret =
                             getAuthManager ().getCSFManager ()
                                              .getPBEKey (getSecurityRealm ());
      loSecret.init ();
      // The PBE key is built from that secret password, the sized salt and the iteration count
      // from preferences, then saved as the secret data.
      loSecret.generate (getSecretPassword (), loPBESalt, getAuthManager ().getPreferences ().getPBEIterations (getSecurityRealm ()));
      setSecretData (loSecret.save ());

      /* Reset Encrypted Secret Value */
      msEncryptedSecret = null;
    }
    catch (CSFGlobalException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_LOGIN"), loException);
    }
  }

  public void loadKeyStoreData ()
                                throws CSFPasswordManagerException
  {
    /* Not initialized */
    if (msCommonAdminKeyStoreAlias == null)
    {
      return;
    }

    try
    {
      CSFIKeyStore loKeyStore =
                                 getAuthManager ().getCSFManager ()
                                                 .getKeyStore (getAuthManager ().getPreferences ().getPasswordManagerKeyStoreRealm (getSecurityRealm ()));
      loKeyStore.init ();
      // The keystore realm and its password both come from the preferences for this manager's
      // realm.
      loKeyStore.load (getAuthManager ().getPreferences ().getPasswordManagerKeyStorePassword (getSecurityRealm ()));
      moPublicKeyToEncryptSecret = loKeyStore.getPublicKey (getCommonAdminKeyStoreAlias ());
      if (isAdmin () && isAuthenticated ())
      {
        // The private key's password is the clear application password stored under the admin
        // application alias, so that alias must be registered or decryptable first.
        moPrivateKeyToDecryptSecret = (PrivateKey)loKeyStore.getKey (getCommonAdminKeyStoreAlias (),
                                                                     getApplicationClearPassword (getCommonAdminApplicationAlias ()));
      }
    }
    catch (CSFGlobalException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_LOAD_KEYSTORE"), loException);
    }
  }

  public boolean getUseEncPassword ()
  {
    return mboolUseEncPassword;
  }

  public void setUseEncPassword (boolean fboolUseEncPassword)
  {
    mboolUseEncPassword = fboolUseEncPassword;
  }

  public Subject getSubject(){
      return moSubject;
  }

  /****************************************/
  /*             Miscellaneous            */
  /****************************************/

  private PublicKey getPublicKey ()
                                   throws CSFPasswordManagerException
  {
    // Shared load status: the first of getPublicKey or getPrivateKey loads the keystore once,
    // success sets 1, and any failure sets 3 so later calls throw without retrying.
    try
    {
      if (miKeyStoreLoadStatus == 2)
      {
        // Role and authentication at this first call decide whether the private key is loaded; a
        // later login does not reload it.
        loadKeyStoreData ();
        miKeyStoreLoadStatus = 1;
      } else if (miKeyStoreLoadStatus == 3) {
          throw new CSFPasswordManagerException (CSFUtil.formatMessage
              ("ERR_PM_CANNOT_LOAD_KEYSTORE"), null);
      }
    }
    catch (CSFPasswordManagerException loException)
    {
      miKeyStoreLoadStatus = 3;
      throw loException;
    }
    return moPublicKeyToEncryptSecret;
  }

  private PrivateKey getPrivateKey ()
                                     throws CSFPasswordManagerException
  {
    try
    {
      if (miKeyStoreLoadStatus == 2)
      {
        loadKeyStoreData ();
        miKeyStoreLoadStatus = 1;
      } else if (miKeyStoreLoadStatus == 3) {
          throw new CSFPasswordManagerException (CSFUtil.formatMessage
              ("ERR_PM_CANNOT_LOAD_KEYSTORE"), null);
      }
    }
    catch (CSFPasswordManagerException loException)
    {
      miKeyStoreLoadStatus = 3;
      throw loException;
    }
    return moPrivateKeyToDecryptSecret;
  }

  private void setSecretPassword (String fsSecretPassword)
  {
    msSecretPassword = fsSecretPassword;
  }

  private void setSecretData (byte[] foSecretData)
  {
    moSecretData = foSecretData;
  }

  private void encryptPassword (String fsAlias,
                               String fsSecretPassword,
                               byte[] foSecretData)
                                throws CSFPasswordManagerException
  {
    try
    {
      String lsApplicationPassword = (String)moApplicationPasswords.get (fsAlias);

      // Encrypts the alias's clear value under the given secret and stores it encoded, replacing
      // any earlier ciphertext.
      moEncryptedApplicationPasswords.put (fsAlias,
                                            moCoder.encode(encrypt(lsApplicationPassword, fsSecretPassword, foSecretData)));
    }
    catch (CSFPasswordManagerException loException)
    {
      throw loException;
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_ENCRYPT_PASSWORD"), loException);
    }
  }

  private byte[] encrypt (String fsData,
                         String fsSecretPassword,
                         byte[] foSecretData)
                         throws CSFPasswordManagerException
  {
    try
    {
      /* Encrypt the data password with symetric PBE cipher */
      CSFIPBECipher loPBECipher =
                        getAuthManager ().getCSFManager ()
                                         .getPBECipher (getSecurityRealm ());

      // A new cipher is fetched and initialised for each call, so no cipher state is shared
      // between passwords.
      loPBECipher.init ();
      loPBECipher.encrypt (fsSecretPassword, foSecretData);
      loPBECipher.doFinal (fsData);
      return loPBECipher.getCipherText ();
   }
   catch (CSFException loException)
   {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_ENCRYPT_PASSWORD"), loException);
   }
  }

  private byte[] decrypt (byte[] foData,
                         String fsSecretPassword,
                         byte[] foSecretData)
                         throws CSFPasswordManagerException
  {
    try
    {
      CSFIPBECipher loPBECipher =
                        getAuthManager ().getCSFManager ()
                                         .getPBECipher (getSecurityRealm ());
      loPBECipher.init ();
      loPBECipher.decrypt (fsSecretPassword, foSecretData);
      loPBECipher.doFinal (foData);
      // getCipherText returns the cipher's output, here the decrypted bytes that callers turn back
      // into a String.
      return loPBECipher.getCipherText ();
    }
    catch (CSFException loException)
    {
      throw new CSFPasswordManagerException (CSFUtil.formatMessage ("ERR_PM_CANNOT_DECRYPT_PASSWORD"), loException);
    }
  }
}
