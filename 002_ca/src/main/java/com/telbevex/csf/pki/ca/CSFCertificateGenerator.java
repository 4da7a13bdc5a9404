/*
 * Builds X.509 v3 certificates with the Bouncy Castle generator, either self signed from a
 * supplied or freshly generated key pair, or issued from a PKCS#10 request and signed with keys
 * taken from a signing device. One of the init overloads must run first: it fills the signing
 * algorithm, certificate type and provider from the realm's preferences where not already set,
 * creates the certificate factory and the random number generator, and moves the state from 1 to
 * 2. Every public generation path ends in the protected generateCertificate, which asserts state
 * 2, builds and signs the certificate, then checks it and re-parses it. Serial numbers are 64-bit
 * random values, and validity runs from the current time for the realm's configured duration.
 */
package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAsymKey;
import com.telbevex.csf.common.CSFICertificateExtensions;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.pki.CSFPKIServices;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Generates X.509 certificates, either self signed or from certificate requests.
 */
public class CSFCertificateGenerator extends CSFPKIServices implements CSFICertificateGenerator
{
   /**
    * Data Signing Algorithm
    */
   private String msCertDSigAlgorithm = null;
   
   /**
    * Certificate Type
    */
   private String msCertType = null;
   
   /**
    * Certificate Generator Provider
    */
   private String msCertGenProvider = null;
   
   /**
    * Certificate Factory.
    */
   private CertificateFactory moCertFactory = null;
    
   /**
    * PKI Cert Extensions
    */
   private CSFICertificateExtensions moExtensions = null;
   
   /**
    * Random Number Generator
    */
   private CSFIRandomNumberGenerator moRandomNumberGenerator = null;
   
   /**
    * Constructor
    */
   public CSFCertificateGenerator (String fsSecurityRealm)
   {
      // State 1 marks a generator that has not been initialized, so generating before init fails
      // the state assertion in the protected generateCertificate.
      setSecurityRealm(fsSecurityRealm);
      setState(1);
   }
   
   /**
    * Gets engine and underlying crypto API providing the service.
    * @return Object
    */
   public Object getEngine ()
   {
      // Stays null until init has got past the factory lookup.
      return moCertFactory;
   }
   
   /**
    * Initializes this service.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public void init () throws CSFCertGeneratorException
   {
      // Only unset values are read from preferences, so values stored by the init overloads are
      // kept, and a repeated init keeps values from the earlier call.
      if (msCertDSigAlgorithm == null)
      {
         msCertDSigAlgorithm = getPKIManager().getPreferences().getPKICertDSigAlgorithm(getSecurityRealm());
      }
      if (msCertType == null)
      {
         msCertType = getPKIManager().getPreferences().getPKICertType(getSecurityRealm());
      }
      if (msCertGenProvider == null)
      {
         msCertGenProvider = getPKIManager().getPreferences().getPKICertGenProvider(getSecurityRealm());
      }
      try
      {
         // getInstance throws CertificateException when the provider does not support the type and
         // NoSuchProviderException when the provider is not registered; the catches below give
         // each its own message.
         moCertFactory =
            CertificateFactory.getInstance(msCertType, msCertGenProvider);
         moRandomNumberGenerator = getPKIManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
         // This generator supplies both the random serial numbers and the randomness used when
         // signing.
         moRandomNumberGenerator.init();
      }
      catch (CertificateException loException)
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_CERT_TYPE", msCertType));
      }
      catch (NoSuchProviderException loException)
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_BAD_CERT_GEN_PROVIDER", msCertGenProvider));
      }
      catch (CSFException loException)
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_CANNOT_INIT_CERT_GEN_PROVIDER"));
      }
      // Reached only when every step above succeeded; any exception leaves the state at 1.
      setState(2);
   }

   /**
    * Initializes this service.
    * @param fsCertDSigAlgorithm data signing algorithm.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public void init (String fsCertDSigAlgorithm) throws CSFCertGeneratorException
   {
      // Stored before init so that init's null check keeps it instead of reading the preference;
      // passing null falls back to the preference.
      msCertDSigAlgorithm = fsCertDSigAlgorithm;
      init();
   }

   /**
    * Initializes this service.
    * @param fsCertDSigAlgorithm data signing algorithm.
    * @param fsCertGenProvider cert generator provider.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public void init (String fsCertDSigAlgorithm, String fsCertGenProvider) throws CSFCertGeneratorException
   {
      msCertDSigAlgorithm = fsCertDSigAlgorithm;
      msCertGenProvider = fsCertGenProvider;
      init();
   }
    
   /**
    * Sets certificate extensions object.
    * @param foExtensions certificate extensions object.
    */
   public void setExtensions (CSFICertificateExtensions foExtensions)
   {
      moExtensions = foExtensions;
   }
   
   /**
    * Generates self signed certificate.
    * @param fsDN distinguished name.
    */
   public Certificate generateSelfSignedCertificate (
      String fsDN) throws CSFCertGeneratorException
   {      
      try
      {
         // A new key pair is generated on every call; its private key is not returned here, so
         // only the certificate carrying its public key reaches the caller.
         CSFIAsymKey loAsymKey = getPKIManager().getCSFManager().getAsymKey();
         loAsymKey.init();
         loAsymKey.generate();
         return generateSelfSignedCertificate(fsDN, (KeyPair) loAsymKey.getEngine());
      }
      catch (CSFException loException)      
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CERTIFICATE"), loException);
      }
   }
   
   /**
    * Generates self signed certificate.
    * @param fsDN distinguished name.
    * @param foKeyPair key pair.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public Certificate generateSelfSignedCertificate (
      String fsDN, KeyPair foKeyPair) throws CSFCertGeneratorException
   {
      try
      {
         // One timestamp serves as notBefore and as the start of the duration, so the window is
         // exactly the configured length.
         Date loCurrentTime = new Date();
         // Issuer and subject share the same DN and public key, and the certificate is signed with
         // the pair's own private key, so the later verify checks it against its own public key.
         return generateCertificate(
            CSFPKIUtil.getX509PrincipalForDN(fsDN),
            foKeyPair.getPublic(),
            foKeyPair.getPrivate(),
            new BigInteger(64, (SecureRandom) moRandomNumberGenerator.getEngine()),
            loCurrentTime,
            CSFUtil.addDuration(
               loCurrentTime,
               getPKIManager().getPreferences().getPKICertValidity(getSecurityRealm())),
            CSFPKIUtil.getX509PrincipalForDN(fsDN),
            foKeyPair.getPublic(),
            msCertDSigAlgorithm);
      }
      catch (CSFGlobalException loException)
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CERTIFICATE"), loException);
      }
   }
   
   /**
    * Generates certificate using the specified certificate request
    * and the specified signing device.
    * @param foCertRequest certificate request.
    * @param foSigningDevice signing device.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public Certificate generateCertificate (
      byte[] foCertRequest, CSFISigningDevice foSigningDevice) throws CSFCertGeneratorException
   {            
      try
      {         
         // A request object is fetched and initialized for each call before the bytes are
         // imported; a malformed encoding fails here and is wrapped with the generic message.
         CSFICertificateRequest loCertRequest = getPKIManager().getCSFManager().getCertificateRequest(getSecurityRealm());               
         loCertRequest.init();
         loCertRequest.importCertRequest(foCertRequest);
         return generateCertificate(loCertRequest, foSigningDevice);
      }
      catch (Exception loException)      
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CERTIFICATE"), loException);
      }
   }
   
   /**
    * Generates certificate using the specified certificate request
    * and the specified signing device.
    * @param foCertRequest certificate request.
    * @param foSigningDevice signing device.
    * @exception <code>CSFCertGeneratorException</code>
    */
   public Certificate generateCertificate (
      CSFICertificateRequest foCertRequest, CSFISigningDevice foSigningDevice) throws CSFCertGeneratorException
   {            
      try
      {         
         PKCS10CertificationRequest loCertRequest =
            (PKCS10CertificationRequest) foCertRequest.getEngine();
         // verify checks the request's signature with the public key inside it, which shows the
         // requester holds the matching private key; the exception thrown here is caught below and
         // wrapped again as the cause.
         if (!loCertRequest.verify())
         {
            throw new CSFCertGeneratorException(
               CSFUtil.formatMessage("ERR_PKI_CERT_REQ_DOES_NOT_VERIFY"));
         }
         Date loCurrentTime = new Date();
         // The issuer name comes from the signing device, while the subject is copied from the
         // request, so a request cannot choose its issuer.
         X509Principal loIssuer = CSFPKIUtil.getX509PrincipalForDN(foSigningDevice.getVerificationDN());
         X509Principal loSubject = new X509Principal(loCertRequest.
            getCertificationRequestInfo().
            getSubject());
         // The device's verification key is used only to verify the new signature; the subject key
         // is the one carried in the request.
         return generateCertificate(
            loIssuer,
            (PublicKey) foSigningDevice.getVerificationKey(),
            (PrivateKey) foSigningDevice.getSigningKey(),
            new BigInteger(64, (SecureRandom) moRandomNumberGenerator.getEngine()),
            loCurrentTime,
            CSFUtil.addDuration(
               loCurrentTime,
               getPKIManager().getPreferences().getPKICertValidity(getSecurityRealm())),               
            loSubject,
            loCertRequest.getPublicKey(),
            msCertDSigAlgorithm);
      }
      catch (Exception loException)      
      {
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CERTIFICATE"), loException);
      }
   }      
   
   /**
    * Generates certificate from the specified values.
    * @param foIssuer issuer.
    * @param foIssuerPublicKey issuer public key.
    * @param foIssuerPrivateKey issuer private key.
    * @param foSerialNumber serial number.
    * @param foNotBefore the time before which the certificate is not valid.
    * @param foNotAfter the time after which the certificate is not valid.
    * @param foSubject subject.
    * @param foSubjectPublicKey subject public key.
    * @param fsCertDSigAlgorithm data signing algorithm.
    * @exception <code>CSFCertGeneratorException</code>
    */
   protected Certificate generateCertificate (
      X509Principal foIssuer,
      PublicKey foIssuerPublicKey,
      PrivateKey foIssuerPrivateKey,
      BigInteger foSerialNumber,
      Date foNotBefore,
      Date foNotAfter,
      X509Principal foSubject,
      PublicKey foSubjectPublicKey,
      String fsCertDSigAlgorithm) throws CSFCertGeneratorException
   {            
      // This check sits outside the try, so its exception is not wrapped with the generic message
      // below.
      this.assertState(2, "certificate generator");
      try
      {            
         X509V3CertificateGenerator loCertGen = new X509V3CertificateGenerator();         
         // The random serial from the callers is a non-negative value from 0 to 2^64 - 1.
         loCertGen.setSerialNumber(foSerialNumber);
         loCertGen.setIssuerDN(foIssuer);
         loCertGen.setNotBefore(foNotBefore);
         loCertGen.setNotAfter(foNotAfter);
         loCertGen.setSubjectDN(foSubject);
         loCertGen.setPublicKey(foSubjectPublicKey);
         loCertGen.setSignatureAlgorithm(fsCertDSigAlgorithm);                                        
         // Without an extensions object the certificate is issued with no extensions at all.
         if (moExtensions != null)
         {
            // key usage extension
            if (moExtensions.isExtnSet(CSFICertificateExtensions.KEY_USAGE_EXTN))
            {
               // The stored value is passed as the key usage bit mask; for example
               // digitalSignature (128) together with keyEncipherment (32) gives 160.
               loCertGen.addExtension(
                     moExtensions.getExtnOID(CSFICertificateExtensions.KEY_USAGE_EXTN),
                     moExtensions.getExtnCriticality(CSFICertificateExtensions.KEY_USAGE_EXTN),
                     new X509KeyUsage(moExtensions.getExtnValue(CSFICertificateExtensions.KEY_USAGE_EXTN)));
            }
            // basic constraints extension
            if (moExtensions.isExtnSet(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN))
            {
               int liConstraint = moExtensions.getExtnValue(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN);
               BasicConstraints loBasicConstraints = null;
               // a value of 0 yields a CA certificate without path length limit
               if (liConstraint == CSFICertificateExtensions.BASIC_CONSTRAINTS_CA)
               {
                  loBasicConstraints = new BasicConstraints(Integer.MAX_VALUE);
               }
               else
               {
                  // Any other stored value yields an end-entity certificate with the CA flag
                  // false.
                  loBasicConstraints = new BasicConstraints(false);
               }
               loCertGen.addExtension(
                     moExtensions.getExtnOID(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN),
                     moExtensions.getExtnCriticality(CSFICertificateExtensions.BASIC_CONSTRAINTS_EXTN),
                     loBasicConstraints);
            }
         }
         // Signed with the issuer's private key using the shared random generator.
         X509Certificate loCertificate = 
            loCertGen.generateX509Certificate(
               foIssuerPrivateKey,
               (SecureRandom) moRandomNumberGenerator.getEngine());
         // Throws when the current time falls outside the notBefore to notAfter window, for
         // example when the configured duration puts notAfter earlier than now.
         loCertificate.checkValidity(new Date());
         // A signing device whose verification key does not match its signing key is caught here,
         // before any certificate is returned.
         loCertificate.verify(foIssuerPublicKey);
         ByteArrayInputStream loIn =
            new ByteArrayInputStream(loCertificate.getEncoded());         
         // Re-parsing the encoded bytes through the configured factory makes the returned object
         // an instance produced by the factory's provider for the configured type, not the object
         // built by the Bouncy Castle generator.
         loCertificate = (X509Certificate) moCertFactory.generateCertificate(loIn);
         return loCertificate;
      }
      catch (Exception loException)      
      {
         // Every failure inside the try, from an unsupported algorithm name to a failed validity
         // check or signature verification, surfaces as this one message with the original
         // exception as its cause.
         throw new CSFCertGeneratorException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_GEN_CERTIFICATE"), loException);
      }
   }      
}
