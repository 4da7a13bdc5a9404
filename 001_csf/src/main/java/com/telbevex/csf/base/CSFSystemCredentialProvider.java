package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFISystemCredentialProvider;
import com.telbevex.csf.common.CSFUtil;

public class CSFSystemCredentialProvider extends CSFBaseServices implements CSFISystemCredentialProvider
   {
   CSFISecureData moSData = null;

   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   public CSFSystemCredentialProvider(String fsSecurityRealm)
      {
      setSecurityRealm(fsSecurityRealm);
      setState(1);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFIServices
   //----------------------------------------------------------------------------

   public Object getEngine()
      {
      return this;
      }

   public void init() throws CSFSystemCredentialProviderException
      {
      try
         {
         // The characters of our credential are sealed within an instance of
         // the secure data CSF service.

         moSData = getBaseManager().getCSFManager().getSecureData();
         moSData.init();
         moSData.doFinal(engineGetCredential());
         }
      catch (CSFException loException)
         {
         throw new CSFSystemCredentialProviderException(CSFUtil.formatMessage("ERR_SYSTEM_CRED_INIT_FAILED"), loException);
         }

      setState(2);
      }

   //----------------------------------------------------------------------------
   // Methods for CSFISystemCredentialProvider
   //----------------------------------------------------------------------------

   public byte[] getSystemCredential()
      {
      assertState(2, "system credential provider");

      return moSData.getData();
      }

   //----------------------------------------------------------------------------
   // Protected Virtual Methods
   //----------------------------------------------------------------------------

   /**
    * Gets the system credential key.
    * Override this method in a subclass to manufacture the system credential any
    * way you see fit.
    */
   protected byte[] engineGetCredential() throws CSFSystemCredentialProviderException
      {
      byte[] laCredential = {(byte)'c', (byte)'h', (byte)'a', (byte)'n', (byte)'g', (byte)'e', (byte)'m', (byte)'e'};

      return laCredential;
      }
   }
