package com.telbevex.csf.global;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.LimitExceededException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/*****************************************************************************
 * Class Description: The LDAP operations behind CSFLDAPServices, over JNDI
 * (com.sun.jndi.ldap.LdapCtxFactory). init binds with the DN and password of
 * the connection, so a wrong password is refused there. DNs are full DNs.
 * The values of attributes named with ";binary", and of the PKI attributes
 * the preferences name, come back as byte[]. The enumerations of the
 * searches give null from nextElement() when they have no more results, and
 * a search under a DN that does not exist finds nothing.
 ****************************************************************************/

@SuppressWarnings({"rawtypes", "unchecked"})
public class CSFGlobalLDAPServices implements CSFIGlobalLDAPServices
{
	private static final String BINARY_OPTION = ";binary";

	private String msSecurityRealm = null;
	private CSFIGlobalPreferences moPreferences = null;
	private DirContext moContext = null;

	/**
	 * Constructs new LDAP services for a security realm (null = default realm).
	 */
	public CSFGlobalLDAPServices(String fsSecurityRealm)
	{
		msSecurityRealm = fsSecurityRealm;
	}

	/**
	 * Returns the javax.naming.directory.DirContext bound by init.
	 */
	public Object getEngine()
	{
		return moContext;
	}

	public void setPreferences(CSFIGlobalPreferences foPreferences)
	{
		moPreferences = foPreferences;
	}

	/**
	 * Connects to the server of the connection and binds with its user DN and
	 * password (anonymously when it has no user DN).
	 */
	public void init(CSFILDAPConnection foConnection) throws CSFGlobalException
	{
		Hashtable loEnvironment = new Hashtable();
		loEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		loEnvironment.put(Context.PROVIDER_URL, String.valueOf(foConnection.getURL()));
		loEnvironment.put("com.sun.jndi.ldap.connect.pool", String.valueOf(foConnection.getEnableConnectionPooling()));
		if (foConnection.getEnableSSL())
		{
			loEnvironment.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		if (foConnection.getTracing())
		{
			loEnvironment.put("com.sun.jndi.ldap.trace.ber", System.err);
		}
		if (!CSFGlobalUtil.strIsEmpty(foConnection.getReferralType()))
		{
			loEnvironment.put(Context.REFERRAL, foConnection.getReferralType());
		}
		loEnvironment.put("java.naming.ldap.attributes.binary", getBinaryAttributes());
		if (CSFGlobalUtil.strIsEmpty(foConnection.getUserDN()))
		{
			loEnvironment.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		else
		{
			char[] loPassword = foConnection.getPassword();
			// a DN with an empty password would be an unauthenticated bind, which servers accept
			if ((loPassword == null) || (loPassword.length == 0))
			{
				throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_LDAP_CANNOT_SETUP_CONNECTION"));
			}
			loEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
			loEnvironment.put(Context.SECURITY_PRINCIPAL, foConnection.getUserDN());
			loEnvironment.put(Context.SECURITY_CREDENTIALS, loPassword);
		}
		try
		{
			moContext = new InitialDirContext(loEnvironment);
		}
		catch (NamingException loException)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_LDAP_CANNOT_SETUP_CONNECTION"), loException);
		}
	}

	public NamingEnumeration oneLevelSearch(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.ONELEVEL_SCOPE, fsSearchBase, fsFilter, null, 0, 0, foReturnAttributes);
	}

	/**
	 * Searches the entries just below a DN; fiLimit = most entries (0 = no
	 * limit), fiTimeout = most milliseconds (0 = no limit).
	 */
	public NamingEnumeration oneLevelSearch(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.ONELEVEL_SCOPE, fsSearchBase, fsFilter, null, fiLimit, fiTimeout, foReturnAttributes);
	}

	public NamingEnumeration searchSubTree(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.SUBTREE_SCOPE, fsSearchBase, fsFilter, null, 0, 0, foReturnAttributes);
	}

	/**
	 * Searches a DN and all entries below it; limit and timeout as in oneLevelSearch.
	 */
	public NamingEnumeration searchSubTree(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.SUBTREE_SCOPE, fsSearchBase, fsFilter, null, fiLimit, fiTimeout, foReturnAttributes);
	}

	public NamingEnumeration searchBaseObject(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.OBJECT_SCOPE, fsSearchBase, fsFilter, null, 0, 0, foReturnAttributes);
	}

	/**
	 * Searches the entry of a DN only; limit and timeout as in oneLevelSearch.
	 */
	public NamingEnumeration searchBaseObject(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException
	{
		return search(SearchControls.OBJECT_SCOPE, fsSearchBase, fsFilter, null, fiLimit, fiTimeout, foReturnAttributes);
	}

	/**
	 * Returns the DN of the first entry under fsBase whose attribute has the
	 * value, or null if there is none.
	 */
	public String getDNForAttribute(String fsBase, String fsAttributeName, String fsAttributeValue) throws CSFGlobalException
	{
		NamingEnumeration loResults = search(SearchControls.SUBTREE_SCOPE, fsBase, "(" + fsAttributeName + "={0})",
			new Object[] { fsAttributeValue }, 1, 0, new String[0]);
		SearchResult loResult = (SearchResult) loResults.nextElement();
		try
		{
			loResults.close();
		}
		catch (NamingException loException)
		{
			throw failed("search", fsBase, loException);
		}
		return (loResult == null) ? null : loResult.getNameInNamespace();
	}

	/**
	 * Returns the first value of an attribute of an entry, or null if the
	 * entry has no such attribute.
	 */
	public Object getAttributeForDN(String fsDN, String fsAttributeName) throws CSFGlobalException
	{
		Attribute loAttribute = read(fsDN, new String[] { fsAttributeName }).get(fsAttributeName);
		try
		{
			return (loAttribute == null) ? null : loAttribute.get();
		}
		catch (NamingException loException)
		{
			throw failed("read", fsDN, loException);
		}
	}

	/**
	 * Replaces the userPassword of an entry.
	 */
	public void changePassword(String fsDN, String fsNewPassword) throws CSFGlobalException
	{
		updateAttribute(fsDN, new BasicAttribute("userPassword", fsNewPassword));
	}

	public boolean exists(String fsDN) throws CSFGlobalException
	{
		try
		{
			getContext().getAttributes(toName(fsDN), new String[0]);
			return true;
		}
		catch (NameNotFoundException loException)
		{
			return false;
		}
		catch (NamingException loException)
		{
			throw failed("read", fsDN, loException);
		}
	}

	/**
	 * Returns the attributes of an entry (all of them if foReturnAttributes is null).
	 */
	public Attributes read(String fsDN, String[] foReturnAttributes) throws CSFGlobalException
	{
		try
		{
			return getContext().getAttributes(toName(fsDN), foReturnAttributes);
		}
		catch (NamingException loException)
		{
			throw failed("read", fsDN, loException);
		}
	}

	public void renameObject(String fsOldDN, String fsNewDN) throws CSFGlobalException
	{
		try
		{
			getContext().rename(toName(fsOldDN), toName(fsNewDN));
		}
		catch (NamingException loException)
		{
			throw failed("rename", fsOldDN, loException);
		}
	}

	/**
	 * Adds a new entry with the attributes of an entry and the values of its
	 * own RDN.
	 */
	public void copyObject(String fsFromDN, String fsToDN) throws CSFGlobalException
	{
		Attributes loAttributes = read(fsFromDN, null);
		try
		{
			LdapName loToName = toName(fsToDN);
			NamingEnumeration loRDN = loToName.getRdn(loToName.size() - 1).toAttributes().getAll();
			while (loRDN.hasMore())
			{
				Attribute loRDNAttribute = (Attribute) loRDN.next();
				Attribute loAttribute = loAttributes.get(loRDNAttribute.getID());
				if (loAttribute == null)
				{
					loAttributes.put(loRDNAttribute);
				}
				else
				{
					loAttribute.add(loRDNAttribute.get());
				}
			}
		}
		catch (NamingException loException)
		{
			throw failed("copy", fsToDN, loException);
		}
		addObject(fsToDN, loAttributes);
	}

	public void addObject(String fsDN, Attributes foAttributes) throws CSFGlobalException
	{
		try
		{
			getContext().createSubcontext(toName(fsDN), foAttributes).close();
		}
		catch (NamingException loException)
		{
			throw failed("add", fsDN, loException);
		}
	}

	public void deleteObject(String fsDN) throws CSFGlobalException
	{
		try
		{
			getContext().destroySubcontext(toName(fsDN));
		}
		catch (NamingException loException)
		{
			throw failed("delete", fsDN, loException);
		}
	}

	/**
	 * Replaces the values of the given attributes of an entry.
	 */
	public void updateObject(String fsDN, Attributes foAttributes) throws CSFGlobalException
	{
		modifyAttributes(fsDN, DirContext.REPLACE_ATTRIBUTE, foAttributes);
	}

	/**
	 * Modifies an entry; fiModType is DirContext.ADD_ATTRIBUTE,
	 * REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
	 */
	public void modifyAttributes(String fsDN, int fiModType, Attributes foAttributes) throws CSFGlobalException
	{
		try
		{
			getContext().modifyAttributes(toName(fsDN), fiModType, foAttributes);
		}
		catch (NamingException loException)
		{
			throw failed("modify", fsDN, loException);
		}
	}

	public void modifyAttributes(String fsDN, ModificationItem[] foModList) throws CSFGlobalException
	{
		try
		{
			getContext().modifyAttributes(toName(fsDN), foModList);
		}
		catch (NamingException loException)
		{
			throw failed("modify", fsDN, loException);
		}
	}

	public void deleteAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException
	{
		modifyAttributes(fsDN, new ModificationItem[] { new ModificationItem(DirContext.REMOVE_ATTRIBUTE, foAttribute) });
	}

	public void deleteAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException
	{
		modifyAttributes(fsDN, DirContext.REMOVE_ATTRIBUTE, foAttributes);
	}

	public void updateAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException
	{
		modifyAttributes(fsDN, new ModificationItem[] { new ModificationItem(DirContext.REPLACE_ATTRIBUTE, foAttribute) });
	}

	public void updateAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException
	{
		modifyAttributes(fsDN, DirContext.REPLACE_ATTRIBUTE, foAttributes);
	}

	public void addAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException
	{
		modifyAttributes(fsDN, new ModificationItem[] { new ModificationItem(DirContext.ADD_ATTRIBUTE, foAttribute) });
	}

	public void addAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException
	{
		modifyAttributes(fsDN, DirContext.ADD_ATTRIBUTE, foAttributes);
	}

	/**
	 * Closes the connection.
	 */
	public void close() throws CSFGlobalException
	{
		try
		{
			getContext().close();
		}
		catch (NamingException loException)
		{
			throw failed("close", "", loException);
		}
	}

	/**
	 * Prints search results as "dn: ..." followed by their attributes, other
	 * values one a line.
	 */
	public void printEnum(NamingEnumeration foEnum, PrintStream foPrintStream) throws CSFGlobalException
	{
		try
		{
			while (foEnum.hasMore())
			{
				Object loElement = foEnum.next();
				if (loElement instanceof SearchResult)
				{
					foPrintStream.println("dn: " + ((SearchResult) loElement).getNameInNamespace());
					printAttrs(((SearchResult) loElement).getAttributes(), foPrintStream);
					foPrintStream.println();
				}
				else
				{
					foPrintStream.println(toText(loElement));
				}
			}
		}
		catch (NamingException loException)
		{
			throw failed("search", "", loException);
		}
	}

	/**
	 * Prints each value as "name: value" (byte[] values as "name:: Base64").
	 */
	public void printAttrs(Attributes foAttributes, PrintStream foPrintStream) throws CSFGlobalException
	{
		try
		{
			for (NamingEnumeration loAttributes = foAttributes.getAll(); loAttributes.hasMore();)
			{
				Attribute loAttribute = (Attribute) loAttributes.next();
				for (NamingEnumeration loValues = loAttribute.getAll(); loValues.hasMore();)
				{
					Object loValue = loValues.next();
					foPrintStream.println(loAttribute.getID() + ((loValue instanceof byte[]) ? ":: " : ": ") + toText(loValue));
				}
			}
		}
		catch (NamingException loException)
		{
			throw failed("read", "", loException);
		}
	}

	// foFilterArgs fill {0}.. of the filter, escaped (null = the filter as it is)
	private NamingEnumeration search(int fiScope, String fsSearchBase, String fsFilter, Object[] foFilterArgs, int fiLimit, int fiTimeout,
		String[] foReturnAttributes) throws CSFGlobalException
	{
		SearchControls loControls = new SearchControls(fiScope, fiLimit, fiTimeout, foReturnAttributes, false, false);
		try
		{
			return new CSFSearchEnumeration((foFilterArgs == null) ? getContext().search(toName(fsSearchBase), fsFilter, loControls)
				: getContext().search(toName(fsSearchBase), fsFilter, foFilterArgs, loControls));
		}
		catch (NameNotFoundException loException)
		{
			return new CSFSearchEnumeration(null);
		}
		catch (NamingException loException)
		{
			throw failed("search", fsSearchBase, loException);
		}
	}

	private DirContext getContext() throws CSFGlobalException
	{
		if (moContext == null)
		{
			throw new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_LDAP_CANNOT_SETUP_CONNECTION"));
		}
		return moContext;
	}

	// an LDAP name, so that JNDI does not read a "/" in a DN as a composite name separator
	private static LdapName toName(String fsDN) throws NamingException
	{
		return new LdapName((fsDN == null) ? "" : fsDN);
	}

	private static CSFGlobalException failed(String fsOperation, String fsDN, NamingException foException)
	{
		return new CSFGlobalException(CSFGlobalUtil.formatMessage("ERR_LDAP_OPERATION_FAILED", fsOperation, fsDN, foException.getMessage()), foException);
	}

	private static String toText(Object foValue) throws CSFGlobalException
	{
		return (foValue instanceof byte[]) ? new CSFGlobalBase64Encoder().encode((byte[]) foValue) : String.valueOf(foValue);
	}

	// the PKI attributes of the preferences, without ";binary", for java.naming.ldap.attributes.binary
	private String getBinaryAttributes()
	{
		StringBuffer loBinary = new StringBuffer();
		if (moPreferences != null)
		{
			StringTokenizer loTokens = new StringTokenizer(moPreferences.getPKILDAPCACertAttribute(msSecurityRealm) + ","
				+ moPreferences.getPKILDAPCACRLAttribute(msSecurityRealm) + "," + moPreferences.getPKILDAPCAReqAttribute(msSecurityRealm) + ","
				+ moPreferences.getPKILDAPUserCertAttribute(msSecurityRealm) + "," + moPreferences.getPKILDAPUserReqAttribute(msSecurityRealm), ", ");
			while (loTokens.hasMoreTokens())
			{
				String lsName = loTokens.nextToken();
				loBinary.append(lsName.toLowerCase().endsWith(BINARY_OPTION) ? lsName.substring(0, lsName.length() - BINARY_OPTION.length()) : lsName).append(' ');
			}
		}
		return loBinary.toString().trim();
	}

	/*************************************************************************
	 * Class Description: The results of a search; nextElement() gives null
	 * when there are no more, and a size or time limit reached just ends them.
	 ************************************************************************/
	private static class CSFSearchEnumeration implements NamingEnumeration
	{
		private NamingEnumeration moResults = null;

		CSFSearchEnumeration(NamingEnumeration foResults)
		{
			moResults = foResults;
		}

		public boolean hasMore() throws NamingException
		{
			try
			{
				return (moResults != null) && moResults.hasMore();
			}
			catch (LimitExceededException loException)
			{
				return false;
			}
		}

		public Object next() throws NamingException
		{
			if (!hasMore())
			{
				throw new NoSuchElementException();
			}
			return moResults.next();
		}

		public boolean hasMoreElements()
		{
			try
			{
				return hasMore();
			}
			catch (NamingException loException)
			{
				return false;
			}
		}

		public Object nextElement()
		{
			return hasMoreElements() ? moResults.nextElement() : null;
		}

		public void close() throws NamingException
		{
			if (moResults != null)
			{
				moResults.close();
			}
		}
	}
}
