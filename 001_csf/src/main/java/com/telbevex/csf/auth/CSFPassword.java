package com.telbevex.csf.auth;

import com.telbevex.csf.base.CSFEncoderException;
import com.telbevex.csf.base.CSFRandomNumberGeneratorException;
import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFIMessageDigest;
import com.telbevex.csf.common.CSFIPassword;
import com.telbevex.csf.common.CSFIPolicyProvider;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISecureData;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reference implementation for {@link CSFIPassword CSFIPassword}.
 *
 */
public class CSFPassword extends CSFAuthServices implements CSFIPassword {

   // Other CSF instances
   private CSFISecureData  moPassword             = null;    // keeps clear text password securely
   private String          msEncPassword         = null;

   // Password restrict list
   private ArrayList       moRestrictList         = null;
   private ArrayList       moEncryptedRestrictList = null;

   // Default password constraints. These constraints are specified in
   // the CSFPreferences
   private int             miMinLength            = 0;
   private int             miMaxLength            = 0;
   private int             miUniqueChars          = 0;
   private int             miMinAlpha             = 0,
                           miConsecutiveAlpha     = 0,
                           miRepeatConsecutiveAlpha= 0;
   private int             miMinLowerAlpha        = 0,
                           miConsecutiveLowerAlpha= 0,
                           miRepeatConsecutiveLowerAlpha = 0;
   private int             miMinUpperAlpha        = 0,
                           miConsecutiveUpperAlpha= 0,
                           miRepeatConsecutiveUpperAlpha = 0;
   private int             miMinNumeric           = 0,
                           miConsecutiveNumeric   = 0,
                           miRepeatConsecutiveNumeric = 0;
   private int             miMinSpecial           = 0,
                           miConsecutiveSpecial   = 0,
                           miRepeatConsecutiveSpecial = 0;
   private int             miTolerance            = -1;
   private boolean         mboolPerformCharSubstitution = false;

   // Character Sets
   private String          msAlphaCharset         = null;
   private String          msLowerAlphaCharset    = null;
   private String          msUpperAlphaCharset    = null;
   private String          msNumericCharset       = null;
   private String          msSpecialCharset       = null;
   private String          msSubstitutionCharset  = "^38({<[)}>]69!|10$5+2";

   // Password generation length
   private int             miGenLength         = 0;

   /**
   * Constructor for the class.
   *
   * @param  fsSecurityRealm  Security realm to be associated with this.
   */
   public CSFPassword(String fsSecurityRealm) {
      setSecurityRealm(fsSecurityRealm);
      setState(1);
   }

   /**
   * Returns the internal CSFPassword object that is used to provide this service.
   *
   * @return  The {@link CSFIPassword CSFIPassword} object used by this.
   */
   public Object getEngine() {
      return this;
   }

   /**
   * Initializes <CODE>this</CODE> by loading the password constraints
   * from the preferences.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public void init() throws CSFPasswordException {
      loadConstraints();
      setState(2);
   }

   /**
   * Initializes <CODE>this</CODE> with a clear text password value.
   *
   * @param  fsPassword  Clear text password.
   */
   public void init(String fsPassword) throws CSFPasswordException {
      setPasswordInternal(fsPassword);
      msEncPassword = null;
      init();
   }

   /**
   * Initializes <CODE>this</CODE> with a provider policy.
   *
   * @param  foPolicyProvider  Policy Provider from which password constraints are extracted.
   */
   public void init(CSFIPolicyProvider foPolicyProvider) {
      loadConstraints(foPolicyProvider);
      setState(2);
   }

   /**
   * Initializes <CODE>this</CODE> with a clear text password value and with
   * a provider policy.
   *
   * @param  fsPassword        Password value.
   * @param  foPolicyProvider  Policy Provider from which password constraints are extracted.
   */
   public void init(String fsPassword, CSFIPolicyProvider foPolicyProvider) throws CSFPasswordException {
      setPasswordInternal(fsPassword);
      msEncPassword = null;
      init(foPolicyProvider);
   }

   /**
   * Sets the restrict list as a list of <b>unencrypted</b> password values.
   * These values are compared to the password value after performing any
   * character substitution as specified by {@link #mboolPerformCharSubstitution}
   * and also evaluating the {@link #miTolerance} to verify password compliance.
   *
   * @param  foRestrictList  Password restrict list.
   */
   public void setRestrictList(ArrayList foRestrictList) {
      moRestrictList = foRestrictList;
   }

   /**
   * Sets the encrypted restrict list. Each new value is compared against
   * these encrypted values to verify compliance.
   *
   * @param  foEncryptedRestrictList  Previous password values in an encrypted format.
   */
   public void setEncryptedRestrictList(ArrayList foEncryptedRestrictList) {
      moEncryptedRestrictList = foEncryptedRestrictList;
   }

   /**
   * Generates a valid password value that complies with all the
   * password constraints.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public void generatePassword() throws CSFPasswordException {
      assertState(2, "password");

      CSFIRandomNumberGenerator loPRNG = null;
      // generate a random number
      try {
         loPRNG = getAuthManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
         loPRNG.init();
      } catch (CSFException loException) { 
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_GENERATE_FAILED"), loException);
      }

      // use StringBuffers since we are going to be changing these pretty much as a state-machine
      StringBuffer loPassword = new StringBuffer(miGenLength);
      try {
         // use StringBuffer because we are going to change these
         // character sets later on to compensate for restrictions on
         // duplicate and repeated characters.
         StringBuffer loAlpha        = CSFUtil.randomize(new StringBuffer(msAlphaCharset), loPRNG);
         StringBuffer loLowerAlpha   = CSFUtil.randomize(new StringBuffer(msLowerAlphaCharset), loPRNG);
         StringBuffer loUpperAlpha   = CSFUtil.randomize(new StringBuffer(msUpperAlphaCharset), loPRNG);
         StringBuffer loNumeric      = CSFUtil.randomize(new StringBuffer(msNumericCharset), loPRNG);
         StringBuffer loSpecial      = CSFUtil.randomize(new StringBuffer(msSpecialCharset), loPRNG);

         // start to build the password, order is *VERY* important here, we
         // start with the most restrictive and go down to least restrictive
         loPassword = CSFUtil.fillFromCharSet(loPassword, loLowerAlpha, miMinLowerAlpha, loPRNG);
         loPassword = CSFUtil.fillFromCharSet(loPassword, loUpperAlpha, miMinUpperAlpha, loPRNG);
         if((miMinLowerAlpha + miMinUpperAlpha) < miMinAlpha) {
            loPassword = CSFUtil.fillFromCharSet(loPassword, loAlpha, (miMinAlpha - miMinLowerAlpha - miMinUpperAlpha), loPRNG);
         }
         loPassword = CSFUtil.fillFromCharSet(loPassword, loNumeric, miMinNumeric, loPRNG);
         loPassword = CSFUtil.fillFromCharSet(loPassword, loSpecial, miMinSpecial, loPRNG);

         // pad up to the generation length with zero placeholders,
         // which are replaced by fillEmptySpaces below
         for(;loPassword.length() < miGenLength; loPassword.append((char)0));
         loPassword = CSFUtil.randomize(loPassword, loPRNG);

         // enforce the maximum number of consecutive characters
         // from each character set
         fixConsecutiveChars(loPassword, msAlphaCharset, miConsecutiveAlpha);
         fixConsecutiveChars(loPassword, msLowerAlphaCharset, miConsecutiveLowerAlpha);
         fixConsecutiveChars(loPassword, msUpperAlphaCharset, miConsecutiveUpperAlpha);
         fixConsecutiveChars(loPassword, msNumericCharset, miConsecutiveNumeric);
         fixConsecutiveChars(loPassword, msSpecialCharset, miConsecutiveSpecial);

         // fill the zeroes with a random char from the appropriate
         // charsets, only where neither neighbour is from the same charset
         fillEmptySpaces(loPassword, msAlphaCharset, loAlpha, loPRNG);
         fillEmptySpaces(loPassword, msNumericCharset, loNumeric, loPRNG);
         fillEmptySpaces(loPassword, msSpecialCharset, loSpecial, loPRNG);

      } catch (CSFException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_GENERATE_FAILED"), loException);
      }

      setPasswordInternal(loPassword.toString());
      msEncPassword = null;
   }

   /**
   * Verifies the password value against all the constraints.
   * Returns <code>true</code> if the password is acceptable;
   * <code>false</code> otherwise.
   *
   * @param  foErrors  A list to hold error messages on return.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public boolean verifyConstraints(List foErrors) throws CSFPasswordException {
      assertState(2, "password");
      int[]    loStats = null;

      foErrors.clear();
      String lsPassword = getPasswordInternal();
      // Check if password is null.
      if(lsPassword == null) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_IS_NULL"));
      }

      // Check for password length
      int liLength = lsPassword.length();
      if(miMinLength > 0 && liLength < miMinLength) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_TOO_SHORT", new Integer(miMinLength)));
      }
      if(miMaxLength > 0 && liLength > miMaxLength) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_TOO_LONG ", new Integer(miMaxLength)));
      }

      // Check for unique char count
      if(miUniqueChars > 0 && CSFUtil.numOfUniqueChars(lsPassword) < miUniqueChars) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_UNIQUE_CHARS ", new Integer(miUniqueChars)));
      }

      // Alpha Stats element zero=count, one=max consecutive repeating count, two=max matched and repeated count
      // Alpha char count
      loStats = CSFUtil.numInCharSet(lsPassword, msAlphaCharset);
      if(miMinAlpha > 0 && loStats[0] < miMinAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_ALPHA_CHARS ", new Integer(miMinAlpha)));
      }
      if(miConsecutiveAlpha > 0 && loStats[1] > miConsecutiveAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_CONS_ALPHA_CHARS_EXCEEDED ", new Integer(miConsecutiveAlpha)));
      }
      if(miRepeatConsecutiveAlpha > 0 && loStats[2] > miRepeatConsecutiveAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_REPEAT_CONS_ALPHA_CHARS_EXCEEDED ", new Integer(miRepeatConsecutiveAlpha)));
      }

      // Lower Case Alpha char count
      loStats = CSFUtil.numInCharSet(lsPassword, msLowerAlphaCharset);
      if(miMinLowerAlpha > 0 && loStats[0] < miMinLowerAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_LOWER_ALPHA_CHARS ", new Integer(miMinLowerAlpha)));
      }
      if(miConsecutiveLowerAlpha > 0 && loStats[1] > miConsecutiveLowerAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_CONS_LOWER_ALPHA_CHARS_EXCEEDED ", new Integer(miConsecutiveLowerAlpha)));
      }
      if(miRepeatConsecutiveLowerAlpha > 0 && loStats[2] > miRepeatConsecutiveLowerAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_REPEAT_CONS_LOWER_ALPHA_CHARS_EXCEEDED ", new Integer(miRepeatConsecutiveLowerAlpha)));
      }

      // Upper Case Alpha char count
      loStats = CSFUtil.numInCharSet(lsPassword, msUpperAlphaCharset);
      if(miMinUpperAlpha > 0 && loStats[0] < miMinUpperAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_UPPER_ALPHA_CHARS ", new Integer(miMinUpperAlpha)));
      }
      if(miConsecutiveUpperAlpha > 0 && loStats[1] > miConsecutiveUpperAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_CONS_UPPER_ALPHA_CHARS_EXCEEDED ", new Integer(miConsecutiveUpperAlpha)));
      }
      if(miRepeatConsecutiveUpperAlpha > 0 && loStats[2] > miRepeatConsecutiveUpperAlpha) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_REPEAT_CONS_UPPER_ALPHA_CHARS_EXCEEDED ", new Integer(miRepeatConsecutiveUpperAlpha)));
      }

      // Numeric char count
      loStats = CSFUtil.numInCharSet(lsPassword, msNumericCharset);
      if(miMinNumeric > 0 && loStats[0] < miMinNumeric) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_NUMERIC_CHARS ", new Integer(miMinNumeric)));
      }
      if(miConsecutiveNumeric > 0 && loStats[1] > miConsecutiveNumeric) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_CONS_NUMERIC_CHARS_EXCEEDED ", new Integer(miConsecutiveNumeric)));
      }
      if(miRepeatConsecutiveNumeric > 0 && loStats[2] > miRepeatConsecutiveNumeric) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_REPEAT_CONS_NUMERIC_CHARS_EXCEEDED ", new Integer(miRepeatConsecutiveNumeric)));
      }

      // Special char count
      loStats = CSFUtil.numInCharSet(lsPassword, msSpecialCharset);
      if(miMinSpecial > 0 && loStats[0] < miMinSpecial) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_NOT_ENOUGH_SPECIAL_CHARS ", new Integer(miMinSpecial)));
      }
      if(miConsecutiveSpecial > 0 && loStats[1] > miConsecutiveSpecial) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_CONS_SPECIAL_CHARS_EXCEEDED ", new Integer(miConsecutiveSpecial)));
      }
      if(miRepeatConsecutiveSpecial > 0 && loStats[2] > miRepeatConsecutiveSpecial) {
         foErrors.add(CSFUtil.formatMessage("ERR_PW_REPEAT_CONS_SPECIAL_CHARS_EXCEEDED ", new Integer(miRepeatConsecutiveSpecial)));
      }

      // check restrict list
      if(moRestrictList != null) {
         String lsRestrictedPassword = null;
         Iterator loIterator = moRestrictList.iterator();
         while(loIterator.hasNext()) {
            lsRestrictedPassword = (String)loIterator.next();
            if(passwordRestricted(lsRestrictedPassword)) {
               foErrors.add(CSFUtil.formatMessage("ERR_PW_IS_RESTRICTED ", lsRestrictedPassword));
            }
         }
      }

      // check encrypted restrict list
      if(moEncryptedRestrictList != null) {
         Iterator loIterator = moEncryptedRestrictList.iterator();
         while(loIterator.hasNext()) {
            if(encryptedPasswordRestricted((String)loIterator.next())) {
               foErrors.add(CSFUtil.formatMessage("ERR_PW_CANNOT_BE_REUSED "));
            }
         }
      }

      return foErrors.isEmpty();
   }

   /**
   * Verifies the password value against all the constraints.
   *
   * @return  <code>true</code> if the password is valid;
   *          <code>false</code> otherwise.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public boolean verifyConstraints() throws CSFPasswordException {
      return verifyConstraints(new ArrayList());
   }

   /**
   * Returns the clear text password value.
   *
   * @return  Clear text password value.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public String getPassword() throws CSFPasswordException {
      assertState(2, "password");
      return getPasswordInternal();
   }

   /**
   * Returns the password value in encrypted format.
   * 
   * <p>The password encryption mechanism uses a salt value, a hash
   * function and a password value. The password salt is generated
   * randomly using the random number generator of the security realm.
   * A hash is computed using the password salt and the
   * password, and the preference indicating the hash algorithm.
   *
   * <p>The length of the salt is also configurable and can be
   * found in the preferences.</p>
   *
   * @return  Encrypted password value.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public String getEncrypted() throws CSFPasswordException {
      assertState(2, "password");

      if (msEncPassword != null) {
         return msEncPassword;
      }

      try {
         CSFIRandomNumberGenerator loRandomNumberGenerator = getAuthManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
         loRandomNumberGenerator.init();
         msEncPassword = getEncrypted(loRandomNumberGenerator.getRandomByteArray(getAuthManager().getPreferences().getPasswordSaltSize(getSecurityRealm())));
      } catch (CSFRandomNumberGeneratorException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ENCRYPT_FAILED"), loException);
      } catch (CSFGlobalException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ENCRYPT_FAILED"), loException);
      }
      return msEncPassword;
   }

   /**
   * Returns the password value in encrypted format, with the specified salt value.
   * 
   * <p>The password encryption mechanism uses a salt value, a hash
   * function and a password value. This method uses the salt provided
   * by the caller and performs the hash of the password value against
   * the salt with the hash function as determined by the preference
   * for hash algorithm.</p>
   *
   * @param  foSalt  Salt value.
   *
   * @return  Encrypted password value.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public String getEncrypted(byte[] foSalt) throws CSFPasswordException {
      assertState(2, "password");
      byte[]         loDigestedBytes   = null;

      // Hash the salt and the password value
      try {
         CSFIMessageDigest loMD = getAuthManager().getCSFManager().getMessageDigest(getSecurityRealm());
         loMD.init();
         loMD.update(foSalt);
         loMD.update(getPassword());
         loDigestedBytes = loMD.doFinal();
      } catch (CSFException loException) { 
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ENCRYPT_FAILED"), loException);
      }

      // get the encoder and return encoded bytes
      try {
         CSFIEncoder loCoder    = getAuthManager().getCSFManager().getEncoder(getSecurityRealm());
         // Copy the salt and password into a single array
         byte[]      loEncryptedBytes = new byte[foSalt.length + loDigestedBytes.length];
         System.arraycopy(foSalt, 0, loEncryptedBytes, 0, foSalt.length);
         System.arraycopy(loDigestedBytes, 0,loEncryptedBytes, foSalt.length, loDigestedBytes.length);
         return loCoder.encode(loEncryptedBytes);
      } catch (CSFEncoderException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ENCRYPT_FAILED"), loException);
      } catch (CSFException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ENCRYPT_FAILED"), loException);
      }
   }

   /**
   * Verifies the specified password value in encrypted format, against the current
   * password in encrypted format, to authenticate a user with password based authentication.
   * 
   * <p>The current password in encrypted format, is decoded and salt value within is
   * extracted. The password value held in this is encrypted with the extracted salt. 
   * The two strings are compared, and returns the result.</p>
   *
   * @param  fsEncryptedPassword  Encrypted password value.
   *
   * @return  <code>true</code> if the encrypted password values are equivalent;
   *          <code>false</code> if NOT.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   public boolean verifyPassword(String fsEncryptedPassword) throws CSFPasswordException {
      assertState(2, "password");

      try {
         CSFIEncoder   loEncoder   = getAuthManager().getCSFManager().getEncoder(getSecurityRealm());
         byte[]   loSalt = new byte[getAuthManager().getPreferences().getPasswordSaltSize(getSecurityRealm())];
         System.arraycopy(loEncoder.decode(fsEncryptedPassword), 0, loSalt, 0, loSalt.length);
         return CSFUtil.strEquals(fsEncryptedPassword, getEncrypted(loSalt));
      } catch (CSFGlobalException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_VERIFICATION_ENCRYPT_FAILED"), loException);
      }
   }

   /**
   * Loads password constraints from the CSFPreferences.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   private void loadConstraints() throws CSFPasswordException {
      try {
         msAlphaCharset             = getAuthManager().getPreferences().getPasswordAlphaCharset(getSecurityRealm());
         msLowerAlphaCharset        = getAuthManager().getPreferences().getPasswordLowerAlphaCharset(getSecurityRealm());
         msUpperAlphaCharset        = getAuthManager().getPreferences().getPasswordUpperAlphaCharset(getSecurityRealm());
         msNumericCharset           = getAuthManager().getPreferences().getPasswordNumericCharset(getSecurityRealm());
         msSpecialCharset           = getAuthManager().getPreferences().getPasswordSpecialCharset(getSecurityRealm());
         miMinLength                = getAuthManager().getPreferences().getPasswordMinLength(getSecurityRealm());
         miMaxLength                = getAuthManager().getPreferences().getPasswordMaxLength(getSecurityRealm());
         miUniqueChars              = getAuthManager().getPreferences().getPasswordUniqueChars(getSecurityRealm());
         miMinAlpha                 = getAuthManager().getPreferences().getPasswordMinAlpha(getSecurityRealm());
         miConsecutiveAlpha         = getAuthManager().getPreferences().getPasswordConsecutiveAlpha(getSecurityRealm());
         miRepeatConsecutiveAlpha   = getAuthManager().getPreferences().getPasswordRepeatConsecutiveAlpha(getSecurityRealm());
         miMinLowerAlpha            = getAuthManager().getPreferences().getPasswordMinLowerAlpha(getSecurityRealm());
         miConsecutiveLowerAlpha    = getAuthManager().getPreferences().getPasswordConsecutiveLowerAlpha(getSecurityRealm());
         miRepeatConsecutiveLowerAlpha = getAuthManager().getPreferences().getPasswordRepeatConsecutiveLowerAlpha(getSecurityRealm());
         miMinUpperAlpha            = getAuthManager().getPreferences().getPasswordMinUpperAlpha(getSecurityRealm());
         miConsecutiveUpperAlpha    = getAuthManager().getPreferences().getPasswordConsecutiveUpperAlpha(getSecurityRealm());
         miRepeatConsecutiveUpperAlpha = getAuthManager().getPreferences().getPasswordRepeatConsecutiveUpperAlpha(getSecurityRealm());
         miMinNumeric               = getAuthManager().getPreferences().getPasswordMinNumeric(getSecurityRealm());
         miConsecutiveNumeric       = getAuthManager().getPreferences().getPasswordConsecutiveNumeric(getSecurityRealm());
         miRepeatConsecutiveNumeric = getAuthManager().getPreferences().getPasswordRepeatConsecutiveNumeric(getSecurityRealm());
         miMinSpecial               = getAuthManager().getPreferences().getPasswordMinSpecial(getSecurityRealm());
         miConsecutiveSpecial       = getAuthManager().getPreferences().getPasswordConsecutiveSpecial(getSecurityRealm());
         miRepeatConsecutiveSpecial = getAuthManager().getPreferences().getPasswordRepeatConsecutiveSpecial(getSecurityRealm());
         miTolerance                = getAuthManager().getPreferences().getPasswordTolerance(getSecurityRealm());
         mboolPerformCharSubstitution = getAuthManager().getPreferences().getPasswordPerformCharSubstitution(getSecurityRealm());
         miGenLength                = getAuthManager().getPreferences().getPasswordGenerateLength(getSecurityRealm());

         // The generate length could be less than the min if not explicitly set, ensure this as not the case
         if(miGenLength < miMinLength) {
            miGenLength = miMinLength;
         }

      } catch (CSFGlobalException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_CONS_LOAD_FAILED"), loException);
      }
   }

   /**
   * Loads password constraints from the given constraint provider.
   *
   * @param  foPolicyProvider  Policy Provider from which password constraints are extracted.
   */
   private void loadConstraints(CSFIPolicyProvider foPolicyProvider) {
      msAlphaCharset             = foPolicyProvider.getPasswordAlphaCharset();
      msLowerAlphaCharset        = foPolicyProvider.getPasswordLowerAlphaCharset();
      msUpperAlphaCharset        = foPolicyProvider.getPasswordUpperAlphaCharset();
      msNumericCharset           = foPolicyProvider.getPasswordNumericCharset();
      msSpecialCharset           = foPolicyProvider.getPasswordSpecialCharset();
      miMinLength                = foPolicyProvider.getPasswordMinLength();
      miMaxLength                = foPolicyProvider.getPasswordMaxLength();
      miUniqueChars              = foPolicyProvider.getPasswordUniqueChars();
      miMinAlpha                 = foPolicyProvider.getPasswordMinAlpha();
      miConsecutiveAlpha         = foPolicyProvider.getPasswordConsecutiveAlpha();
      miRepeatConsecutiveAlpha   = foPolicyProvider.getPasswordRepeatConsecutiveAlpha();
      miMinLowerAlpha            = foPolicyProvider.getPasswordMinLowerAlpha();
      miConsecutiveLowerAlpha    = foPolicyProvider.getPasswordConsecutiveLowerAlpha();
      miRepeatConsecutiveLowerAlpha = foPolicyProvider.getPasswordRepeatConsecutiveLowerAlpha();
      miMinUpperAlpha            = foPolicyProvider.getPasswordMinUpperAlpha();
      miConsecutiveUpperAlpha    = foPolicyProvider.getPasswordConsecutiveUpperAlpha();
      miRepeatConsecutiveUpperAlpha = foPolicyProvider.getPasswordRepeatConsecutiveUpperAlpha();
      miMinNumeric               = foPolicyProvider.getPasswordMinNumeric();
      miConsecutiveNumeric       = foPolicyProvider.getPasswordConsecutiveNumeric();
      miRepeatConsecutiveNumeric = foPolicyProvider.getPasswordRepeatConsecutiveNumeric();
      miMinSpecial               = foPolicyProvider.getPasswordMinSpecial();
      miConsecutiveSpecial       = foPolicyProvider.getPasswordConsecutiveSpecial();
      miRepeatConsecutiveSpecial = foPolicyProvider.getPasswordRepeatConsecutiveSpecial();
      miTolerance                = foPolicyProvider.getPasswordTolerance();
      mboolPerformCharSubstitution = foPolicyProvider.getPasswordPerformCharSubstitution();
      miGenLength                = foPolicyProvider.getPasswordGenerateLength();

      // The generate length could be less than the min if not explicitly set, ensure this as not the case
      if(miGenLength < miMinLength) {
         miGenLength = miMinLength;
      }
   }

   /**
   * Verifies the specified restricted password value against the password value held
   * within an instance of this class. This method performs all compliance tests necessary
   * to determine if the password value held in the instance is in fact equivalent to
   * the specified value.
   *
   * @param  fsRestrictedValue   Password value to compare against the password value held in the
   *                             instance.
   *
   * @return  <code>true</code> if the specified password value and the password value held
   *          in the instance are deemed equivalent;
   *          <code>false</code> otherwise.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   private boolean passwordRestricted(String fsRestrictedValue) throws CSFPasswordException {
      char       lcSubstChar;         // substitute character
      String     lsPassword;
      
      // Retrieves the password value held in this instance
      lsPassword = getPasswordInternal();
      if(mboolPerformCharSubstitution) {
         lcSubstChar = CSFUtil.contains(lsPassword, msSubstitutionCharset);
         while(lcSubstChar != 0xffff) {
            switch(lcSubstChar) {
               case '^' : lsPassword = lsPassword.replace(lcSubstChar, 'A'); break;   // anchor
               case '!' :
               case '|' :
               case '1' : lsPassword = lsPassword.replace(lcSubstChar, 'I'); break;   // bar
               case '$' :
               case '5' : lsPassword = lsPassword.replace(lcSubstChar, 'S'); break;   // dollar
               case '+' : lsPassword = lsPassword.replace(lcSubstChar, 'T'); break;   // plus
               case '(' :
               case '<' :
               case '[' :
               case '{' : lsPassword = lsPassword.replace(lcSubstChar, 'C'); break;   // bracket-open
               case ')' :
               case '>' :
               case ']' :
               case '}' : lsPassword = lsPassword.replace(lcSubstChar, 'D'); break;   // bracket-close
               case '0' : lsPassword = lsPassword.replace(lcSubstChar, 'O'); break;   // zero
               case '2' : lsPassword = lsPassword.replace(lcSubstChar, 'Z'); break;   // two
               case '3' :
               case '8' : lsPassword = lsPassword.replace(lcSubstChar, 'B'); break;   // eight
               case '6' :
               case '9' : lsPassword = lsPassword.replace(lcSubstChar, 'G'); break;   // nine

               default:
                  throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_ILLEGAL_CHAR_IN_SUBST_CHARSET ", new Character(lcSubstChar)));
            }
            lcSubstChar = CSFUtil.contains(lsPassword, msSubstitutionCharset);
         }
      }

      // Compares the two password values
      if(CSFUtil.matches(lsPassword, fsRestrictedValue)) {
         return true;
      } else {
         // perform a tolerance test if appropriate
         int liPatternSize = miTolerance + 1;
         int  liLength;
         liLength = fsRestrictedValue.length();
         if(miTolerance != -1 && liLength > liPatternSize) {
            for (int liIndex = 0; (liIndex + liPatternSize) <= liLength; liIndex++) {
               if (CSFUtil.matches(lsPassword, fsRestrictedValue.substring(liIndex, (liIndex + liPatternSize)))) {
                  return true;
               }
            }
         }
         return false;
      }
   }

   /**
   * Verifies the specified encrypted password value against the password value held
   * within an instance of this class. This method first encrypts the password value
   * by performing the password encryption mechanism, that uses a salt value, the 
   * password value and a hash function. The salt value used is the one provided
   * in the specified encrypted password value.
   * 
   * If the two values are equal, returns <code>true</code>. If not equal
   * returns <code>false</code>.
   *
   * @param  fsRestrictedValue  Password value to compare against the password value held in the
   *                            instance.
   *
   * @return  <code>true</code> if the specified password value and the password value held
   *          in the instance are deemed equivalent;
   *          <code>false</code> otherwise.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   private boolean encryptedPasswordRestricted(String fsRestrictedValue) throws CSFPasswordException {
      String     lsPassword;

      //
      // Retrieves the password value held in this instance.
      //
      lsPassword = getPasswordInternal();

      //
      // Encrypts the password value
      //
      try {
         //
         // Determines the salt value from the specified restricted encrypted password value.
         // The first salt length bytes are the salt value which we will encrypt the password
         // value with
         //
         CSFIEncoder   loCoder   = getAuthManager().getCSFManager().getEncoder(getSecurityRealm());
         byte[]   loSalt   = new byte[getAuthManager().getPreferences().getPasswordSaltSize(getSecurityRealm())];
         System.arraycopy(
            loCoder.decode(fsRestrictedValue),
            0,
            loSalt,
            0,
            loSalt.length);

         //
         // Use an instance of CSFIPassword that performs the encryption
         //
         CSFIPassword loPassword = getAuthManager().getCSFManager().getPassword(getSecurityRealm());
         loPassword.init(lsPassword);
         String lsEnteredPassword = loPassword.getEncrypted(loSalt);

         //
         // Performs the comparison
         //
         if (!CSFUtil.strEquals(lsEnteredPassword, fsRestrictedValue)) {
            return false;
         }
         
         return true;
      } catch (CSFGlobalException loException) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_CONS_VALIDATION_FAILED"),loException);
      }
   }

   /**
   * Sets the password value. The values is encrypted within reasonable effort within a secure data structure.
   *
   * @param  fsPassword  Password value to set.
   */
   private void setPasswordInternal(String fsPassword) throws CSFPasswordException {
      try {
         moPassword = getAuthManager().getCSFManager().getSecureData();
         moPassword.init();
         moPassword.doFinal(fsPassword);
      } catch (CSFException loException) { 
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_CANNOT_SAVE_PASSWORD "), loException);
      }
   }

   /**
   * Retrieves the password value decrypted.
   *
   * @return Decrypted password value, or null if no password value was set.
   */
   private String getPasswordInternal() {
      return moPassword == null ? null : new String(moPassword.getData());
   }

   /**
   * Fixes the StringBuffer value by swapping till it complies to the constraint of restricting
   * the number of consecutive character based on the reference character set.
   *
   * @param  foString                The value to be fixed.
   * @param  fsReferenceCharSet      The reference character set.
   * @param  fiNumConsecutiveChars   The restriction constraint.
   *
   * @exception  CSFPasswordException  CSF Password error.
   */
   private static void fixConsecutiveChars(StringBuffer foString, String fsReferenceCharSet, int fiNumConsecutiveChars) throws CSFPasswordException {
      if(foString == null || fsReferenceCharSet == null || fiNumConsecutiveChars == 0) {
         return;
      }

      // Go through the string till no swapping is required
      boolean     lboolDone = false;
      for(int liIteration = 0; liIteration < foString.length() && !lboolDone; liIteration++) {
         int liNumConsecutiveChars = 0;
         lboolDone = true;

         // Count the number of consecutive characters
         for(int liIndex = 0; liIndex < foString.length() ; liIndex++) {
            if(fsReferenceCharSet.indexOf(foString.charAt(liIndex)) != -1) {
               liNumConsecutiveChars++;
            } else {
               liNumConsecutiveChars = 0;
            }
            if(liNumConsecutiveChars > fiNumConsecutiveChars) {
               // We have to swap some char
               boolean lboolSwapped =  false;
               char lcTempChar;
               // Check characters after this character
               for(int liTemp = liIndex + 1; liTemp < foString.length() && !lboolSwapped; liTemp++) {
                  lcTempChar = foString.charAt(liTemp);
                  if(fsReferenceCharSet.indexOf(lcTempChar) == -1) {
                     foString.setCharAt(liTemp, foString.charAt(liIndex));
                     foString.setCharAt(liIndex, lcTempChar);
                     lboolSwapped = true;
                  }
               }
               // Didn't find a char after this char, so check before
               if(!lboolSwapped) {
                  for(int liTemp = 0 ; liTemp < liIndex && !lboolSwapped; liTemp++) {
                     lcTempChar = foString.charAt(liTemp);
                     if(fsReferenceCharSet.indexOf(lcTempChar) == -1) {
                        foString.setCharAt(liTemp, foString.charAt(liIndex));
                        foString.setCharAt(liIndex, lcTempChar);
                        lboolSwapped = true;
                     }
                  }
               }
               if(!lboolSwapped) {
                  throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_GENERATE_FAILED") + " - unable to meet consecutive character constraint");
               }
               lboolDone = false;
               liNumConsecutiveChars = 0;
            }
         }
      }
      // still swapping after all iterations, so the constraint could not be met
      if(!lboolDone) {
         throw new CSFPasswordException(CSFUtil.formatMessage("ERR_PW_GENERATE_FAILED") + " - unable to meet consecutive character constraint");
      }
   }

   /**
   * Fills the gaps in the provided StringBuffer with chars from the provided set if the char before
   * and after the gap is not present in the reference char set.
   *
   * @param  foString                The value to be fixed.
   * @param  fsReferenceCharSet      The reference character set.
   * @param  foSelectCharSet         The character used to fill the string.
   * @param  foPRNG                  The randomizer to help select the char from the set.
   *
   * @exception  CSFException  Generic CSF error.
   */
   private static void fillEmptySpaces(StringBuffer foString, String  fsReferenceCharSet, StringBuffer  foSelectCharSet, CSFIRandomNumberGenerator foPRNG) throws CSFException {
      if(foString == null || fsReferenceCharSet == null || foSelectCharSet == null) {
         return;
      }

      for(int liIndex = 0; liIndex < foString.length(); liIndex++) {
         if(foString.charAt(liIndex) == 0 &&
               (liIndex == 0 ||  // leading edge
                fsReferenceCharSet.indexOf(foString.charAt(liIndex - 1)) == -1) && // char preceding is not a char in the reference set
               (liIndex == (foString.length() -1) || // trailing edge
                fsReferenceCharSet.indexOf(foString.charAt(liIndex + 1)) == -1)) {// char following is not a char in the reference set

            // fill with a char from the select charset
            foString.setCharAt(liIndex, foSelectCharSet.charAt(foPRNG.getRandomShort((short)0, (short)(foSelectCharSet.length() - 1))));
         }
      }
    }
}
