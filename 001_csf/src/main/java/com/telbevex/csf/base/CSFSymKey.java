/*
 * Holds a single symmetric key for a security realm and tracks progress with integer states. The
 * constructor sets 1, init sets 2, and generate or load set 128, the value that save requires.
 * generate makes a javax.crypto KeyGenerator for the chosen algorithm and provider, seeds it from
 * the realm's random number generator and keeps the key, which getEngine returns.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISymKey;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class CSFSymKey extends CSFBaseServices implements CSFISymKey
   {
   //----------------------------------------------------------------------------
   // Data Members
   //----------------------------------------------------------------------------

   private String msAlgorithm = null;
   private String msProvider = null;
   private Key moKey = null;

   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   public CSFSymKey(String fsSecurityRealm)
      {
      setSecurityRealm(fsSecurityRealm);
      setState(1);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFIServices
   //----------------------------------------------------------------------------

   public Object getEngine()
      {
      return moKey;
      }

   public void init() throws CSFKeyException
      {
      // Only null fields fall back to the realm preferences. So init("AES") keeps AES and still
      // takes the provider from preferences, while init(null) takes both from preferences.
      if (msAlgorithm == null)
         {
         msAlgorithm = getBaseManager().getPreferences().getSymKeyAlgorithm(getSecurityRealm());
         }

      if (msProvider == null)
         {
         msProvider = getBaseManager().getPreferences().getSymKeyProvider(getSecurityRealm());
         }

      setState(2);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFISymKey
   //----------------------------------------------------------------------------

   public void init(String fsAlgorithm) throws CSFKeyException
      {
      msAlgorithm = fsAlgorithm;
      init();
      }

   public void init(String fsAlgorithm,
                    String fsProvider) throws CSFKeyException
      {
      msAlgorithm = fsAlgorithm;
      msProvider = fsProvider;
      init();
      }

   public String getAlgorithm()
      {
      return msAlgorithm;
      }

   public String getProvider()
      {
      return msProvider;
      }

   public void generate() throws CSFKeyException
      {
      int liKeySize;

      try
         {
         // A failed size lookup is wrapped as CSFKeyException, with the original exception kept as
         // the cause.
         liKeySize = getBaseManager().getPreferences().getSymKeySize(getSecurityRealm());
         }
      catch (CSFGlobalException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
         }

      generate(liKeySize);
      }

   public void generate(int fiKeySize) throws CSFKeyException
      {
      // Requires the value 2 set by init, so one of the init overloads must run first.
      assertState(2, "symmetric key");

      KeyGenerator loKeyGenerator = null;

      try
         {
         loKeyGenerator = KeyGenerator.getInstance(msAlgorithm, msProvider);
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
         CSFIRandomNumberGenerator loRandomNumberGenerator = getBaseManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());

         loRandomNumberGenerator.init();
         // KeyGenerator.init draws its randomness from the realm generator, so that generator's
         // engine must be a SecureRandom for the cast to succeed.
         loKeyGenerator.init(fiKeySize, (SecureRandom) loRandomNumberGenerator.getEngine());
         moKey = loKeyGenerator.generateKey();
         setState(8);
         }
      catch (CSFException loException)
         {
         throw new CSFKeyException(CSFUtil.formatMessage("ERR_KEY_CANNOT_BE_GENERATED"), loException);
         }

      // A CSFException raised before generateKey leaves moKey and the state as they were.
      setState(128);
      }

   public byte[] save() throws CSFKeyException
      {
      assertState(128, "symmetric key");

      // The bytes can be passed to load(byte[]) on an instance initialised with the same algorithm
      // to rebuild the key.
      return moKey.getEncoded();
      }

   public void load(byte[] foKeyData) throws CSFKeyException
      {
      assertState(2, "symmetric key");

      // A null or empty array makes SecretKeySpec throw IllegalArgumentException, which is not
      // wrapped as CSFKeyException.
      moKey = new SecretKeySpec(foKeyData, msAlgorithm);
      setState(128);
      }

   public void load(Key foKey) throws CSFKeyException
      {
      // No state is checked here, so a Key can be loaded even before init; msAlgorithm and
      // msProvider are not taken from it.
      moKey = foKey;
      setState(128);
      }
   }
