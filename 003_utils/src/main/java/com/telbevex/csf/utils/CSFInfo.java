package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.util.Iterator;
import java.util.Map;

/**
 * Utility that display various information about the security framework.
 *    <br><br><code>Syntax: CSFInfo -p|i|d|P|r|s [<Provider>]|S <Service Name></code>
 *
 */
public class CSFInfo extends CSFUtilsSuper {

  /**
   * Main utility function for CSFInfo.
   */
  public static void main(String args[]) {
    String providerName  = null;
    String serviceName    = null;
    Getopt getopt;
    int    ch;

    try {
      getopt = new Getopt("CSFInfo", args, ":pidPrs::S:v");
      getopt.setOpterr(false);
      while ((ch=getopt.getopt()) != -1) {
        switch(ch) {
        case 'p':
          listProviders();
          break;
        case 'i':
          listProviderInfo();
          break;
        case 'd':
          listDetailedProviderInfo();
          break;
        case 's':
          providerName = getopt.getOptarg();
          listServiceTypes(providerName);
          break;
        case 'S':
          serviceName = getopt.getOptarg();
          listServiceImpls(serviceName);
          break;
        case 'r':
          listSecurityRealms();
          break;
        case 'P':
          listPreferences();
          break;
        case 'v':
          listVersion();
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
    }
    catch (CSFException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the usage for this utility.
   */
  public static String getUsage() {
    return "CSFInfo -p|i|d|P|r|s [<Provider>]|S <Service Name>";
  }

  /**
   * Retrieves the list of providers and prints them out
   */
  public static void listProviders()
  {
    printStrings(CSFUtil.listProviders());
  }

  /**
   * Retrieves the list of providers and prints out each provider's
   * name and version.
   */
  public static void listProviderInfo()
  {
    printStrings(CSFUtil.listProviderInfo());
  }

  /**
   * Retrieves the details of each provider including the list of service
   * types and service implementations.
   */
  public static void listDetailedProviderInfo()
  {
    printStrings(CSFUtil.listDetailedProviderInfo());
  }

  /**
   * Retrieves the list of service types that are implemented by the specified
   * provider
   * @param provider The name of the provider to get service types
   */
  public static void listServiceTypes(String provider)
  {
    if (provider == null) {
      printStrings(CSFUtil.listServiceTypes());
    }
    else {
      printStrings(CSFUtil.listServiceTypes(provider));
    }
  }

  /**
   * Retrieves the list of service implementations for a service type
   * @param serviceType The service type - ie. "SigningService"
   */
  public static void listServiceImpls(String serviceType)
  {
    printStrings(CSFUtil.listServiceImpls(serviceType));
  }

  /**
   * Retrieves the list of security realms from the preferences implementation
   */
  public static void listSecurityRealms() throws CSFException
  {
    Iterator iterator = CSFManager.getInstance().getPreferences().getSecurityRealms().iterator();
    while (iterator.hasNext()) {
      System.out.println((String) iterator.next());
    }
  }

  /**
   * Retrieves the list of preferences and prints each key and value.
   */
  public static void listPreferences() throws CSFException
  {
    Iterator iterator = CSFManager.getInstance().getPreferences().getAllPreferences().entrySet().iterator();
    Map.Entry mapEntry;
    while (iterator.hasNext()) {
      mapEntry = (Map.Entry) iterator.next();
      System.out.println("Key: " + mapEntry.getKey() + " " + "Value: " + mapEntry.getValue());
    }
  }

  /**
   * Displays the version of CSF.
   */
  public static void listVersion()
  {
    System.out.println("Common Security Framework version 3.1.7");
  }

  /**
   * Helper function to print all strings in an array.
   */
  private static void printStrings(String[] strings)
  {
    for (int count = 0; count < strings.length; count++) {
      System.out.println(strings[count]);
    }
  }

}
