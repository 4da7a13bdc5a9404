/*
 * Adds a settable CSFIPKIManager reference to the CSFIServices contract, so a service can reach
 * its PKI manager.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIPKIServices extends CSFIServices
{

public CSFIPKIManager getPKIManager();

public void setPKIManager ( CSFIPKIManager pkiManager );

}

/*--------------------------------------------------------------------------------*/
