package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFGlobalLDAPServicesManager;
import com.telbevex.csf.global.CSFIGlobalLDAPServices;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.PrintStream;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

import org.apache.log4j.NDC;

/**
 * <code>CSFLDAPServices</code> class is the base implementation of the Crypto Service Framework LDAP Services component.
 * This class uses a preferences file to specify all the data. Client can also specify connection parameters and query
 * specifications using various {@link #init()}  and the other init methods provided for that purpose.
 */

@SuppressWarnings("unchecked")
public class CSFLDAPServices extends CSFBaseServices implements com.telbevex.csf.common.CSFILDAPServices {
	private CSFILDAPConnection moLDAPConnection=null;
	private CSFIGlobalLDAPServices moGlobalLDAPServices=null;
    
	/**
	 * Creates a <code>CSFLDAPServices</code> object within the specified security realm.
	 * @param fsSecurityRealm The security realm in which the LDAP services are created.
	 */
	public CSFLDAPServices (String fsSecurityRealm) {
		setSecurityRealm(fsSecurityRealm);
		setState(1);
	}

	/**
	 * Returns the underlying LDAP engine.
	 * 
	 * @return java.lang.Object The engine of the global LDAP services.
	 */
	public Object getEngine() {
		return getGlobalLDAPServices().getEngine();
	}
	 
	/**
	 * Initializes the LDAP services from the preferences.
	 * @throws com.telbevex.csf.base.CSFLDAPException 
	 * @throws CSFLDAPException The exception is thrown when there a problem configuring the back end LDAP services.
	 */
	public void init() throws CSFLDAPException {
		try {
		    setupDefaultLDAPConnection();
		    init(moLDAPConnection);
		} catch (CSFGlobalException e) {
		    throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

	/**
	 * Initializes the LDAP services with the specified LDAPConnection.
	 * 
	 * @param foLDAPConnection com.telbevex.csf.common.CSFILDAPConnection containing all the details of the database connection.
	 * @throws com.telbevex.csf.base.CSFLDAPException
	 * @throws CSFLDAPException The exception is thrown when there a problem configuring the back end LDAP services.
	 */
	public void init(CSFILDAPConnection foLDAPConnection) throws CSFLDAPException {
		try {
		    moLDAPConnection=foLDAPConnection;
		    this.setGlobalLDAPServices(CSFGlobalLDAPServicesManager.getInstance().getServices(getSecurityRealm()));
		    getGlobalLDAPServices().setPreferences(getBaseManager().getPreferences());
		    getGlobalLDAPServices().init(foLDAPConnection);
		    setState(2);
		} catch (CSFGlobalException e) {
		    throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

	/**
	 * Searches single level of a given base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search under the ou=People,dc=airius,dc=com for an object with the uid foo, you would
	 * specify the base DN ou=People,dc=airius,dc=com and search filter (uid=foo).
	 * 
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param fiLimit An <code>int</code> indicating the maximum number of entries to return. 
	 * @param fiTimeout An <code>int</code> indicating the maximum number of milliseconds to wait.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration oneLevelSearch (String fsSearchBase,
							String fsFilter,
							int fiLimit,
							int fiTimeout,
							String [] foReturnAttributes)
							throws CSFLDAPException 
	{
	    try {
   			assertState(2,"ldap services");
	   		return getGlobalLDAPServices().oneLevelSearch(fsSearchBase,fsFilter,fiLimit,fiTimeout,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Searches single level of a given base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search   * under the ou=People,dc=airius,dc=com for an object with the uid foo, you would
	 * specify the base DN ou=People,dc=airius,dc=com and search filter (uid=foo). This method does not allow to limit the
	 * number of returned entries, nor set the time for the search. In this case, it uses the default limits set on the LDAP server.
	 * 
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration oneLevelSearch (String fsSearchBase,
							String fsFilter,
							String [] foReturnAttributes)
							throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().oneLevelSearch(fsSearchBase,fsFilter,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Searches subtree of a given base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search under the ou=People,dc=airius,dc=com for an object with the uid foo, you would
	 * specify the base DN ou=People,dc=airius,dc=com and search filter (uid=foo).  
	 * 
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param fiLimit An <code>int</code> indicating the maximum number of entries to return. 
	 * @param fiTimeout An <code>int</code> indicating the maximum number of milliseconds to wait.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration searchSubTree (String fsSearchBase,
						   String fsFilter,
						   int fiLimit,
						   int fiTimeout,
						   String [] foReturnAttributes)
						   throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().searchSubTree(fsSearchBase,fsFilter,fiLimit,fiTimeout,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Searches subtree of a given base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search under the ou=People,dc=airius,dc=com for an object with the uid foo, you would
	 * specify the base DN ou=People,dc=airius,dc=com and search filter (uid=foo). This method does not allow to limit the
	 * number of returned entries, nor set the time for the search. In this case, it uses the default limits set on the LDAP server.
	 *  
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration searchSubTree (String fsSearchBase,
							String fsFilter,
							String [] foReturnAttributes)
							throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().searchSubTree(fsSearchBase,fsFilter,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Searches base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search for an object with the search filter "(objectclass=*)" and base DN as
	 * the entry for which the attribute values are asked for.  
	 * 
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param fiLimit An <code>int</code> indicating the maximum number of entries to return. 
	 * @param fiTimeout An <code>int</code> indicating the maximum number of milliseconds to wait.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration searchBaseObject (String fsSearchBase,
						      String fsFilter,
						      int fiLimit,
						      int fiTimeout,
						      String [] foReturnAttributes)
						      throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().searchBaseObject(fsSearchBase,fsFilter,fiLimit,fiTimeout,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Searches base DN for the given search criteria and returns a given set of attribute
	 * values. For example, to search for an object with the search filter "(objectclass=*)" and base DN as
	 * the entry for which the attribute values are asked for.  This method does not allow to limit the
	 * number of returned entries, nor set the time for the search. In this case, it uses the default 
	 * limits set on the LDAP server.
	 *  
	 * @param fsSearchBase A string specifying the search base. 
	 * @param fsFilter A string specifying the search filter.
	 * @param foReturnAttributes A string array specifying the attributes to be returned.
	 * @return javax.naming.NamingEnumeration The result of the search returned an enumeration.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. Not initialized 2. LDAP search failed.
	 */
	public NamingEnumeration searchBaseObject (String fsSearchBase,
						      String fsFilter,
						      String [] foReturnAttributes)
						      throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().searchBaseObject(fsSearchBase,fsFilter,foReturnAttributes);
	    }catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Performs a search on the LDAP store specified to find the Distinguished name of the object that matches the attribute name 
	 * and value supplied. For instance, if the fsAttributeName is uid and the fsAttributeValue as 'abcd', 
	 * getDNForAttribute('ou=People,dc=Airius,dc=com','uid','abcd') finds a entry whose uid is abcd.
	 * The dn returned would be a string like "uid=abcd,ou=People,dc=Airius"
	 * @param fsBase The Distinguished Name which specifies the entry in which the search should be performed. 
	 * @param fsAttributeName The Name of the attribute.
	 * @param fsAttributeValue The Value of the Attribute Name.
	 * @return java.lang.String The Distinguished Name of the entry that matches the name and value supplied.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the LDAP Store services. 
	 * 2. No Such Attribute found in the LDAP store.
	 */
	public String getDNForAttribute (String fsBase,
						String fsAttributeName,
						String fsAttributeValue)
						throws CSFLDAPException 
	{
		assertState(2,"ldap services");
		try {
    		NDC.push("DN base : "+fsBase+" Attribute Name : "+fsAttributeName+" Attribute Value : "+fsAttributeValue);
    		return getGlobalLDAPServices().getDNForAttribute(fsBase,fsAttributeName,fsAttributeValue);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    } finally {
		     NDC.pop();
	    }
	}
 
	/**
	 * Searches the value for a particular attribute of a entry specified by the 
	 * Distinguished Name. For instance, to Search for the user password of user with the dn uid=abcd,ou=People,dc=Airius,dc=com
	 * getAttributeForDN('uid=abcd,ou=People,dc=Airius,dc=com','userPassword') finds the user password attribute.
	 * @param fsDN The Name of the DN for which an attribute value needs to be obtained.
	 * @param fsAttributeName The Name of the Attribute for which value is needed.
	 * @return java.lang.Object The value of the attribute name for the Name space entry specified by the DN. This would be usually a string. 
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the LDAP Store services. 
	 * 2. No Such Attribute found in the LDAP store.
	 */
	public Object getAttributeForDN (String fsDN,
						String fsAttributeName)
						throws CSFLDAPException  
	{
	    try {
			assertState(2,"ldap services");
			return getGlobalLDAPServices().getAttributeForDN(fsDN,fsAttributeName);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Changes the password of the entry specified by the Distinguished Name.
	 * @param fsDN The Distinguished Name of the Entry for which the password needs to be changed. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @param fsNewPassword The New password to be assigned to the userPassword attribute.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the LDAP Store services. 
	 * 2. An attribute or object was specified that does not exist.
	 */
	public void changePassword (String fsDN,
					   String fsNewPassword)
					   throws CSFLDAPException 
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().changePassword(fsDN,fsNewPassword);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
 
	/**
	 * Checks whether an object with the dn already exists in the directory
	 * @param fsDN The Distinguished Name of the Object that needs to be checked for existence.
	 * @return boolean True if the object with the name exists, in the directory, false otherwise.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the LDAP Store services. 
	 */
	public boolean exists (String fsDN)
    					throws CSFLDAPException
    {
	    try {
		assertState(2,"ldap services");
		return getGlobalLDAPServices().exists(fsDN);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }
	
	/**
	 * Return all of the attributes and their values in this entry specified by the <code>fsDN</code>
	 * 
	 * @param fsDN The Distinguished Name of the object for which the attributes are needed.
	 * @return javax.naming.directory.Attributes All the attributes of the entry.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the 
	 * LDAP Store services or no results could be returned. 
	 */
	public Attributes read (String fsDN)
							throws CSFLDAPException
	{
	    try {
	    	assertState(2,"ldap services");
	    	return getGlobalLDAPServices().read(fsDN,null);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
	
	/**
	 * Return a given set of attributes and their values specified by <code>foReturnAttributes</code> param
	 *  LDAP store specified by the Distinguished Name.
	 * @param fsDN The Distinguished Name of the object for which the attributes are needed.
	 * @param foReturnAttributes An array of <code>Strings</code> which contain the attributes that need to be returned.
	 * @return javax.naming.directory.Attributes The requested attributes of the entry.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the 
	 * LDAP Store services or no results could be returned. 
	 */
	public Attributes read (String fsDN,String[] foReturnAttributes)	throws CSFLDAPException
	{
	    try {
	    	assertState(2,"ldap services");
	    	return getGlobalLDAPServices().read(fsDN,foReturnAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
	
	/**
	 * Renames the Name Space Entry <code>oldDN</code>
	 * @param fsOldDN The current Distinguished Name of the Entry that needs to be renamed. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @param fsNewDN The name that the entry needs to be renamed as. For example "uid=abcde,ou=People,dc=Airius,dc=com".
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the services. 
	 */
	public void renameObject (String fsOldDN,
					 String fsNewDN)
					 throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().renameObject(fsOldDN,fsNewDN);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
	
	/**
	 * Copies the Name Space Entry <code>fsFromDN</code> to a new Entry <code>fsToDN</code>
	 * @param fsFromDN The current Distinguished Name of the Entry that needs to be copied. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @param fsToDN The name that the entry needs to be copied to. For example "uid=abcde,ou=People,dc=Airius,dc=com".
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the services. 
	 */
	public void copyObject (String fsFromDN,
				   String fsToDN)
				   throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().copyObject(fsFromDN,fsToDN);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
	
	/**
	 * Add an object with its attributes specified by the Distinguished Name.
	 * @param fsDN The Distinguished Name of the Entry that needs to be added. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @param foAttributes The atrributes that are part of this new entry.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the services. 
	 */
	public void addObject(String fsDN, Attributes foAttributes)
	throws CSFLDAPException
{
    try {
		assertState(2,"ldap services");
		getGlobalLDAPServices().addObject(fsDN,foAttributes);
    } catch (CSFGlobalException e) {
	     throw new CSFLDAPException(e.getMessage(),e);
    }
}

	
	/**
	 * Delete an object specified by the Distinguished Name.
	 * @param fsDN The Distinguished Name of the Entry that needs to be deleted. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @throws CSFLDAPException The exception is thrown in the following cases:
	 * <p>
	 * 1. You have not yet configured the services.<br>
	 */
	public void deleteObject(String fsDN) throws CSFLDAPException
	{
		try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().deleteObject(fsDN);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}
	
	/**
	 * Update an object specified by the Distinguished Name. Its attributes have been changed by the value in <code>foAttributes</>
	 * @param fsDN The Distinguished Name of the Entry that needs to be updated. For example "uid=abcd,ou=People,dc=Airius,dc=com".
	 * @param foAttributes The atrributes that are part of this updated entry.
	 * @throws CSFLDAPException The exception is thrown in the following cases <p> 1. You have not yet configured the services. 
	 */
	public void updateObject (String fsDN,
					 Attributes foAttributes)
					 throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().updateObject(fsDN,foAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}


	public void modifyAttributes(String fsDN, int fiModType, Attributes foAttributes)
					 throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().modifyAttributes(fsDN, fiModType, foAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

	public void modifyAttributes(String fsDN, ModificationItem[] foModList)
					 throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().modifyAttributes(fsDN, foModList);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

    public void deleteAttribute(String fsDN, Attribute foAttribute)
				throws CSFLDAPException
    {

	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().deleteAttribute(fsDN, foAttribute);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }


    public void deleteAttributes(String fsDN, Attributes foAttributes)
				throws CSFLDAPException
    {

	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().deleteAttributes(fsDN, foAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }

    public void updateAttribute(String fsDN, Attribute foAttribute)
				throws CSFLDAPException
    {

	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().updateAttribute(fsDN, foAttribute);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }


    public void updateAttributes(String fsDN, Attributes foAttributes)
				throws CSFLDAPException
    {

	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().updateAttributes(fsDN, foAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }

	public void addAttribute(String fsDN, Attribute foAttribute)
		throws CSFLDAPException
	{

	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().addAttribute(fsDN, foAttribute);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

	public void addAttributes(String fsDN, Attributes foAttributes)
		throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().addAttributes(fsDN, foAttributes);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}



	public void close()
		throws CSFLDAPException
	{
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().close();
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
	}

    public void printEnum(NamingEnumeration foEnum, java.io.PrintStream foPrintStream)
		throws CSFLDAPException
    {
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().printEnum(foEnum, foPrintStream);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }

    public void printAttrs(Attributes foAttrs, java.io.PrintStream foPrintStream)
		throws CSFLDAPException
    {
	    try {
			assertState(2,"ldap services");
			getGlobalLDAPServices().printAttrs(foAttrs,foPrintStream);
	    } catch (CSFGlobalException e) {
		     throw new CSFLDAPException(e.getMessage(),e);
	    }
    }


    //This method is called when client just uses init()
    private void setupDefaultLDAPConnection () throws CSFLDAPException {
    //Obtain the LDAP connection from the CSF manager and fill in its parameters
    //(base DN, host, port, tracing, SSL, pooling, referral type, query DN and password) from the preferences.
    try {
    	moLDAPConnection=getBaseManager().getCSFManager().getLDAPConnection();
    	moLDAPConnection.setBaseDN(getBaseManager().getPreferences().getLDAPBaseDN(getSecurityRealm()));
		moLDAPConnection.setURL(getBaseManager().getPreferences().getLDAPHost(getSecurityRealm()), getBaseManager().getPreferences().getLDAPPort(getSecurityRealm()));
		moLDAPConnection.setTracing(getBaseManager().getPreferences().getLDAPDebug(getSecurityRealm()));
	    moLDAPConnection.setEnableSSL(getBaseManager().getPreferences().getLDAPEnableSSL(getSecurityRealm()));
		moLDAPConnection.setEnableConnectionPooling(getBaseManager().getPreferences().getLDAPEnableConnectionPooling(getSecurityRealm()));
		moLDAPConnection.setReferralType(getBaseManager().getPreferences().getLDAPReferralType(getSecurityRealm()));
		moLDAPConnection.setUserDN(getBaseManager().getPreferences().getLDAPQueryDN(getSecurityRealm()));
		moLDAPConnection.setPassword(getBaseManager().getPreferences().getLDAPQueryPassword(getSecurityRealm()));
    } catch(CSFGlobalException e) {throw new CSFLDAPException(CSFUtil.formatMessage("ERR_LDAP_BAD_PORT"),e);}
}

		private synchronized void setGlobalLDAPServices(CSFIGlobalLDAPServices foGlobalLDAPServices) {
		    moGlobalLDAPServices=foGlobalLDAPServices;
		}
		
		private CSFIGlobalLDAPServices getGlobalLDAPServices() {
		    if(moGlobalLDAPServices!=null) return moGlobalLDAPServices;
		    synchronized (CSFLDAPServices.class) {
			    if(moGlobalLDAPServices!=null) return moGlobalLDAPServices;
			    moGlobalLDAPServices=CSFGlobalLDAPServicesManager.getInstance().getServices(getSecurityRealm());
			    return moGlobalLDAPServices;
		    }
		}

}
