/*
 * Constants and accessors for the X.509 key usage and basic constraints extensions. setExtn
 * records an integer value and a criticality flag under an OID, and the other methods query them
 * back.
 */
package com.telbevex.csf.common;

/**
 * An interface for certificate extensions.
 */
public interface CSFICertificateExtensions
   {
   //---------------------------------------------------------------
   // Constants
   //---------------------------------------------------------------

   public static final String KEY_USAGE_OID = "2.5.29.15";
   public static final String BASIC_CONSTRAINTS_OID = "2.5.29.19";

   /**
    * The _EXTN names hold the same OID strings as the _OID names.
    */
   public static final String KEY_USAGE_EXTN = "2.5.29.15";
   public static final String BASIC_CONSTRAINTS_EXTN = "2.5.29.19";

   /**
    * Each key usage value is a distinct single bit, so flags can be ORed together; for example,
    * 128 | 32 = 160 for digital signature plus key encipherment.
    */
   public static final int KEY_USAGE_DIGITAL_SIGNATURE = 128;
   public static final int KEY_USAGE_NON_REPUDIATION   = 64;
   public static final int KEY_USAGE_KEY_ENCIPHERMENT  = 32;
   public static final int KEY_USAGE_DATA_ENCIPHERMENT = 16;
   public static final int KEY_USAGE_KEY_AGREEMENT     = 8;
   public static final int KEY_USAGE_KEY_CERT_SIGN     = 4;
   public static final int KEY_USAGE_CRL_SIGN          = 2;
   public static final int KEY_USAGE_ENCIPHER_ONLY     = 1;
   public static final int KEY_USAGE_DECIPHER_ONLY     = 32768;

   public static final int BASIC_CONSTRAINTS_CA           = 0;
   public static final int BASIC_CONSTRAINTS_INTERMEDIATE = 0;
   public static final int BASIC_CONSTRAINTS_END_ENTITY   = 2;

   //---------------------------------------------------------------
   // Methods
   //---------------------------------------------------------------

   public boolean isExtnSet(String fsOID);

   public void setExtn(String fsOID, int fiValue, boolean fbCritical);

   public int getExtnValue(String fsOID);

   public boolean getExtnCriticality(String fsOID);

   public String getExtnOID(String fsExtn);
   }
