package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIAudit;
import com.telbevex.csf.common.CSFIEncryptionDevice;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Utility that processes and verifies an input file containing a list of
 * "signed" and/or "encrypted" messages.  It creates a report with the
 * results.
 *    <br><br><code>Syntax: CSFAuditTool -i <Input Audit URL> -o <Output Audit Report URL> [-s <Security Realm>]</code>
 */
public class CSFAuditTool extends CSFUtilsSuper {

  /**
   * Main utility function for the audit tool.
   */
  public static void main(String args[]) {
    String inputAuditURL    = null;
    String outputAuditURL   = null;
    String securityRealm    = null;
    Getopt getopt;
    int    ch;

    try {
      getopt = new Getopt("CSFAuditTool", args, ":i:o:s:");
      getopt.setOpterr(false);
      while ((ch=getopt.getopt()) != -1) {
        switch(ch) {
        case 'i':
          inputAuditURL = getopt.getOptarg();
          break;
        case 'o':
          outputAuditURL = getopt.getOptarg();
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

      processAuditFile(inputAuditURL, outputAuditURL, securityRealm);

    }
    catch (CSFException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the usage for this utility.
   */
  public static String getUsage() {
    return "CSFAuditTool -i <Input Audit URL> -o <Output Audit Report URL> [-s <Security Realm>]";
  }


  /**
   * Loops through the input file containing messages and writes a
   * report with the results of processing and verifying each message.
   */
  public static void processAuditFile(String inputAuditURL, String outputAuditURL, String securityRealm) throws CSFException
  {
    try {
      Writer outWriter;
      FileOutputStream outstream;

      // Create and initialize the audit instance
      CSFIAudit myAuditInstance = CSFManager.getInstance().getAudit(null, "AuditTestArea", securityRealm);
      CSFISigningDevice mySigningDevice = CSFManager.getInstance().getSigningDevice(securityRealm);
      mySigningDevice.init();
      CSFIEncryptionDevice myEncryptionDevice = CSFManager.getInstance().getEncryptionDevice(securityRealm);
      myEncryptionDevice.init();
      myAuditInstance.init(mySigningDevice, myEncryptionDevice);

      // Set up report
      outstream = new FileOutputStream(CSFUtil.getPath(outputAuditURL)) ;
      outWriter = new OutputStreamWriter(outstream);

      FileInputStream fstream = null;
      try {
        // Loop through the input file and process each line
        fstream = new FileInputStream(new File(CSFUtil.getPath(inputAuditURL)));
        BufferedReader  inReader = new BufferedReader(new InputStreamReader(fstream));
        String inBuff = null;

        while ((inBuff=inReader.readLine()) != null) {

          // check for signed message
          if (myAuditInstance.isMessageSigned(inBuff)) {

            // build a string buffer
            StringBuffer auditMessage = new StringBuffer(inBuff);

            // continue to read input until end of signed message portion is reached.
            while (inBuff.indexOf("::SignEnd::") == -1) {
              inBuff = inReader.readLine();

              // Check for end of input
              if (inBuff == null) {
                throw new Exception("Input file is corrupted and cannot be audited.");
              }
              auditMessage.append(inBuff);
            }

            inBuff = auditMessage.toString();

            // verify the signed message
            if (myAuditInstance.verifyAuditMessage(inBuff)) {
              outWriter.write("Audit Report -- OK --> " + inBuff + '\n');
            }
            else {
              outWriter.write("Audit Report -- Not OK --> " + inBuff + '\n');
            }
          }
          else { // check for encrypted message
            if (myAuditInstance.isMessageEncrypted(inBuff)) {

              // build an encrypted string buffer
              StringBuffer auditMessage = new StringBuffer(inBuff);

              // continue to read input until end of encrypted message portion is reached.
              while (inBuff.indexOf("::EncEnd::") == -1) {
                inBuff = inReader.readLine();

                // Check for end of input
                if (inBuff == null) {
                  throw new Exception("Input file is corrupted and cannot be audited.");
                }
                auditMessage.append(inBuff);
              }
              inBuff = auditMessage.toString();

              // Decrypt and decode the message
              inBuff = myAuditInstance.decryptAuditMessage(inBuff);
              outWriter.write("Audit Report -- OK --> " + inBuff + '\n');
            }
            else {
              // Normal audit message
              outWriter.write("Audit Report -- OK --> " + inBuff + '\n');
           }
          }
          outWriter.flush();
        }
      }
      finally {
        if (fstream != null) {
          fstream.close();
        }
        outstream.close();
      }
    }
    catch (Exception e) {
      throw new CSFException("CSFAuditTool exception:", e);
    }
  }
}
