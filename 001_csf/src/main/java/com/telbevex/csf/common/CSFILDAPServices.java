/*
 * Declares directory operations over an LDAP connection given to init: searches at the three JNDI
 * scopes, lookups between DNs and attribute values, reads and existence checks, creating,
 * renaming, copying and deleting objects, attribute changes, a password change, and printing
 * helpers. Every operation reports failure as CSFException, so an implementation has to wrap the
 * checked NamingException that JNDI throws. Each search comes in two forms: one with a result
 * limit and a timeout, and a shorter one without them.
 */
package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.PrintStream;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

/*--------------------------------------------------------------------------------*/

public interface CSFILDAPServices extends CSFIBaseServices
{

/**
 * No other method takes a connection, so this is the only way to give the service something to
 * work against.
 */
public void init ( CSFILDAPConnection connection ) throws CSFException;


/**
 * In JNDI, one-level scope covers the direct children of the named entry but not the entry itself.
 */
public NamingEnumeration oneLevelSearch ( String dn, String filter, int limit, int timeout, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration oneLevelSearch ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


/**
 * Subtree scope covers the named entry and every entry below it.
 */
public NamingEnumeration searchSubTree ( String dn, String filter, int limit, int timeout, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration searchSubTree ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


/**
 * Base-object scope tests only the entry at dn against the filter, which amounts to reading one
 * entry under a condition.
 */
public NamingEnumeration searchBaseObject ( String dn, String filter, int limit, int timeout, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration searchBaseObject ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


/**
 * Searches under baseDN for an attribute name and value and returns a single DN string, so the
 * result cannot carry several matching entries.
 */
public String getDNForAttribute ( String baseDN, String attrName, String attrValue ) throws CSFException;

public Object getAttributeForDN ( String dn, String attrName ) throws CSFException;


public void changePassword ( String dn, String newPassword ) throws CSFException;


public boolean exists ( String dn ) throws CSFException;

public Attributes read ( String dn ) throws CSFException;

public Attributes read ( String dn, String[] attrsToReturn ) throws CSFException;


/**
 * The parameters here are named as RDNs, while copyObject takes full DNs.
 */
public void renameObject ( String oldRDN, String newRDN ) throws CSFException;

public void copyObject ( String oldDN, String newDN ) throws CSFException;

public void addObject ( String name, Attributes attrsToAdd ) throws CSFException;

public void deleteObject ( String name ) throws CSFException;

public void updateObject ( String dn, Attributes attrsToReplace ) throws CSFException;


/**
 * Applies one modOp to the whole Attributes set, unlike the ModificationItem overload, where each
 * item carries its own operation.
 */
public void modifyAttributes ( String dn, int modOp, Attributes attrsToModify ) throws CSFException;


public void modifyAttributes ( String dn, ModificationItem[] attrsToModify ) throws CSFException;


/**
 * Delete, update and add each come in two forms, one taking a single Attribute and one taking a
 * whole Attributes set.
 */
public void deleteAttribute ( String dn, Attribute attrsToDelete ) throws CSFException;

public void deleteAttributes ( String dn, Attributes attrsToDelete ) throws CSFException;


public void updateAttribute ( String dn, Attribute attrsToModify ) throws CSFException;


public void updateAttributes ( String dn, Attributes attrsToModify ) throws CSFException;


public void addAttribute ( String dn, Attribute attrsToAdd ) throws CSFException;

public void addAttributes ( String dn, Attributes attrsToAdd ) throws CSFException;


public void close() throws CSFException;


public void printEnum ( NamingEnumeration enuEnum, PrintStream ps ) throws CSFException;

public void printAttrs ( Attributes attrs, PrintStream ps ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
