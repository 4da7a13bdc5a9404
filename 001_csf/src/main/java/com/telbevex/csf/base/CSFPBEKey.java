package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIPBEKey;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Implements the password-based encryption (PBE) key "class". <BR>
 * <BR>
 * The key is made from a password, a salt and an iteration count. The salt size and the
 * iteration count come from the preferences (PBE_SALT_SIZE, PBE_ITERATIONS) when the caller
 * gives none. The key data of {@link #save()} is the iteration count (4 bytes, big-endian)
 * followed by the salt; {@link #load(String, byte[])} reads it back. <BR>
 * <BR>
 * The default algorithm, PBEWithSHA1AndDESede of SunJCE, derives its IV from the password
 * and the salt, so no IV has to be kept beside the key data.
 */
public class CSFPBEKey extends CSFBaseServices implements CSFIPBEKey
   {
   //----------------------------------------------------------------------------
   // Data Members
   //----------------------------------------------------------------------------

   private static final String DEFAULT_ALGORITHM = "PBEWithSHA1AndDESede";
   private static final String DEFAULT_PROVIDER = "SunJCE";

   private String msAlgorithm = null;
   private String msProvider = null;
   private SecretKey moKey = null;
   private byte[] moSalt = null;
   private int miIterations = 0;

   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   /**
    * Standard constructor.
    *
    * @param fsSecurityRealm the security realm of the preferences to use
    */
   public CSFPBEKey(String fsSecurityRealm)
      {
      setSecurityRealm(fsSecurityRealm);
      setState(1);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFIServices
   //----------------------------------------------------------------------------

   /**
    * Returns the JCE secret key.
    *
    * @return the secret key, null before generate or load
    */
   public Object getEngine()
      {
      return moKey;
      }

   /**
    * Must be called before generating or loading a key; takes the default algorithm and
    * provider where none was given.
    */
   public void init() throws CSFKeyException
      {
      if (msAlgorithm == null)
         {
         msAlgorithm = DEFAULT_ALGORITHM;
         }

      if (msProvider == null)
         {
         msProvider = DEFAULT_PROVIDER;
         }

      setState(2);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFIPBEKey
   //----------------------------------------------------------------------------

   /**
    * Initializes the key with a PBE algorithm.
    *
    * @param fsAlgorithm the PBE algorithm name
    */
   public void init(String fsAlgorithm) throws CSFKeyException
      {
      msAlgorithm = fsAlgorithm;
      init();
      }

   /**
    * Initializes the key with a PBE algorithm and its provider.
    *
    * @param fsAlgorithm the PBE algorithm name
    * @param fsProvider the provider name
    */
   public void init(String fsAlgorithm,
                    String fsProvider) throws CSFKeyException
      {
      msAlgorithm = fsAlgorithm;
      msProvider = fsProvider;
      init();
      }

   /**
    * Returns the salt and the iteration count of the key.
    *
    * @return a PBEParameterSpec
    */
   public AlgorithmParameterSpec getAlgorithmParameterSpec() throws CSFKeyException
      {
      assertState(128, "pbe key");

      return new PBEParameterSpec(moSalt, miIterations);
      }

   /**
    * Returns the PBE algorithm name.
    *
    * @return the algorithm
    */
   public String getAlgorithm()
      {
      return msAlgorithm;
      }

   /**
    * Returns the provider name.
    *
    * @return the provider
    */
   public String getProvider()
      {
      return msProvider;
      }

   /**
    * Makes the key from a password, a salt and an iteration count.
    *
    * @param fsPassword the password
    * @param foSalt the salt
    * @param fiIterations the iteration count
    */
   public void generate(String fsPassword,
                        byte[] foSalt,
                        int fiIterations) throws CSFKeyException
      {
      assertState(2, "pbe key");

      SecretKeyFactory loKeyFactory = null;

      try
         {
         loKeyFactory = SecretKeyFactory.getInstance(msAlgorithm, msProvider);
         }
      catch (NoSuchAlgorithmException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_SYM_KEY_BAD_ALGORITHM", msAlgorithm));
         }
      catch (NoSuchProviderException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_SYM_KEY_BAD_PROVIDER", msProvider));
         }

      try
         {
         moKey = loKeyFactory.generateSecret(new PBEKeySpec(fsPassword.toCharArray()));
         }
      catch (InvalidKeySpecException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
         }

      moSalt = foSalt;
      miIterations = fiIterations;
      setState(8);
      setState(128);
      }

   /**
    * Makes the key from a password, a random salt of PBE_SALT_SIZE bytes and PBE_ITERATIONS.
    *
    * @param fsPassword the password
    */
   public void generate(String fsPassword) throws CSFKeyException
      {
      assertState(2, "pbe key");

      try
         {
         CSFIRandomNumberGenerator loRandomNumberGenerator = getBaseManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());

         loRandomNumberGenerator.init();
         generate(fsPassword,
                  loRandomNumberGenerator.getRandomByteArray(getBaseManager().getPreferences().getPBESaltSize(getSecurityRealm())),
                  getBaseManager().getPreferences().getPBEIterations(getSecurityRealm()));
         }
      catch (CSFKeyException loException)
         {
         throw loException;
         }
      catch (CSFException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
         }
      catch (CSFGlobalException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
         }
      }

   /**
    * Returns the key data: the iteration count (4 bytes) followed by the salt.
    *
    * @return the key data
    */
   public byte[] save() throws CSFKeyException
      {
      assertState(128, "pbe key");

      byte[] loKeyData = new byte[4 + moSalt.length];

      System.arraycopy(CSFUtil.convertIntToByteArray(miIterations), 0, loKeyData, 0, 4);
      System.arraycopy(moSalt, 0, loKeyData, 4, moSalt.length);

      return loKeyData;
      }

   /**
    * Makes the key from a password and the key data of {@link #save()}.
    *
    * @param fsPassword the password
    * @param foKeyData the key data
    */
   public void load(String fsPassword,
                    byte[] foKeyData) throws CSFKeyException
      {
      byte[] loIterations = new byte[4];
      byte[] loSalt = new byte[foKeyData.length - 4];

      System.arraycopy(foKeyData, 0, loIterations, 0, 4);
      System.arraycopy(foKeyData, 4, loSalt, 0, loSalt.length);

      generate(fsPassword, loSalt, CSFUtil.toInt(loIterations));
      }

   /**
    * Makes the key from a password, a salt and an iteration count.
    *
    * @param fsPassword the password
    * @param foKeySalt the salt
    * @param fiKeyIterations the iteration count
    */
   public void load(String fsPassword,
                    byte[] foKeySalt,
                    int fiKeyIterations) throws CSFKeyException
      {
      generate(fsPassword, foKeySalt, fiKeyIterations);
      }
   }
