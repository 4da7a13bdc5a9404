package com.telbevex.csf.global;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509ExtendedKeyManager;

/*****************************************************************************
 * Class Description: The KeyManagerFactory "CSF" of CSFGlobalProvider. From
 * CSFIKeyManagerFactoryParameters it makes one key manager that serves the
 * key entry of the one alias, read with the alias password, wherever the key
 * type asked for is the algorithm of that key.
 ****************************************************************************/

public class CSFGlobalKeyManagerFactory extends KeyManagerFactorySpi
{
	private KeyManager moKeyManager = null;

	/**
	 * Refuses a key store without CSF parameters: it names no alias.
	 */
	protected void engineInit(KeyStore foKeyStore, char[] foPassword) throws KeyStoreException
	{
		throw new KeyStoreException(CSFGlobalUtil.formatMessage("ERR_NET_BAD_MANAGER_PARAMETERS", CSFIKeyManagerFactoryParameters.class.getName()));
	}

	/**
	 * Reads the private key and the certificate chain of the alias.
	 */
	protected void engineInit(ManagerFactoryParameters foParameters) throws InvalidAlgorithmParameterException
	{
		if (!(foParameters instanceof CSFIKeyManagerFactoryParameters))
		{
			throw new InvalidAlgorithmParameterException(CSFGlobalUtil.formatMessage("ERR_NET_BAD_MANAGER_PARAMETERS", CSFIKeyManagerFactoryParameters.class.getName()));
		}
		CSFIKeyManagerFactoryParameters loParameters = (CSFIKeyManagerFactoryParameters) foParameters;
		String lsAlias = loParameters.getKeyStoreAlias();
		try
		{
			Key loKey = loParameters.getKeyStore().getKey(lsAlias, loParameters.getKeyStoreAliasPassword());
			Certificate[] loChain = loParameters.getKeyStore().getCertificateChain(lsAlias);
			if (!(loKey instanceof PrivateKey) || (loChain == null))
			{
				throw new KeyStoreException(lsAlias);
			}
			moKeyManager = new CSFGlobalKeyManager(lsAlias, (PrivateKey) loKey, Arrays.copyOf(loChain, loChain.length, X509Certificate[].class));
		}
		catch (Exception loException)
		{
			throw new InvalidAlgorithmParameterException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_GET_KEY") + " " + lsAlias, loException);
		}
	}

	/**
	 * Returns the one key manager.
	 */
	protected KeyManager[] engineGetKeyManagers()
	{
		return new KeyManager[] {moKeyManager};
	}

	/*****************************************************************************
	 * Class Description: A key manager of one alias, its private key and its
	 * certificate chain. The peer's list of issuers is not used: the peer's
	 * trust manager decides.
	 ****************************************************************************/

	private static class CSFGlobalKeyManager extends X509ExtendedKeyManager
	{
		private String msAlias = null;
		private PrivateKey moPrivateKey = null;
		private X509Certificate[] moChain = null;

		CSFGlobalKeyManager(String fsAlias, PrivateKey foPrivateKey, X509Certificate[] foChain)
		{
			msAlias = fsAlias;
			moPrivateKey = foPrivateKey;
			moChain = foChain;
		}

		public String[] getClientAliases(String fsKeyType, Principal[] foIssuers)
		{
			return getServerAliases(fsKeyType, foIssuers);
		}

		public String chooseClientAlias(String[] fsKeyTypes, Principal[] foIssuers, Socket foSocket)
		{
			for (String lsKeyType : fsKeyTypes)
			{
				if (matches(lsKeyType))
				{
					return msAlias;
				}
			}
			return null;
		}

		public String[] getServerAliases(String fsKeyType, Principal[] foIssuers)
		{
			return matches(fsKeyType) ? new String[] {msAlias} : null;
		}

		public String chooseServerAlias(String fsKeyType, Principal[] foIssuers, Socket foSocket)
		{
			return matches(fsKeyType) ? msAlias : null;
		}

		public X509Certificate[] getCertificateChain(String fsAlias)
		{
			return msAlias.equals(fsAlias) ? moChain.clone() : null;
		}

		public PrivateKey getPrivateKey(String fsAlias)
		{
			return msAlias.equals(fsAlias) ? moPrivateKey : null;
		}

		private boolean matches(String fsKeyType)
		{
			return moPrivateKey.getAlgorithm().equals(fsKeyType);
		}
	}
}
