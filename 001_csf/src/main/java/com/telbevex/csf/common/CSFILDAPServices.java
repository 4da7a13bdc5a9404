/*
 * Declares a directory access layer over JNDI types, bound by init to a CSFILDAPConnection. Search
 * calls return raw NamingEnumeration results, while read, exists and the attribute helpers work on
 * Attributes or a single Attribute for a named entry. Entry-level operations (add, copy, rename,
 * update, delete) sit next to attribute-level edits, and close ends use of the connection. Every
 * method except the two print helpers' callers' output can fail with CSFException, which wraps
 * failures instead of exposing NamingException.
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
 * Takes the CSFILDAPConnection that every later search, read and edit call goes through.
 */
public void init ( CSFILDAPConnection connection ) throws CSFException;


/**
 * Each of the three search names comes in two overloads: a full form that adds an int time limit
 * and an int returning-object flag, and a short form with only DN, filter and the attribute names
 * to return.
 */
public NamingEnumeration oneLevelSearch ( String dn, String filter, int timeLimit, int returningObjFlag, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration oneLevelSearch ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


/**
 * Same two-overload pattern as oneLevelSearch; the scope suggested by the name is the only
 * difference in the signature.
 */
public NamingEnumeration searchSubTree ( String dn, String filter, int timeLimit, int returningObjFlag, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration searchSubTree ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


public NamingEnumeration searchBaseObject ( String dn, String filter, int timeLimit, int returningObjFlag, String[] attrsToReturn ) throws CSFException;

public NamingEnumeration searchBaseObject ( String dn, String filter, String[] attrsToReturn ) throws CSFException;


/**
 * Takes two attribute names and a user ID and returns a DN as a String, unlike getAttributeForDN,
 * which goes from a DN to an untyped Object value.
 */
public String getDNForAttribute ( String DNAttrName, String attrName, String userID ) throws CSFException;

public Object getAttributeForDN ( String attrName, String dn ) throws CSFException;


public void changePassword ( String dn, String newPassword ) throws CSFException;


/**
 * Takes a single name String and answers with a boolean, so callers can check an entry before
 * read, which returns its Attributes.
 */
public boolean exists ( String attrsName ) throws CSFException;

public Attributes read ( String attrsName ) throws CSFException;

public Attributes read ( String attrsName, String[] attrsToReturn ) throws CSFException;


public void renameObject ( String oldRDN, String newRDN ) throws CSFException;

public void copyObject ( String oldDN, String newDN ) throws CSFException;

public void addObject ( String name, Attributes attrsToAdd ) throws CSFException;

public void deleteObject ( String name ) throws CSFException;

public void updateObject ( String applicationAttrsData, Attributes attrsToReplace ) throws CSFException;


/**
 * The int modOp has the same shape as the operation code in DirContext.modifyAttributes, so one
 * call applies the same operation to every attribute in the set.
 */
public void modifyAttributes ( String applicationAttrsData, int modOp, Attributes attrsToModify ) throws CSFException;


/**
 * The ModificationItem array form lets each item carry its own operation, so adds, replaces and
 * removes can be mixed in one call.
 */
public void modifyAttributes ( String applicationAttrsName, ModificationItem[] attrsToModify ) throws CSFException;


/**
 * Most attribute edits come as a pair: a singular form taking one Attribute and a plural form
 * taking an Attributes set for the same entry.
 */
public void deleteAttribute ( String applicationAttrsData, Attribute attrsToDelete ) throws CSFException;

public void deleteAttributes ( String applicationAttrsData, Attributes attrsToDelete ) throws CSFException;


public void updateAttribute ( String applicationAttrsData, Attribute attrsToModify ) throws CSFException;


public void updateAttributes ( String applicationAttrsData, Attributes attrsToModify ) throws CSFException;


public void addAttribute ( String applicationAttrsData, Attribute attrsToAdd ) throws CSFException;

public void addAttributes ( String applicationAttrsData, Attributes attrsToAdd ) throws CSFException;


/**
 * Declared with CSFException, so closing the bound connection can fail like any other call.
 */
public void close() throws CSFException;


/**
 * Both print helpers write to a PrintStream the caller supplies and format either search results
 * or an attribute set.
 */
public void printEnum ( NamingEnumeration enuEnum, PrintStream ps ) throws CSFException;

public void printAttrs ( Attributes attrs, PrintStream ps ) throws CSFException;

}

/*--------------------------------------------------------------------------------*/
