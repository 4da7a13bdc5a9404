package com.telbevex.csf.net;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISocketProvider;
import com.telbevex.csf.common.CSFUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A simple implementation of {@link com.telbevex.csf.common.CSFISocketProvider}.
 * This socket provider can acquire SSL server and client sockets.  Default SSL
 * sockets can be acquired, or specific sockets can be acquired for a particular
 * host and port.  Also, URL connections to HTTP servers can be acquired, if the
 * server supports HTTPS (see {@link javax.net.ssl.HttpsURLConnection}).
 * <p>
 * To use this socket provider, use
 * {@link com.telbevex.csf.common.CSFINetManager#getSocketProvider(String)}.  For example,
 * <pre>
 * 			// Get the socket provider in the specified security realm
 *			CSFISocketProvider loSocketProvider  = loNetManager.getSocketProvider("default");
 *			ServerSocket loServerSocket          = loSocketProvider.getServerSocket();
 *			...
 * </pre>
 * Other usages are similarly straightforward.
 * <p>
 * @see com.telbevex.csf.common.CSFINetManager#getSocketProvider(String)
 * @see javax.net.ssl.HttpsURLConnection
 */
public class CSFSocketProvider extends CSFNetServices implements CSFISocketProvider {
  
/*
 *******************************************************************************
 * Private/protected instance variables and methods
 *******************************************************************************
 */

	
  // The following maps store SSL contexts, keyed by security realm.  The first map stores SSL
  // contexts that can be used on the client side, and the second map stores SSL contexts
  // that can be used on the server side.
  private static Map clientSSLContextMap = Collections.synchronizedMap(new HashMap());
  private static Map serverSSLContextMap = Collections.synchronizedMap(new HashMap());
  
  // Instances of SSL contexts will be stored in the maps above using the following hash key
  // if the security realm is empty or null
  private static final String DEFAULT_SSL_CONTEXT_KEY = "@@DEFAULT@@";
  
  
/*
 *******************************************************************************
 * Constructors
 *******************************************************************************
 */
  
  public CSFSocketProvider(String fsSecurityRealm) {

    setSecurityRealm(fsSecurityRealm);
    setState(1);
    
  } // end constructor 
  
  

/*
 *******************************************************************************
 * CSFIServices implementation
 *******************************************************************************
 */
 
  /**
   * Get the engine component implementation.  This returns a reference to 
   * this socket provider.
   * <p>  
   * @return  		An object instance
   */
  public Object getEngine() {
  	
    return this;
    
  } // end getEngine


  
  /**
   * Initialize the socket provider.
   * <p>
   * @return  		none
   */
  public void init() { 
    
    // Let's setup a few SSL-related system variables.
    // If we need some extra debugging for SSL, then the following system
    // property can be turned on.  The value can be "ssl", "handshake",
    // etc.
    String lsDebugLevel = getNetManager().getPreferences().getSSLDebug(getSecurityRealm());
    if (lsDebugLevel != null) {
    	
      System.setProperty("javax.net.debug", lsDebugLevel);
      
    }
    
    // Mark this as initialized
  	setState(2);
  	
  } // end init

  
/*
 *******************************************************************************
 * CSFISocketProvider implementation
 *******************************************************************************
 */
	
  /**
   * Get a default SSL server socket.  This socket will have the characteristics
   * as specified in the configuration preferences implementation.
   * <p>
   * @return  		    A {@link java.net.ServerSocket} instance
   * @exception CSFSocketProviderException
   */
  public ServerSocket getServerSocket() 
    throws CSFSocketProviderException {
    
    try{
    	
      return getServerSocket(getNetManager().getPreferences().getSSLPort(getSecurityRealm()),
                             getNetManager().getPreferences().getSSLNeedClientAuth(getSecurityRealm()));
      
  	}catch(Exception loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_SERVER_SOCKET"),
                                 loException);
    }
    
  } // end getServerSocket

  
  
  /**
   * Get an SSL server socket for the given port and client authentication
   * setting as specified by the calling arguments.
   * <p>
   * @param fiPort            the server port
   * @param fboolNeedClientAuth   whether or not to require client authentication
   * @return                  A {@link java.net.ServerSocket} instance
   * @exception CSFSocketProviderException
   */
  public ServerSocket getServerSocket(int fiPort,
                                      boolean fboolNeedClientAuth) 
    throws CSFSocketProviderException {
    
    try{
      ServerSocketFactory loServerSocketFactory = getServerSocketFactory();
      ServerSocket loServerSocket               = 
        loServerSocketFactory.createServerSocket(fiPort);
        
    	if (loServerSocket instanceof SSLServerSocket){
        ((SSLServerSocket)loServerSocket).setNeedClientAuth(fboolNeedClientAuth);
    	}
    	
    	return loServerSocket;
      
  	}catch(Exception loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_SERVER_SOCKET"),
                                 loException);
    }

    
  } // end getServerSocket
  
  
  
  /**
   * Get a default SSL client socket.  This socket will have the characteristics
   * as specified in the configuration preferences implementation.
   * <p>
   * @return  		    A {@link java.net.Socket} instance
   * @exception CSFSocketProviderException
   */
  public Socket getClientSocket() 
    throws CSFSocketProviderException {
    
    try {
      
  	  return getClientSocket(getNetManager().getPreferences().getSSLHostname(getSecurityRealm()),
                             getNetManager().getPreferences().getSSLPort(getSecurityRealm()));
  	  
  	} catch(Exception loException) {
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_CLIENT_SOCKET"),
                                 loException);
    }
    
  } // end getClientSocket

  
  
  /**
   * Get an SSL client socket for the given hostname/port as specified by the calling
   * argument.  Certain other parameters of the SSL socket are obtained from the
   * current configuration
   * <p>
   * @param fsHostname      A <code>String</code>, the hostname
   * @param fiPort          The port as an integer
   * @return                A {@link java.net.Socket} instance
   * @exception CSFSocketProviderException
   */
  public Socket getClientSocket(String fsHostname,
                                int fiPort) 
    throws CSFSocketProviderException {
    
    try{
  	  SocketFactory loSocketFactory = getClientSocketFactory();
  	  
  	  return loSocketFactory.createSocket(fsHostname, fiPort);

  	}catch(Exception loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_CLIENT_SOCKET"),
                                 loException);
    }
    
  } // end getClientSocket

  
  
  /**
   * Get a URL connection for the given URL string.  If the connection is an
   * HTTPS connection, the SSL socket factory and hostname verifier are obtained
   * from the current configuration.
   * <p>
   * @param fsURLString     A <code>String</code>, the URL string for an HTTPS server
   * @return                A {@link java.net.URLConnection} instance
   * @exception CSFSocketProviderException
   */
  public URLConnection getURLConnection(String fsURLString) 
    throws CSFSocketProviderException {
      
  	try{
      URL loURL               = new URL(fsURLString);
      URLConnection loURLConnection = loURL.openConnection();
      
      // Verify that this is an HTTPS URL.  If it is, we need to set an SSLSocketFactory on it.
      if (loURLConnection instanceof HttpsURLConnection){
      	
        SocketFactory loSocketFactory = getClientSocketFactory();
        
        if (loSocketFactory instanceof SSLSocketFactory){
        	
          // Set the socket factory, and a hostname verifier
          ((HttpsURLConnection)loURLConnection).setSSLSocketFactory((SSLSocketFactory)loSocketFactory);
          ((HttpsURLConnection)loURLConnection).setHostnameVerifier(getNetManager().getCSFManager().getSSLHostnameVerifier());
          
        }
        
      }
      
      return loURLConnection;
  	  
  	}catch(CSFException loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_URL_CONNECTION"),
      loException);
  	  
  	}catch(MalformedURLException loException){
      throw new CSFSocketProviderException(CSFUtil.formatMessage("ERR_NET_BAD_URL", fsURLString));
      
    }catch(IOException loException){
      throw new CSFSocketProviderException(CSFUtil.formatMessage("ERR_IO_EXCEPTION"),
                                           loException);
  	}
    
  } // end getURLConnection
  
  
  
  /**
   * Dump information about a socket to the passed in print stream.  This is useful for
   * diagnostic purposes, such as retrieving information about both ends of an SSL
   * socket.
   * <p>
   * @param foSocket        A {@link java.net.Socket} instance
   * @param foPrintStream   A {@link java.io.PrintStream} instance
   * @return  			    none
   */
  public void dumpSocketInfo(Socket foSocket,
                             PrintStream foPrintStream) {
                             	
    try{
      String lsLocalAddrId  = foSocket.getLocalAddress().getHostName() + ":" + foSocket.getLocalPort();
      String lsRemoteAddrId = foSocket.getInetAddress().getHostName()  + ":" + foSocket.getPort();
      
      foPrintStream.println("Connection   : " + lsLocalAddrId + "(local) <-> (remote)" + lsRemoteAddrId);
      
      if (foSocket instanceof SSLSocket){
        
        SSLSession loSession = ((SSLSocket)foSocket).getSession();
        
        foPrintStream.println("Protocol     : SSL");
        foPrintStream.println("Cipher Suite : " + loSession.getCipherSuite());
        
        Certificate[] loRemoteCerts = null;
        
        try{
          loRemoteCerts = loSession.getPeerCertificates();
          printCertDNs(loRemoteCerts, "Remote Certificates: ", foPrintStream);
        }catch(SSLPeerUnverifiedException loException){
          foPrintStream.println("Remote Certificates: Unverified");
        }
      }else{
    	  foPrintStream.println("Protocol     : TCP");
      }
    }catch(Exception loException){
      foPrintStream.println("Error while dumping socket information: " + loException);
    }
    
  } // end dumpSocketInfo
  
  
  
/*
 *******************************************************************************
 * Private instance methods
 *******************************************************************************
 */
  
  /**
   * Print the DNs for each certificate in an array of certificates to a PrintStream.
   * <p>
   * @param foCerts A list of X509 certificates, with the peer's own certificate
   *                first followed by any CA certificates.
   * @param fsLabel Label, e.g. "Server Auth Certificates: "
   * @param foPrintStream the PrintStream ... often System.out
   */
  private void printCertDNs(Certificate[] foCerts,
                            String fsLabel,
                            PrintStream foPrintStream){

    foPrintStream.println(fsLabel + "[0]" 
                          + ((X509Certificate)foCerts[0]).getSubjectDN());

    StringBuffer indent = new StringBuffer();
    for(int i = fsLabel.length(); i > 0; i--) indent.append(" ");
    
    for (int i = 1; i < foCerts.length; i++) 
    foPrintStream.println(indent.toString()
                          + "[" + i + "]" 
                          + ((X509Certificate)foCerts[i]).getSubjectDN());
    
  } // end printCertDNs
  
  
  
  /**
   * Get an SSL server socket factory for this socket provider instance.  A default
   * server socket factory will be created and associated with this object, if
   * not previously initialized.
   * <p>
   * @return      A {@link javax.net.ssl.SSLServerSocketFactory} instance
   * @exception CSFSocketProviderException
   */
  private ServerSocketFactory getServerSocketFactory() 
    throws CSFSocketProviderException {
    
    try{
      // First check to see if we've created a server-side SSL context for this
      // security realm.  If not, we'll create one.  Note that this may be null.
      SSLContext loServerSSLContext = 
        getSSLContextForSecurityRealm(getSecurityRealm(), true);
        
      if (loServerSSLContext == null){

        // First let's get a secure random number generator to use with the encryption
        // process.
        CSFIRandomNumberGenerator loRandomNumberGenerator = 
          getNetManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
          
        loRandomNumberGenerator.init();
        
        // Get a keystore to use for the authentication.
        CSFIKeyStore loKeyStore = 
          getNetManager().getCSFManager().getKeyStore(getNetManager().
                                                      getPreferences().
                                                      getSSLKeyStoreRealm(getSecurityRealm()));
        loKeyStore.init();
        loKeyStore.load(getNetManager().getPreferences().getSSLKeyStorePassword(getSecurityRealm()));

        // Create a SSL key manager 
        KeyManagerFactory loKeyManagerFactory = KeyManagerFactory.getInstance("CSF");
        CSFKeyManagerFactoryParameters loKeyManagerFactoryParams = new CSFKeyManagerFactoryParameters();
        loKeyManagerFactoryParams.setKeyStore((KeyStore)loKeyStore.getEngine());
        loKeyManagerFactoryParams.setKeyStoreAlias(getNetManager().getPreferences().getSSLKeyStoreAlias(getSecurityRealm()));
        loKeyManagerFactoryParams.setKeyStoreAliasPassword(getNetManager().getPreferences().getSSLKeyStoreAliasPassword(getSecurityRealm()).toCharArray());
        loKeyManagerFactory.init(loKeyManagerFactoryParams);
        
        // Create a SSL trust manager
        TrustManagerFactory loTrustManagerFactory = TrustManagerFactory.getInstance("CSF");
        CSFTrustManagerFactoryParameters loTrustManagerFactoryParams = new CSFTrustManagerFactoryParameters();
        loTrustManagerFactoryParams.setKeyStore((KeyStore)loKeyStore.getEngine());
        loTrustManagerFactoryParams.setKeyStorePassword(getNetManager().getPreferences().getSSLKeyStorePassword(getSecurityRealm()).toCharArray());
        loTrustManagerFactoryParams.setKeyStorePath(loKeyStore.getURL());
        loTrustManagerFactoryParams.setAutoAddTrustRelationships(getNetManager().getPreferences().getSSLAutoAddTrustRelationships(getSecurityRealm()));
        loTrustManagerFactory.init(loTrustManagerFactoryParams);        
        
        // Create the SSL context and initialize it
        SSLContext loSSLContext = SSLContext.getInstance(getNetManager().getPreferences().getSSLProtocol(getSecurityRealm()));
        loSSLContext.init(loKeyManagerFactory.getKeyManagers(),
                          loTrustManagerFactory.getTrustManagers(),
                          (SecureRandom)loRandomNumberGenerator.getEngine()); 

        setSSLContextForSecurityRealm(getSecurityRealm(), loSSLContext, true);
        loServerSSLContext = loSSLContext;
      }                         
      
      return loServerSSLContext.getServerSocketFactory();
      
  	}catch(Exception loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_SERVER_SOCKET_FACTORY"),
                                 loException);
    }

  } // end getServerSocketFactory

  
  
  /**
   * Get an SSL socket factory for this socket provider instance.  A default
   * socket factory will be created and associated with this object, if
   * not previously initialized.
   * <p>
   * @return      A {@link javax.net.ssl.SSLSocketFactory} instance
   * @exception CSFSocketProviderException
   */
  private SocketFactory getClientSocketFactory() 
    throws CSFSocketProviderException {
      
  	try{
      // First check to see if we've created a client-side SSL context for this
      // security realm.  If not, we'll create one.  Note that this may be null.
      SSLContext loClientSSLContext = 
        getSSLContextForSecurityRealm(getSecurityRealm(), false);
      
      if (loClientSSLContext == null){
      	
        // First let's get a secure random number generator to use with the encryption
        // process.
        CSFIRandomNumberGenerator loRandomNumberGenerator = 
          getNetManager().getCSFManager().getRandomNumberGenerator(getSecurityRealm());
          
        loRandomNumberGenerator.init();
        
        // Get a keystore to use for the client authentication.
        CSFIKeyStore loKeyStore = 
          getNetManager().getCSFManager().getKeyStore(getNetManager().
                                                      getPreferences().
                                                      getSSLKeyStoreRealm(getSecurityRealm()));
        loKeyStore.init();
        loKeyStore.load(getNetManager().getPreferences().getSSLKeyStorePassword(getSecurityRealm()));

        // Create a SSL key manager 
        KeyManagerFactory loKeyManagerFactory = KeyManagerFactory.getInstance("CSF");
        CSFKeyManagerFactoryParameters loKeyManagerFactoryParams = new CSFKeyManagerFactoryParameters();
        loKeyManagerFactoryParams.setKeyStore((KeyStore)loKeyStore.getEngine());
        loKeyManagerFactoryParams.setKeyStoreAlias(getNetManager().getPreferences().getSSLKeyStoreAlias(getSecurityRealm()));
        loKeyManagerFactoryParams.setKeyStoreAliasPassword(getNetManager().getPreferences().getSSLKeyStoreAliasPassword(getSecurityRealm()).toCharArray());
        loKeyManagerFactory.init(loKeyManagerFactoryParams);
        
        // Create a SSL trust manager
        TrustManagerFactory loTrustManagerFactory = TrustManagerFactory.getInstance("CSF");
        CSFTrustManagerFactoryParameters loTrustManagerFactoryParams = new CSFTrustManagerFactoryParameters();
        loTrustManagerFactoryParams.setKeyStore((KeyStore)loKeyStore.getEngine());
        loTrustManagerFactoryParams.setKeyStorePassword(getNetManager().getPreferences().getSSLKeyStorePassword(getSecurityRealm()).toCharArray());
        loTrustManagerFactoryParams.setKeyStorePath(loKeyStore.getURL());
        loTrustManagerFactoryParams.setAutoAddTrustRelationships(getNetManager().getPreferences().getSSLAutoAddTrustRelationships(getSecurityRealm()));
        loTrustManagerFactory.init(loTrustManagerFactoryParams);        
        
        // Create the SSL context and initialize it
        SSLContext loSSLContext = SSLContext.getInstance(getNetManager().getPreferences().getSSLProtocol(getSecurityRealm()));
        loSSLContext.init(loKeyManagerFactory.getKeyManagers(),
                          loTrustManagerFactory.getTrustManagers(),
                          (SecureRandom)loRandomNumberGenerator.getEngine()); 

        setSSLContextForSecurityRealm(getSecurityRealm(), loSSLContext, false);
        loClientSSLContext = loSSLContext;
      }                         
      
      return loClientSSLContext.getSocketFactory();
      
  	}catch(Exception loException){
      throw new CSFSocketProviderException(
        CSFUtil.formatMessage("ERR_NET_CANNOT_CREATE_CLIENT_SOCKET_FACTORY"),
                                 loException);
    }
	
  } // end getClientSocketFactory
 


  /**
   * This method is used to get an existing SSLContext for a security realm (note that 
   * each security realm has, at most, a single SSLContext instance per side).  This method
   * will return an instance of {@link javax.net.ssl.SSLContext}.  Note that this method will 
   * return null if no SSLContext instance has been created for the specified security 
   * realm (that is, if it hasn't been initialized).
   * <p>
   * @param fsSecurityRealm   A <code>String</code>, the security realm
   * @param fboolIsServer     <code>boolean</code>, true if this should be a server-side
   *                          SSL context
   * @return                  A {@link javax.net.ssl.SSLContext} instance
   */
  private SSLContext getSSLContextForSecurityRealm(String fsSecurityRealm,
                                                   boolean fboolIsServer) {
  	
    String lsSSLContextKey = (!CSFUtil.strIsEmpty(fsSecurityRealm) ? 
                              fsSecurityRealm : DEFAULT_SSL_CONTEXT_KEY);
                                                                     
    Map sslContextMap = (fboolIsServer ? serverSSLContextMap : clientSSLContextMap);
    return (SSLContext)sslContextMap.get(lsSSLContextKey);
    
  } // end getSSLContextForSecurityRealm
  
  
  
  /**
   * This method is used to store an SSL context for the specified security realm.  This
   * call is used to store the {@link javax.net.ssl.SSLContext} instance that was used
   * to create a socket factory.  It can be retrieved once stored.
   * <p>
   * @param fsSecurityRealm   A <code>String</code>, the security realm
   * @param foSSLContext      A {@link javax.net.ssl.SSLContext} instance
   * @param fboolIsServer     <code>boolean</code>, true if this should be a server-side
   *                          SSL context
   * @return                none
   */
  private void setSSLContextForSecurityRealm(String fsSecurityRealm,
                                           SSLContext foSSLContext,
                                           boolean fboolIsServer) {
  
    String lsSSLContextKey = (!CSFUtil.strIsEmpty(fsSecurityRealm) ? 
                              fsSecurityRealm : DEFAULT_SSL_CONTEXT_KEY);
    Map sslContextMap = (fboolIsServer ? serverSSLContextMap : clientSSLContextMap);
    sslContextMap.put(lsSSLContextKey, foSSLContext);
  
  } // end setSSLContextForSecurityRealm
    
} // end class CSFSocketProvider
