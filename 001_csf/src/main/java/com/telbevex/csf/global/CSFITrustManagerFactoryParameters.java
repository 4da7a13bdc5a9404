package com.telbevex.csf.global;

import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;

/*****************************************************************************
 * Interface Description: The parameters of the "CSF" TrustManagerFactory: a
 * loaded key store whose certificates are trusted, its password and path
 * (where a new trust relationship is saved), and whether the certificate of
 * an unknown peer is added (true) or refused (false).
 ****************************************************************************/

public interface CSFITrustManagerFactoryParameters extends ManagerFactoryParameters
{
	public void setKeyStore(KeyStore foKeyStore);
	public KeyStore getKeyStore();
	public void setKeyStorePassword(char[] foKeyStorePassword);
	public char[] getKeyStorePassword();
	public void setKeyStorePath(String fsKeyStorePath);
	public String getKeyStorePath();
	public void setAutoAddTrustRelationships(boolean fboolAutoAddTrustRelationships);
	public boolean getAutoAddTrustRelationships();
}
