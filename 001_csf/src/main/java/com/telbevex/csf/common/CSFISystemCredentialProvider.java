/*
 * Declares a provider that returns a system credential as raw bytes, with no checked exception.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFISystemCredentialProvider extends CSFIBaseServices
{

public byte[] getSystemCredential();

}

/*--------------------------------------------------------------------------------*/
