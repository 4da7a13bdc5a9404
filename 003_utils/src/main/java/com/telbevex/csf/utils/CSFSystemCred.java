/*
 * Splits a system-wide password given on the command line into two byte arrays and sends one to
 * each of two configured hosts. The password bytes are combined with an equally long random array
 * from the realm's random number generator, so neither host receives the password itself. Hosts
 * and ports come from realm preferences, and each host receives the same framing: a leading
 * integer, the array length, then the bytes. Any failure prints a stack trace and exits with
 * status 1.
 */
package com.telbevex.csf.utils;

import com.telbevex.csf.base.CSFOneTimePad;
import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class CSFSystemCred extends CSFUtilsSuper {

    /**
     * Arguments are validated first; the random mask and both network sends happen only after -p
     * is known to be present.
     */
    public static void main(String[] argv) {
        try {
            String securityRealm = null;
            String password = null;

            int c;
            Getopt gopt = new Getopt("CSFSystemCred",
                                     argv,
                                     ":p:s:"); // : requires an argument

            // Don't want errors printed by Getopt because we'll print a usage then
            gopt.setOpterr(false);

            while((c = gopt.getopt()) != -1) {
                switch(c) {
                    case 'p':
                        password = gopt.getOptarg();
                        break;

                    case 's':
                        securityRealm = gopt.getOptarg();
                        break;

                    case '?':
                        System.out.println("The option '" + (char)gopt.getOptopt() + "' is not valid");
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFSystemCred.getUsage()));

                    case ':':
                        System.err.println("Need an argument for option " + (char)gopt.getOptopt());
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFSystemCred.getUsage()));

                    default:
                        System.out.println("getopt() returned " + c);

                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFSystemCred.getUsage()));
                }
            }

            // -s is optional, so securityRealm may reach CSFManager as null, while a missing -p is
            // bad usage.
            if (gopt.getOptind() < argv.length || password == null) {
                throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFSystemCred.getUsage()));
            }

            // The platform default charset decides these bytes, so a non-ASCII password may encode
            // differently on other machines.
            byte [] b1 = password.getBytes();
            CSFIRandomNumberGenerator rng = CSFManager.getInstance().getRandomNumberGenerator(securityRealm);
            rng.init();
            // The mask has exactly as many bytes as the password, and an empty password gives an
            // empty mask and sends a length of 0.
            byte [] b2 = rng.getRandomByteArray(b1.length);

            // split the password into a masked part and its mask, each sent to a different host
            CSFOneTimePad.doPad(b1, b2, 0, b1.length);

            // Host name and port are read from the SYSTEM_CRED_HOST_1 and SYSTEM_CRED_PORT_1
            // preferences of the realm.
            Socket s1 = new Socket((String)CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_HOST_1"),
                                    CSFUtil.convertToNumber("SYSTEM_CRED_PORT_", (String)CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_PORT_1")));
            try {
                DataOutputStream dos1 = new DataOutputStream(s1.getOutputStream());
                DataInputStream dis1 = new DataInputStream(s1.getInputStream());

                // The receiver can read the frame as an int, then the byte count, then that many
                // bytes.
                dos1.writeInt(200);
                dos1.writeInt(b1.length);
                dos1.write(b1);

                // The input stream is opened but never read; nothing is awaited from the host
                // before closing.
                dos1.close();
                dis1.close();
            }
            finally {
                // The socket is closed even if a write fails.
                s1.close();
            }

            // The second host is contacted only after the first send succeeds, so a failure there
            // leaves the second host without its part.
            Socket s2 = new Socket((String)CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_HOST_2"),
                        CSFUtil.convertToNumber("SYSTEM_CRED_PORT_", (String)CSFManager.getInstance().getPreferences().getPreference(securityRealm, "SYSTEM_CRED_PORT_2")));
            try {
                DataOutputStream dos2 = new DataOutputStream(s2.getOutputStream());
                DataInputStream dis2 = new DataInputStream(s2.getInputStream());

                dos2.writeInt(200);
                dos2.writeInt(b2.length);
                dos2.write(b2);

                dos2.close();
                dis2.close();
            }
            finally {
                s2.close();
            }

        }
        catch (CSFException e) {
            // Both catch blocks do the same thing, giving a nonzero exit status for any failure.
            e.printStackTrace();
            System.exit(1);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

    }

    /**
     * Builds the usage line that each bad-usage error message embeds.
     */
    public static String getUsage() {
        StringBuffer sb = new StringBuffer();
        sb.append("CSFSystemCred");
        sb.append(" -p <System-wide password>");
        sb.append(" [-s <Security Realm>]");
        return sb.toString();
    }

}
