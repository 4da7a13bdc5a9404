/*
 * Holds a CSFManager reference and hands out preferences objects, either a default one or one
 * named by an implementation class string.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIPreferencesManager 
{

public CSFManager getCSFManager();

public void setCSFManager ( CSFManager csfManager );


public CSFIPreferences getPreferences() throws CSFException;

public CSFIPreferences getPreferences ( String preferencesImplClass ) throws CSFException;


}

/*--------------------------------------------------------------------------------*/
