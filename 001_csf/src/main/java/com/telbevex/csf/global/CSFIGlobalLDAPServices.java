/*
 * Declares the operations of a directory service over LDAP, in JNDI types: entries are named by DN
 * strings, attribute sets travel as Attributes or ModificationItem arrays, and searches return a
 * NamingEnumeration. init receives the connection settings as a CSFILDAPConnection, and
 * setPreferences takes a CSFIGlobalPreferences. Every operation except getEngine and
 * setPreferences reports failure as CSFGlobalException.
 */
package com.telbevex.csf.global;

import java.io.PrintStream;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

/*****************************************************************************
 * Interface Description: The LDAP operations behind CSFLDAPServices.
 ****************************************************************************/

public interface CSFIGlobalLDAPServices
{
	/**
	 * Returns the implementation's underlying engine typed only as Object, so a caller has to cast
	 * it to the type it expects.
	 */
	public Object getEngine();
	public void setPreferences(CSFIGlobalPreferences foPreferences);
	public void init(CSFILDAPConnection foConnection) throws CSFGlobalException;
	public NamingEnumeration oneLevelSearch(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException;
	/**
	 * Each of the three searches comes in two overloads; the longer one adds an int result limit
	 * and an int timeout, which the shorter one does not take.
	 */
	public NamingEnumeration oneLevelSearch(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException;
	public NamingEnumeration searchSubTree(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException;
	public NamingEnumeration searchSubTree(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException;
	public NamingEnumeration searchBaseObject(String fsSearchBase, String fsFilter, String[] foReturnAttributes) throws CSFGlobalException;
	public NamingEnumeration searchBaseObject(String fsSearchBase, String fsFilter, int fiLimit, int fiTimeout, String[] foReturnAttributes) throws CSFGlobalException;
	/**
	 * Finds a DN from one attribute name and value under a base; getAttributeForDN goes the other
	 * way and returns the value typed only as Object.
	 */
	public String getDNForAttribute(String fsBase, String fsAttributeName, String fsAttributeValue) throws CSFGlobalException;
	public Object getAttributeForDN(String fsDN, String fsAttributeName) throws CSFGlobalException;
	public void changePassword(String fsDN, String fsNewPassword) throws CSFGlobalException;
	public boolean exists(String fsDN) throws CSFGlobalException;
	public Attributes read(String fsDN, String[] foReturnAttributes) throws CSFGlobalException;
	public void renameObject(String fsOldDN, String fsNewDN) throws CSFGlobalException;
	public void copyObject(String fsFromDN, String fsToDN) throws CSFGlobalException;
	public void addObject(String fsDN, Attributes foAttributes) throws CSFGlobalException;
	public void deleteObject(String fsDN) throws CSFGlobalException;
	public void updateObject(String fsDN, Attributes foAttributes) throws CSFGlobalException;
	/**
	 * The two modifyAttributes overloads have the shapes of JNDI's DirContext.modifyAttributes:
	 * one int modification type for a whole Attributes set, or an array of ModificationItem
	 * entries, each carrying its own type.
	 */
	public void modifyAttributes(String fsDN, int fiModType, Attributes foAttributes) throws CSFGlobalException;
	public void modifyAttributes(String fsDN, ModificationItem[] foModList) throws CSFGlobalException;
	public void deleteAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException;
	public void deleteAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException;
	public void updateAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException;
	public void updateAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException;
	public void addAttribute(String fsDN, Attribute foAttribute) throws CSFGlobalException;
	public void addAttributes(String fsDN, Attributes foAttributes) throws CSFGlobalException;
	public void close() throws CSFGlobalException;
	/**
	 * Both print helpers take the destination PrintStream from the caller as a parameter.
	 */
	public void printEnum(NamingEnumeration foEnum, PrintStream foPrintStream) throws CSFGlobalException;
	public void printAttrs(Attributes foAttributes, PrintStream foPrintStream) throws CSFGlobalException;
}
