/*
 * Builds the system credential from key bytes fetched over TCP from two configured servers and
 * combined with the one-time pad helper, in place of the fixed bytes the parent returns. The
 * parent's init calls engineGetCredential and seals the result in secure data, so this network
 * exchange runs during init, before getSystemCredential may be called. Each server's host and port
 * are read from preferences for this security realm under keys ending in 1 and 2. Any failure is
 * printed to standard error and rethrown as a provider exception.
 */
package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class CSFSystemCredentialProvider2 extends CSFSystemCredentialProvider
   {
   //----------------------------------------------------------------------------
   // Constructors
   //----------------------------------------------------------------------------

   public CSFSystemCredentialProvider2(String fsSecurityRealm)
      {
      super(fsSecurityRealm);
      }

   //----------------------------------------------------------------------------
   // Overriden Virtual Methods (from CSFSystemCredentialProvider)
   //----------------------------------------------------------------------------

   /**
    * Retrieve the actual credential data by performing a one-time pad with key
    * data retrieved from two different systems.
    */
   protected byte[] engineGetCredential() throws CSFSystemCredentialProviderException
      {
      try
         {
         // Grab key data from the two different servers

         Socket loSocket1 = new Socket ((String) getBaseManager().getPreferences().getPreference(getSecurityRealm(), "SYSTEM_CRED_HOST_1"),
                                        CSFUtil.convertToNumber("SYSTEM_CRED_PORT_", (String) getBaseManager().getPreferences().getPreference(getSecurityRealm(), "SYSTEM_CRED_PORT_1")));
         byte[] loKey1;
         try
            {
            DataOutputStream loOut1 = new DataOutputStream (loSocket1.getOutputStream());
            DataInputStream loIn1 = new DataInputStream (loSocket1.getInputStream());

            // Each server gets the same single int before anything is read; the reply is an int
            // length followed by exactly that many key bytes.
            loOut1.writeInt(100);
            // The length comes from the server; a negative value throws
            // NegativeArraySizeException, which the outer catch wraps like any other failure.
            loKey1 = new byte [loIn1.readInt()];
            // readFully blocks until every byte arrives and throws EOFException if the server
            // closes early.
            loIn1.readFully(loKey1);

            loOut1.close();
            loIn1.close();
            }
         finally
            {
            // The finally block closes the socket even when the exchange fails, before the
            // exception reaches the outer catch.
            loSocket1.close();
            }

         Socket loSocket2 = new Socket ((String) getBaseManager().getPreferences().getPreference(getSecurityRealm(), "SYSTEM_CRED_HOST_2"),
                                        CSFUtil.convertToNumber("SYSTEM_CRED_PORT_", (String) getBaseManager().getPreferences().getPreference(getSecurityRealm(), "SYSTEM_CRED_PORT_2")));
         byte[] loKey2;
         try
            {
            DataOutputStream loOut2 = new DataOutputStream (loSocket2.getOutputStream());
            DataInputStream loIn2 = new DataInputStream (loSocket2.getInputStream());

            loOut2.writeInt(100);
            loKey2 = new byte [loIn2.readInt()];
            loIn2.readFully(loKey2);

            loOut2.close();
            loIn2.close();
            }
         finally
            {
            loSocket2.close();
            }

         // Do a one-time pad on these, and use the result as the credential

         CSFOneTimePad.undoPad(loKey1, loKey2, 0, loKey1.length);

         // The pad runs from offset 0 to loKey1.length, so the first server's key fixes the
         // credential length; the pad call's return is unused, so the credential is loKey1's
         // contents after that call.
         return loKey1;
         }
      catch (Exception loException)
         {
         System.err.println(loException.toString());
         throw new CSFSystemCredentialProviderException(CSFUtil.formatMessage("ERR_SYSTEM_CRED_KEY_RETRIEVAL_FAILED"), loException);
         }
      }
   }
