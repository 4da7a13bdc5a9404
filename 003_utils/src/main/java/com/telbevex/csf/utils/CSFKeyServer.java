package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Launches a key server utility.  A key server will accept connections
 * and receive or send a key for a given identifier.  Clients requesting
 * a key must be included in the client list otherwise they will be
 * rejected.  The key server keeps serving connections until it is stopped.
 *    <br><br><code>Syntax: CSFKeyServer -i <Identifier> [-s <Security Realm>]</code>
 *    <br><br><b>Example Key Server Usage:</b>
 *    <pre><b>CSFKeyServer -i OpCred</b></pre>
 */
public class CSFKeyServer extends CSFUtilsSuper {

  /**
   * Main utility function for the key server.
   */
  public static void main(String args[]) {
    String         securityRealm = null;
    String         id            = null;
    Getopt         getopt;
    int            ch;

    try {
      getopt = new Getopt("CSFKeyServer", args, ":i:s:");
      getopt.setOpterr(false);
      while ((ch=getopt.getopt()) != -1) {
        switch(ch) {
        case 'i':
          id = getopt.getOptarg();
          break;
        case 's':
          securityRealm = getopt.getOptarg();
          break;
        case ':':
          System.err.println("Need an argument for option " +
                             (char)getopt.getOptopt());
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        case '?':
          System.out.println("The option '" + (char) getopt.getOptopt() + "' is not valid");
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        default:
          System.out.println("getopt() returned " + ch);
          throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
        }
      }

      if (getopt.getOptind() < args.length) {
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
      }

      // load up the port number for this id
      int port = CSFUtil.convertToNumber("SYSTEM_CRED_PORT_",
                                 (String) CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_PORT_" + id));
      String filename = (String) CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_URL_" + id);
      String clientList = (String) CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_CLIENT_LIST_" + id);

      // initialize the key
      File keyFile = new File(CSFUtil.getPath(filename));
      byte[] key = null;
      if (keyFile.exists()) {
        CSFIEncoder encoder = CSFManager.getInstance().getEncoder(securityRealm);
        FileInputStream inputFile = new FileInputStream(new File(CSFUtil.getPath(filename)));
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputFile));
        String inLine = null;
        StringBuffer encodedKey = new StringBuffer();
        while ((inLine = inputReader.readLine()) != null) {
          encodedKey.append(inLine);
        }
        key = encoder.decode(encodedKey.toString());
        inputFile.close();
      }
      else {
        key = new byte[0];
      }

      // create the server socket
      ServerSocket server = new ServerSocket(port);
      System.out.println("Waiting for connections...");

      // enter loop to wait for connections
      //   the loop will check for a valid client socket
      //   and decide if the socket should be accepted or
      //   rejected.
      while(true) {
        // wait for a connection
        Socket client = server.accept();

        // Accept or reject the connection
        if (acceptConnection(client, clientList)) {
          System.out.println("Connection accepted ... OK");

          try {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            DataInputStream  in  = new DataInputStream(client.getInputStream());

            // Check for operation GET, SEND, INVALID
            int operation = in.readInt();
            if (operation == 200) { // SEND
              int inLen = in.readInt();
              byte[] inKey = new byte[inLen];
              in.readFully(inKey);
              CSFIEncoder encoder = CSFManager.getInstance().getEncoder(securityRealm);
              FileOutputStream os = new FileOutputStream(CSFUtil.getPath(filename));
              try {
                Writer osWriter = new OutputStreamWriter(os);
                osWriter.write(encoder.encode(inKey));
                osWriter.write("\n");
                osWriter.flush();
              }
              finally {
                os.close();
              }
              key = inKey;
              System.out.println("Key accepted.");
            }
            else if (operation == 100) { // GET
              out.writeInt(key.length);
              out.write(key);
              System.out.println("Key sent.");
            }
            else {
              System.out.println("Bad operation - ignored.");
            }

            // Close the streams; the socket is closed below, also on an error.
            out.close();
            in.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          finally {
            client.close();
          }
        }
        else {
          client.close();
          System.out.println("Connection refused.");
        }
      }
    }
    catch (CSFException e) {
      e.printStackTrace();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the usage for this utility.
   */
  public static String getUsage() {
    return "CSFKeyServer -i <Identifier> [-s <Security Realm>]";
  }

  /**
   * Filters connections based on host name.
   */
  public static boolean acceptConnection(Socket clientSocket, String clientList) throws Exception
  {
    StringTokenizer tokenizer = new StringTokenizer(clientList, ";");
    String clientName = null;
    while(tokenizer.hasMoreTokens()) {
      clientName = tokenizer.nextToken();
      try {
        if (clientSocket.getInetAddress().equals(InetAddress.getByName(clientName))) {
          return true;
        }
      }
      catch (UnknownHostException e) {
        // a name that does not resolve matches no client
      }
    }
    return false;
  }

}
