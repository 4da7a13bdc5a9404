package com.telbevex.csf.global;

import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;

/*****************************************************************************
 * Interface Description: The parameters of the "CSF" KeyManagerFactory: a
 * loaded key store, the alias of the one key entry the key manager serves
 * and the password of that entry.
 ****************************************************************************/

public interface CSFIKeyManagerFactoryParameters extends ManagerFactoryParameters
{
	public void setKeyStore(KeyStore foKeyStore);
	public KeyStore getKeyStore();
	public void setKeyStoreAlias(String fsKeyStoreAlias);
	public String getKeyStoreAlias();
	public void setKeyStoreAliasPassword(char[] foKeyStoreAliasPassword);
	public char[] getKeyStoreAliasPassword();
}
