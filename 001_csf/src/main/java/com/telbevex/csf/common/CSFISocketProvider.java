/*
 * Declares a CSFINetServices provider that hands out server sockets, client sockets and URL
 * connections, plus a helper that writes socket details to a PrintStream.
 */
package com.telbevex.csf.common;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

/*--------------------------------------------------------------------------------*/

public interface CSFISocketProvider extends CSFINetServices
{

public ServerSocket getServerSocket() throws CSFException;

/**
 * The boolean authClient flag says whether the server side asks connecting clients to
 * authenticate.
 */
public ServerSocket getServerSocket ( int port, boolean authClient ) throws CSFException;


public Socket getClientSocket() throws CSFException;

public Socket getClientSocket ( String host, int port ) throws CSFException;


public URLConnection getURLConnection ( String urlName ) throws CSFException;




/**
 * Declares no CSFException, so dumping socket details can't raise a checked exception.
 */
public void dumpSocketInfo ( Socket socket, PrintStream out );

}

/*--------------------------------------------------------------------------------*/
