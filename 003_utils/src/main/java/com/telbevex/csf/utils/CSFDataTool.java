/*
 * Command-line tool that reads its options with GNU Getopt, then either creates a new data store
 * at the -f URL or loads an existing one, optionally sets one key/data pair, and saves it. Both
 * paths get the store from the manager singleton for the given security realm, call init first and
 * call save last. Bad usage and unknown operations raise CSFUtilsException, which main catches and
 * prints.
 */
package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIDataStore;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

/**
 * Utility that creates a CSF IDataStore file or adds an entry to one.
 *    <br><br><code>Syntax: CSFDataTool -[c|a] -f <Data Store URL> [-k <Key> -d <Data>] [-s <Security Realm>]</code>
 */
public class CSFDataTool extends CSFUtilsSuper {

  /**
   * Main utility function for the data store tool.
   */
  public static void main(String args[]) {
    String key           = null;
    char   operation     = ' ';
    String data          = null;
    String dataURL       = null;
    String securityRealm = null;
    Getopt getopt;
    int    ch;

    try {
      // The leading colon makes Getopt return ':' for an option missing its argument and '?' for
      // an unknown option; k, d, f and s each take an argument.
      getopt = new Getopt("CSFDataTool", args, ":cak:d:f:s:");
      // Getopt's own error messages are turned off so that the switch below does the reporting.
      getopt.setOpterr(false);
      while ((ch=getopt.getopt()) != -1) {
        switch(ch) {
        case 'c':
        case 'a':
          // If both -c and -a are given, the last one on the command line wins.
          operation = (char) ch;
          break;
        case 'k':
          key = getopt.getOptarg();
          break;
        case 'd':
          data = getopt.getOptarg();
          break;
        case 'f':
          dataURL = getopt.getOptarg();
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

      // getOptind is the index of the first argument that is not an option, so a leftover word
      // such as "extra" in "-c -f store.dat extra" is rejected.
      if (getopt.getOptind() < args.length) {
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", getUsage()));
      }

      // operation stays ' ' when neither -c nor -a was given, which reaches the default branch.
      switch (operation) {

      case 'c':
        createDataStore(dataURL, key, data, securityRealm);
        break;

      case 'a':
        addEntry(dataURL, key, data, securityRealm);
        break;

      default:
        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_UNSUPPORTED_OPERATION", String.valueOf(operation)));
      }
    }
    catch (CSFException e) {
      // Errors are only printed here; main returns normally rather than rethrowing.
      e.printStackTrace();
    }
  }

  /**
   * Returns the usage for this utility.
   */
  public static String getUsage() {
    return "CSFDataTool -[c|a] -f <Data Store URL> [-k <Key> -d <Data>] [-s <Security Realm>]";
  }

  /**
   * Creates a IDataStore with the given key and data value.
   */
  public static void createDataStore(String dataURL, String key, String data, String securityRealm) throws CSFException
  {
    CSFIDataStore myDatastore = CSFManager.getInstance().getDataStore(securityRealm);
    myDatastore.init();
    myDatastore.create(dataURL);
    // Without -k the new store is saved with no entry, and -d on its own is ignored; with -k but
    // no -d, a null data value is passed to setData.
    if (key != null) myDatastore.setData(key, data);
    myDatastore.save();
  }

  /**
   * Adds an entry to the IDataStore with the given key and data value.
   */
  public static void addEntry(String dataURL, String key, String data, String securityRealm) throws CSFException
  {
    CSFIDataStore myDatastore = CSFManager.getInstance().getDataStore(securityRealm);
    myDatastore.init();
    // load replaces the create step of createDataStore, so the entry is added to what the store
    // already holds.
    myDatastore.load(dataURL);
    if (key != null) myDatastore.setData(key, data);
    myDatastore.save();
  }

}
