/*
 * Writes certificates into the LDAP directory entry named by a DN, adding a missing object class
 * and its required attributes so the entry can hold them. publishCertificate sends CA certificates
 * to the CA attribute first and then every certificate to the user attribute. Each publish step
 * reads attribute names from the realm preferences, opens a fresh connection configured by
 * setupLDAPConnection, looks up the entry with a subtree search, and issues one modify only when
 * the encoded certificate is not already stored. init only moves the state from 1 to 2, which the
 * publishing methods that touch LDAP assert first.
 */
package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;
import com.telbevex.csf.pki.CSFPKIServices;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

/***
 * Certificate Publisher Class. Publishes certificates to LDAP directory.
 * 
 * If the certificate is a CA certificate, then it is added under the
 * configured CA certificate attribute. If the entry did not yet have the
 * CA object class, the CRL attribute is set to empty.
 *                 
 * Every certificate is also added under the configured user
 * certificate attribute.
 */
public class CSFCertificatePublisher
   extends CSFPKIServices
   implements CSFICertificatePublisher
{
   /**
    * Constructor.
    * 
    * @param fsSecurityRealm
    *           the security realm.
    */
   public CSFCertificatePublisher(String fsSecurityRealm)
   {
      // State 1 blocks publishing until init is called.
      setSecurityRealm(fsSecurityRealm);
      setState(1);
   }
   
   /**
    * Gets engine and underlying crypto API providing the service.
    * 
    * @return Object
    */
   public Object getEngine()
   {
      // No separate engine object exists, so the publisher returns itself.
      return this;
   }
   
   /**
    * Initializes the certificate publisher and prepares it to publish
    * certificates.
    * 
    * @exception <code>CSFCertPublisherException</code>
    */
   public void init() throws CSFCertPublisherException
   {
      // Nothing is prepared here; the LDAP connection is built anew on each publish.
      setState(2);
   }
   
   /**
    * Publishes certificate to the LDAP directory. If the certificate is a
    * CA certificate, then it is additionally published as a CA certificate.
    * In all cases the certificate is published under the user certificate
    * attribute.
    * 
    * @param foCertificate
    *           the certificate to publish.
    * @exception <code>CSFCertPublisherException</code>
    */
   public void publishCertificate(Certificate foCertificate)
      throws CSFCertPublisherException
   {
      // The CA step runs first, so if it throws, the user attribute is not written either.
      if (CSFPKIUtil.isCACertificate(foCertificate))
      {
         publishCACertificate(foCertificate);
      }
      publishUserCertificate(foCertificate);
   }
   
   /**
    * Publishes certificate under the user certificate attribute of the
    * entry named by the subject DN of the certificate.
    * 
    * @param foCertificate
    *           the certificate to publish.
    * @exception <code>CSFCertPublisherException</code>
    */
   public void publishUserCertificate(Certificate foCertificate)
      throws CSFCertPublisherException
   {
      assertState(2, "certificate publisher");
      try
      {
         String lsUserObjectClass =
            getPKIManager().getPreferences().getPKILDAPUserObjectClass(
               getSecurityRealm());
         String lsUserCertAttribute =
            getPKIManager().getPreferences().getPKILDAPUserCertAttribute(
               getSecurityRealm());
         String lsUserReqAttribute =
            getPKIManager().getPreferences().getPKILDAPUserReqAttribute(
               getSecurityRealm());
         // The entry to modify is named by the certificate's subject DN, and the certificate is
         // stored as its DER encoding, which requires an X509Certificate.
         String lsDN = CSFPKIUtil.getSubjectDNFromCertificate(foCertificate);
         byte[] loCertEncoded = ((X509Certificate) foCertificate).getEncoded();
         ArrayList loReqAttributes = new ArrayList();
         // The required-attribute preference is a comma separated list: "a,b" yields two names and
         // an empty string yields none; tokens are not trimmed, so spaces around commas stay in
         // the names.
         StringTokenizer loStringTokenizer =
            new StringTokenizer(lsUserReqAttribute, ",");
         while (loStringTokenizer.hasMoreTokens())
         {
            loReqAttributes.add(loStringTokenizer.nextToken());
         }
         // A new connection and LDAP service are set up on each call and are not kept in fields.
         CSFILDAPConnection loLDAPConnection = setupLDAPConnection();
         CSFILDAPServices loLDAP =
            getPKIManager().getCSFManager().getLDAPServices();
         loLDAP.init(loLDAPConnection);
         // Only the object classes and the certificate attribute are requested, which is all the
         // checks below read, and only the first search result is used.
         NamingEnumeration loEnum =
            loLDAP.searchSubTree(
               lsDN,
               "(objectclass=*)",
               new String[] { "objectclass", lsUserCertAttribute });
         SearchResult loResults = (SearchResult) loEnum.nextElement();
         if (loResults == null)
         {
            throw new CSFCertPublisherException(
               CSFUtil.formatMessage(
                  "ERR_PKI_USER_LDAP_ENTRY_DOES_NOT_EXIST",
                  lsDN));
         }
         else
         {
            Attributes loAttrs = loResults.getAttributes();
            // contains tests whether the configured user object class is among the entry's values;
            // an absent certificate attribute counts as not holding the certificate.
            Attribute loObjectClassAttr = loAttrs.get("objectclass");
            boolean lboolHasObjectClass =
               loObjectClassAttr.contains(lsUserObjectClass);
            Attribute loUserCertAttr = loAttrs.get(lsUserCertAttribute);
            boolean lboolHasUserCert =
               loUserCertAttr == null
                  ? false
                  : loUserCertAttr.contains(loCertEncoded);
            // Nothing is written when the entry already holds this exact encoding, so publishing
            // the same certificate twice changes nothing.
            if (!lboolHasUserCert)
            {
               ModificationItem[] loMods;
               // With the object class present only the certificate is written; otherwise slot 1
               // holds the object class and slots from 2 the required attributes, so two required
               // names give an array of 4.
               if (lboolHasObjectClass)
               {
                  loMods = new ModificationItem[1];
               }
               else
               {
                  loMods = new ModificationItem[2 + loReqAttributes.size()];
               }
               if (loUserCertAttr == null)
               {
                  Attribute loModAttrib =
                     new BasicAttribute(lsUserCertAttribute, loCertEncoded);
                  loMods[0] =
                     new ModificationItem(
                        DirContext.ADD_ATTRIBUTE,
                        loModAttrib);
               }
               else
               {
                  // REPLACE_ATTRIBUTE sets the attribute to this single certificate, so any other
                  // certificates already stored under it are removed.
                  Attribute loModAttrib =
                     new BasicAttribute(lsUserCertAttribute, loCertEncoded);
                  loMods[0] =
                     new ModificationItem(
                        DirContext.REPLACE_ATTRIBUTE,
                        loModAttrib);
               }
               if (!lboolHasObjectClass)
               {
                  Attribute loModAttrib =
                     new BasicAttribute("objectclass", lsUserObjectClass);
                  loMods[1] =
                     new ModificationItem(
                        DirContext.ADD_ATTRIBUTE,
                        loModAttrib);
                  int liIndex = 2;
                  for (Iterator loIterator = loReqAttributes.iterator();
                     loIterator.hasNext();
                     )
                  {
                     // Each required attribute is added with an empty byte value, in the same
                     // request that adds the object class.
                     loModAttrib =
                        new BasicAttribute(
                           (String) loIterator.next(),
                           "".getBytes());
                     loMods[liIndex++] =
                        new ModificationItem(
                           DirContext.ADD_ATTRIBUTE,
                           loModAttrib);
                  }
               }
               // All items go to the entry's DN in one modify request.
               loLDAP.modifyAttributes(lsDN, loMods);
            }
         }
      }
      catch (Exception loException)
      {
         // Any failure, including the missing entry reported above, is wrapped again under the
         // generic publish error.
         throw new CSFCertPublisherException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_PUBLISH_CERTIFICATE"),
            loException);
      }
   }
   
   /**
    * Publishes CA certificate under the entry named by the subject DN
    * of the certificate.
    * 
    * @param foCertificate
    *           the certificate to publish.
    * @exception <code>CSFCertPublisherException</code>
    */
   public void publishCACertificate(Certificate foCertificate)
      throws CSFCertPublisherException
   {
      try
      {
         // The DN comes from the certificate's subject; the overload below performs the state
         // check and the directory work.
         publishCACertificate(
            CSFPKIUtil.getSubjectDNFromCertificate(foCertificate),
            foCertificate);
      }
      catch (CSFException loException)
      {
         throw new CSFCertPublisherException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_PUBLISH_CERTIFICATE"),
            loException);
      }
   }
   
   /**
    * Ignores the DN for certificate and instead publishes certificate
    * under the specified DN.
    * 
    * @param fsDN
    *           the DN to use.
    * @param foCertificate
    *           the certificate to publish.
    * @exception <code>CSFCertPublisherException</code>
    */
   public void publishCACertificate(String fsDN, Certificate foCertificate)
      throws CSFCertPublisherException
   {
      // Same flow as the user case, but with the CA object class and certificate attribute and one
      // extra slot for the CRL attribute.
      assertState(2, "certificate publisher");
      try
      {
         String lsCAObjectClass =
            getPKIManager().getPreferences().getPKILDAPCAObjectClass(
               getSecurityRealm());
         String lsCACertAttribute =
            getPKIManager().getPreferences().getPKILDAPCACertAttribute(
               getSecurityRealm());
         String lsCACRLAttribute =
            getPKIManager().getPreferences().getPKILDAPCACRLAttribute(
               getSecurityRealm());
         String lsCAReqAttribute =
            getPKIManager().getPreferences().getPKILDAPCAReqAttribute(
               getSecurityRealm());
         byte[] loCertEncoded = ((X509Certificate) foCertificate).getEncoded();
         ArrayList loReqAttributes = new ArrayList();
         StringTokenizer loStringTokenizer =
            new StringTokenizer(lsCAReqAttribute, ",");
         while (loStringTokenizer.hasMoreTokens())
         {
            loReqAttributes.add(loStringTokenizer.nextToken());
         }
         // A new connection and LDAP service are set up on each call, as in the user case.
         CSFILDAPConnection loLDAPConnection = setupLDAPConnection();
         CSFILDAPServices loLDAP =
            getPKIManager().getCSFManager().getLDAPServices();
         loLDAP.init(loLDAPConnection);
         NamingEnumeration loEnum =
            loLDAP.searchSubTree(
               fsDN,
               "(objectclass=*)",
               new String[] { "objectclass", lsCACertAttribute });
         SearchResult loResults = (SearchResult) loEnum.nextElement();
         if (loResults == null)
         {
            throw new CSFCertPublisherException(
               CSFUtil.formatMessage(
                  "ERR_PKI_CA_LDAP_ENTRY_DOES_NOT_EXIST",
                  fsDN));
         }
         else
         {
            Attributes loAttrs = loResults.getAttributes();
            Attribute loObjectClassAttr = loAttrs.get("objectclass");
            boolean lboolHasObjectClass =
               loObjectClassAttr.contains(lsCAObjectClass);
            Attribute loCACertAttr = loAttrs.get(lsCACertAttribute);
            boolean lboolHasCACert =
               loCACertAttr == null
                  ? false
                  : loCACertAttr.contains(loCertEncoded);
            // Nothing is written when this exact encoding is already among the CA certificate
            // values.
            if (!lboolHasCACert)
            {
               ModificationItem[] loMods;
               if (lboolHasObjectClass)
               {
                  loMods = new ModificationItem[1];
               }
               else
               {
                  // Slot 0 holds the certificate, slot 1 the CA object class, slot 2 the CRL
                  // attribute and slots from 3 the required attributes, so one required name gives
                  // an array of 4.
                  loMods = new ModificationItem[3 + loReqAttributes.size()];
               }
               if (loCACertAttr == null)
               {
                  Attribute loModAttrib =
                     new BasicAttribute(lsCACertAttribute, loCertEncoded);
                  loMods[0] =
                     new ModificationItem(
                        DirContext.ADD_ATTRIBUTE,
                        loModAttrib);
               }
               else
               {
                  // REPLACE_ATTRIBUTE leaves this certificate as the only value of the CA
                  // certificate attribute.
                  Attribute loModAttrib =
                     new BasicAttribute(lsCACertAttribute, loCertEncoded);
                  loMods[0] =
                     new ModificationItem(
                        DirContext.REPLACE_ATTRIBUTE,
                        loModAttrib);
               }
               if (!lboolHasObjectClass)
               {
                  Attribute loModAttrib =
                     new BasicAttribute("objectclass", lsCAObjectClass);
                  loMods[1] =
                     new ModificationItem(
                        DirContext.ADD_ATTRIBUTE,
                        loModAttrib);
                  // The CRL attribute is created empty only together with the object class; an
                  // entry that already has the CA object class keeps its CRL attribute untouched.
                  loModAttrib =
                     new BasicAttribute(lsCACRLAttribute, "".getBytes());
                  loMods[2] =
                     new ModificationItem(
                        DirContext.ADD_ATTRIBUTE,
                        loModAttrib);
                  int liIndex = 3;
                  for (Iterator loIterator = loReqAttributes.iterator();
                     loIterator.hasNext();
                     )
                  {
                     loModAttrib =
                        new BasicAttribute(
                           (String) loIterator.next(),
                           "".getBytes());
                     loMods[liIndex++] =
                        new ModificationItem(
                           DirContext.ADD_ATTRIBUTE,
                           loModAttrib);
                  }
               }
               // The modify targets the DN passed in, even when it differs from the certificate's
               // subject.
               loLDAP.modifyAttributes(fsDN, loMods);
            }
         }
      }
      catch (Exception loException)
      {
         throw new CSFCertPublisherException(
            CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_PUBLISH_CERTIFICATE"),
            loException);
      }
   }
   
   /**
    * Sets up LDAP connection.
    * 
    * @return CSFILDAPConnection
    * @exception CSFException
    *               thrown in case of exception with LDAP.
    */
   private CSFILDAPConnection setupLDAPConnection() throws CSFException
   {
      // Every connection setting comes from the realm preferences: base DN, host and port,
      // tracing, SSL, pooling, and the admin DN and password used to bind.
      try
      {
         CSFILDAPConnection loLDAPConnection =
            getPKIManager().getCSFManager().getLDAPConnection();
         loLDAPConnection.setBaseDN(
            getPKIManager().getPreferences().getLDAPBaseDN(getSecurityRealm()));
         loLDAPConnection.setURL(
            getPKIManager().getPreferences().getLDAPHost(getSecurityRealm()),
            getPKIManager().getPreferences().getLDAPPort(getSecurityRealm()));
         loLDAPConnection.setTracing(
            getPKIManager().getPreferences().getLDAPDebug(getSecurityRealm()));
         loLDAPConnection.setEnableSSL(
            getPKIManager().getPreferences().getLDAPEnableSSL(
               getSecurityRealm()));
         loLDAPConnection.setEnableConnectionPooling(
            getPKIManager().getPreferences().getLDAPEnableConnectionPooling(
               getSecurityRealm()));
         loLDAPConnection.setUserDN(
            getPKIManager().getPreferences().getLDAPAdminDN(
               getSecurityRealm()));
         loLDAPConnection.setPassword(
            getPKIManager().getPreferences().getLDAPAdminPassword(
               getSecurityRealm()));
         return loLDAPConnection;
      }
      catch (CSFGlobalException loException)
      {
         // Preference failures are converted to CSFException keeping the message and cause, which
         // the publish methods then wrap as a publish error.
         throw new CSFException(
            loException.getMessage(),
            loException);
      }
   }
}
