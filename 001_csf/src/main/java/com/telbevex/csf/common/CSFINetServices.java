/*
 * Adds a settable CSFINetManager reference to the CSFIServices contract, so a service can reach
 * its network manager.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFINetServices extends CSFIServices
{

public CSFINetManager getNetManager();

public void setNetManager ( CSFINetManager netManager );


}

/*--------------------------------------------------------------------------------*/
