package com.telbevex.csf.global;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/*****************************************************************************
 * Class Description: The TrustManagerFactory "CSF" of CSFGlobalProvider. From
 * CSFITrustManagerFactoryParameters it makes one trust manager that trusts
 * the certificates of the key store (PKIX). A peer it does not trust is
 * refused, or, when auto-add is on, its certificate is added to the key
 * store, the key store is saved at its path with its password, and the peer
 * is trusted from then on.
 ****************************************************************************/

public class CSFGlobalTrustManagerFactory extends TrustManagerFactorySpi
{
	private TrustManager moTrustManager = null;

	/**
	 * Refuses a key store without CSF parameters: it names no path.
	 */
	protected void engineInit(KeyStore foKeyStore) throws KeyStoreException
	{
		throw new KeyStoreException(CSFGlobalUtil.formatMessage("ERR_NET_BAD_MANAGER_PARAMETERS", CSFITrustManagerFactoryParameters.class.getName()));
	}

	/**
	 * Makes the trust manager on the key store of the parameters.
	 */
	protected void engineInit(ManagerFactoryParameters foParameters) throws InvalidAlgorithmParameterException
	{
		if (!(foParameters instanceof CSFITrustManagerFactoryParameters))
		{
			throw new InvalidAlgorithmParameterException(CSFGlobalUtil.formatMessage("ERR_NET_BAD_MANAGER_PARAMETERS", CSFITrustManagerFactoryParameters.class.getName()));
		}
		try
		{
			moTrustManager = new CSFGlobalTrustManager((CSFITrustManagerFactoryParameters) foParameters);
		}
		catch (GeneralSecurityException loException)
		{
			throw new InvalidAlgorithmParameterException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_LOAD"), loException);
		}
	}

	/**
	 * Returns the one trust manager.
	 */
	protected TrustManager[] engineGetTrustManagers()
	{
		return new TrustManager[] {moTrustManager};
	}

	/*****************************************************************************
	 * Class Description: A trust manager on a key store that may add the
	 * certificate of an unknown peer (the first certificate of its chain).
	 ****************************************************************************/

	private static class CSFGlobalTrustManager implements X509TrustManager
	{
		private CSFITrustManagerFactoryParameters moParameters = null;
		private X509TrustManager moTrustManager = null;

		CSFGlobalTrustManager(CSFITrustManagerFactoryParameters foParameters) throws GeneralSecurityException
		{
			moParameters = foParameters;
			moTrustManager = getKeyStoreTrustManager(foParameters.getKeyStore());
		}

		public void checkClientTrusted(X509Certificate[] foChain, String fsAuthType) throws CertificateException
		{
			try
			{
				getTrustManager().checkClientTrusted(foChain, fsAuthType);
			}
			catch (CertificateException loException)
			{
				addTrustRelationship(foChain, loException);
			}
		}

		public void checkServerTrusted(X509Certificate[] foChain, String fsAuthType) throws CertificateException
		{
			try
			{
				getTrustManager().checkServerTrusted(foChain, fsAuthType);
			}
			catch (CertificateException loException)
			{
				addTrustRelationship(foChain, loException);
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return getTrustManager().getAcceptedIssuers();
		}

		private synchronized X509TrustManager getTrustManager()
		{
			return moTrustManager;
		}

		/**
		 * Adds the peer's certificate and saves the key store when auto-add
		 * is on; else throws the refusal.
		 */
		private synchronized void addTrustRelationship(X509Certificate[] foChain, CertificateException foRefusal) throws CertificateException
		{
			if (!moParameters.getAutoAddTrustRelationships() || (foChain == null) || (foChain.length == 0))
			{
				throw foRefusal;
			}
			String lsPath = CSFGlobalUtil.getPath(moParameters.getKeyStorePath());
			try
			{
				KeyStore loKeyStore = moParameters.getKeyStore();
				loKeyStore.setCertificateEntry(foChain[0].getSubjectX500Principal().getName(), foChain[0]);
				ByteArrayOutputStream loOut = new ByteArrayOutputStream();
				loKeyStore.store(loOut, moParameters.getKeyStorePassword());
				Files.write(Paths.get(lsPath), loOut.toByteArray());
				moTrustManager = getKeyStoreTrustManager(loKeyStore);
			}
			catch (Exception loException)
			{
				throw new CertificateException(CSFGlobalUtil.formatMessage("ERR_KEYSTORE_CANNOT_SET_CERT") + " " + lsPath, loException);
			}
		}

		private static X509TrustManager getKeyStoreTrustManager(KeyStore foKeyStore) throws GeneralSecurityException
		{
			TrustManagerFactory loFactory = TrustManagerFactory.getInstance("PKIX");
			loFactory.init(foKeyStore);
			return (X509TrustManager) loFactory.getTrustManagers()[0];
		}
	}
}
