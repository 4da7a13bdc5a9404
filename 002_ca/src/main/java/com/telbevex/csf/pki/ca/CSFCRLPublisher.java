package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRLPublisher;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;
import com.telbevex.csf.pki.CSFPKIServices;

import java.security.cert.X509CRL;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

/**
 * A component which publishes X509 certificate revocation lists to a directory.
 */

public class CSFCRLPublisher extends CSFPKIServices implements CSFICRLPublisher {

	public CSFCRLPublisher(String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}

	public Object getEngine() {
		return this;
	}

	/**
	 * Initialize the package
	 * @throws CSFCRLPublisherException
	 */
	public void init() throws CSFCRLPublisherException {
		setState(2);
	}

	/**
	 * Publish a CRL
	 * @param foCRL CRL.
	 * @throws CSFCRLPublisherException
	 */
	public void publishCRL(X509CRL foCRL) throws CSFCRLPublisherException {
		try {
			this.publishCRL(CSFPKIUtil.getIssuerDNFromCRL(foCRL),foCRL);
		} catch (CSFException loException) {
			throw new CSFCRLPublisherException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_PUBLISH_CRL"),loException);
		}
	}
	
	/**
	 * Publish a CRL to a directory. This is a LDAP specific implementation that finds the LDAP entry that
	 * matches the DN, checks that it has the configured CA objectclass, and replaces the configured CRL
	 * attribute with the encoded CRL.
	 * @param fsDN The DN of the directory entry to publish the CRL to
	 * @param foCRL CRL.
	 * @throws CSFCRLPublisherException
	 */
	public void publishCRL(String fsDN, X509CRL foCRL) throws CSFCRLPublisherException {
   		assertState(2,"CRL publisher");
   		try {
	    	String lsCAObjectClass = getPKIManager().getPreferences().getPKILDAPCAObjectClass(getSecurityRealm());
		   		
	    	String lsCACRLAttribute = getPKIManager().getPreferences().getPKILDAPCACRLAttribute(getSecurityRealm());

   			byte[] loCRLEncoded = foCRL.getEncoded();
   			
   			// Now set up a ldap connection
			CSFILDAPConnection loLDAPConnection = this.setupLDAPConnection();
   
			// Get the LDAP services interface 
			CSFILDAPServices loLDAP = getPKIManager().getCSFManager().getLDAPServices();
			
			// Initialize it
			loLDAP.init(loLDAPConnection);
   			
   			//Make sure the distinguished name exists
			NamingEnumeration loEnum = loLDAP.searchSubTree(fsDN,"(objectclass=*)",new String[] {"objectclass",lsCACRLAttribute});
			
			SearchResult loResults = (SearchResult)loEnum.nextElement();
			if (loResults == null) {
				throw new CSFCRLPublisherException(CSFUtil.formatMessage("ERR_PKI_CA_LDAP_ENTRY_DOES_NOT_EXIST",fsDN));
			}

			Attributes loAttrs = loResults.getAttributes();
			Attribute loObjectClassAttr = loAttrs.get("objectclass");
			if (!loObjectClassAttr.contains(lsCAObjectClass)) {
				throw new CSFCRLPublisherException(CSFUtil.formatMessage("ERR_PKI_OBJECT_CLASS_ENTRY_DOES_NOT_EXIST",fsDN));
			}
				
			// The entry exists, so we just have to replace the CRL attribute
			ModificationItem[] loMods = new ModificationItem[1];
			Attribute loModAttrib = new BasicAttribute(lsCACRLAttribute, loCRLEncoded);
			loMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,loModAttrib);
			loLDAP.modifyAttributes(fsDN,loMods);
	    } catch (Exception loException) {
	    	throw new CSFCRLPublisherException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_PUBLISH_CRL"),loException);
		}
	}
	
	/**
	 * Setup the LDAP connection.
	 */
	private CSFILDAPConnection setupLDAPConnection() throws CSFException {
		
		try {
			CSFILDAPConnection loLDAPConnection = getPKIManager().getCSFManager().getLDAPConnection();

			//Set the properties for establishing connection	
			loLDAPConnection.setBaseDN(getPKIManager().getPreferences().getLDAPBaseDN(getSecurityRealm()));
			loLDAPConnection.setURL(getPKIManager().getPreferences().getLDAPHost(getSecurityRealm()),getPKIManager().getPreferences().getLDAPPort(getSecurityRealm()));
			loLDAPConnection.setTracing(getPKIManager().getPreferences().getLDAPDebug(getSecurityRealm()));
			loLDAPConnection.setEnableSSL(getPKIManager().getPreferences().getLDAPEnableSSL(getSecurityRealm()));
			loLDAPConnection.setEnableConnectionPooling(getPKIManager().getPreferences().getLDAPEnableConnectionPooling(getSecurityRealm()));
			loLDAPConnection.setUserDN(getPKIManager().getPreferences().getLDAPAdminDN(getSecurityRealm()));
			loLDAPConnection.setPassword(getPKIManager().getPreferences().getLDAPAdminPassword(getSecurityRealm()));

			return loLDAPConnection;
			
 		} catch (CSFGlobalException loException) {
 			throw new CSFException(loException.getMessage(),loException);
 		}  	
	}
 
	
}
