/*
 * Command-line LDAP maintenance tool that either prints every CA certificate stored in the
 * directory or clears the CA and user certificate attributes of one entry. main parses the flags
 * with Getopt and sends control to listCAs or clearCertsForDN, passing the optional security realm
 * on. Both operations read every LDAP and PKI setting from CSFManager preferences for that realm,
 * and any failure is rethrown wrapped in a CSFException.
 */
package com.telbevex.csf.utils;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.common.CSFUtilsException;
import com.telbevex.csf.common.CSFUtilsSuper;
import gnu.getopt.Getopt;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

public class CSFLDAPTool extends CSFUtilsSuper {

    /**
     * Parses the flags, rejects bad or extra arguments, then runs one operation; -s only picks the
     * realm and may be combined with either operation.
     */
    public static void main(String[] argv) {
        try {
            String dn = null;
            String securityRealm = null;
            // A blank stays here when neither -l nor -c is given, which makes the final switch
            // throw the unsupported-operation error.
            char operation = ' ';

            int c;
            // The leading colon in the option string makes Getopt return ':' for a missing option
            // argument instead of '?', so the two errors are handled separately below.
            Getopt gopt = new Getopt("CSFLDAPTool",
                                     argv,
                                     ":lc:s:"); // : requires an argument

            // Don't want errors printed by Getopt because we'll print a usage then
            gopt.setOpterr(false);

            while((c = gopt.getopt()) != -1) {
                switch(c) {

                    // If both -l and -c appear, the later one sets operation and wins.
                    case 'l':
                        operation = (char)c;
                        break;

                    case 'c':
                        dn = gopt.getOptarg();
                        operation = (char)c;
                        break;

                    case 's':
                        securityRealm = gopt.getOptarg();
                        break;

                    case '?':
                        System.out.println("The option '" + (char)gopt.getOptopt() + "' is not valid");
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFLDAPTool.getUsage()));

                    case ':':
                        System.err.println("Need an argument for option " + (char)gopt.getOptopt());
                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFLDAPTool.getUsage()));

                    default:
                        System.out.println("getopt() returned " + c);

                        throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFLDAPTool.getUsage()));

                }

            }

            // Any leftover non-option argument, such as a stray DN without -c, is treated as bad
            // usage.
            if (gopt.getOptind() < argv.length) {
                throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_BAD_USAGE", CSFLDAPTool.getUsage()));
            }

            switch (operation) {
                case 'l':
                    listCAs(securityRealm);
                    break;

                case 'c':
                    clearCertsForDN(dn, securityRealm);
                    break;

                default:
                    throw new CSFUtilsException(CSFUtil.formatMessage("ERR_UTILS_UNSUPPORTED_OPERATION", String.valueOf(operation)));

            }

        }
        catch (CSFException e) {
            // The error is only printed, so the process still ends normally.
            e.printStackTrace();
        }

    }

    /**
     * Builds the usage line that every bad-usage error message embeds.
     */
    public static String getUsage() {
        StringBuffer sb = new StringBuffer();
        sb.append("CSFLDAPTool");
        sb.append(" -l | -c <DN>]");
        sb.append(" [-s <Security Realm>]");
        return sb.toString();
    }

    public static void listCAs(String securityRealm) throws CSFException {
        try {

            // The no-argument init is used here, unlike clearCertsForDN, which first builds a
            // connection with admin credentials.
            CSFILDAPServices ldapServices = CSFManager.getInstance().getLDAPServices(securityRealm);
            ldapServices.init();

            // With a configured CA object class of X, the filter becomes "(objectclass=X)",
            // searched over the whole subtree under the realm's base DN and returning only the
            // object class and the CA certificate attribute.
            NamingEnumeration caList =
                ldapServices.searchSubTree(CSFManager.getInstance().getPreferences().getLDAPBaseDN(securityRealm),
                                        "(objectclass="
                                        + CSFManager.getInstance().getPreferences().getPKILDAPCAObjectClass(securityRealm) + ")",
                                        new String[] {
                                            "objectclass",
                                            CSFManager.getInstance().getPreferences().getPKILDAPCACertAttribute(securityRealm)
                                        }
                );

            while (caList.hasMoreElements()) {
                SearchResult result = (SearchResult)caList.nextElement();
                Attributes ats = result.getAttributes();
                Attribute attr = ats.get(CSFManager.getInstance().getPreferences().getPKILDAPCACertAttribute(securityRealm));

                // Entries without the certificate attribute are skipped silently.
                if (attr != null) {

                    // An attribute may hold several certificates, and each value is decoded and
                    // printed on its own.
                    for (NamingEnumeration certs = attr.getAll(); certs.hasMoreElements();) {
                        // Each value must come back as a byte array; any other type fails the cast
                        // and ends up wrapped in the CSFException below.
                        ByteArrayInputStream bis = new ByteArrayInputStream((byte[])certs.nextElement());
                        // Certificate type and provider both come from realm preferences, and a
                        // new factory is created for every value.
                        CertificateFactory cf = CertificateFactory.getInstance(CSFManager.getInstance().getPreferences().getPKICertType(securityRealm),
                                                        CSFManager.getInstance().getPreferences().getPKICertGenProvider(securityRealm)
                                                    );
                        System.out.println((X509Certificate)cf.generateCertificate(bis));                    
                    }

                }

            }

        }
        catch (Exception e) {
            // Catching Exception means parse, cast and naming errors all reach the caller as one
            // CSFException type.
            throw new CSFException("LDAPTool exception:", e);
        }

    }

    /**
     * dn comes from the -c argument, which Getopt requires, so main never passes null here.
     */
    public static void clearCertsForDN(String dn, String securityRealm) throws CSFException {
        try {

            // clear the CA and user certificate attributes
            CSFILDAPConnection ldc = CSFManager.getInstance().getLDAPConnection();
            // Connection settings (URL, SSL, pooling, referrals) and the admin identity are all
            // taken from the realm's preferences before the services object sees the connection.
            ldc.setBaseDN(CSFManager.getInstance().getPreferences().getLDAPBaseDN(securityRealm));
            ldc.setURL(CSFManager.getInstance().getPreferences().getLDAPHost(securityRealm),
                                    CSFManager.getInstance().getPreferences().getLDAPPort(securityRealm));
            ldc.setEnableSSL(CSFManager.getInstance().getPreferences().getLDAPEnableSSL(securityRealm));
            ldc.setEnableConnectionPooling(CSFManager.getInstance().getPreferences().getLDAPEnableConnectionPooling(securityRealm));
            ldc.setReferralType(CSFManager.getInstance().getPreferences().getLDAPReferralType(securityRealm));
            ldc.setUserDN(CSFManager.getInstance().getPreferences().getLDAPAdminDN(securityRealm));
            ldc.setPassword(CSFManager.getInstance().getPreferences().getLDAPAdminPassword(securityRealm));
            CSFILDAPServices ldapServices = CSFManager.getInstance().getLDAPServices(securityRealm);
            ldapServices.init(ldc);

            // Attribute names come from realm preferences, so both attributes are built under
            // whatever names are configured for that realm.
            Attribute CACertificate = new BasicAttribute(CSFManager.getInstance().getPreferences().getPKILDAPCACertAttribute(securityRealm),
                                            "".getBytes());
            Attribute UserCertificate = new BasicAttribute(CSFManager.getInstance().getPreferences().getPKILDAPUserCertAttribute(securityRealm),
                                            "".getBytes());

            CACertificate.add("".getBytes());
            UserCertificate.add("".getBytes());

            Attributes ats = new BasicAttributes();
            ats.put(CACertificate);
            ats.put(UserCertificate);

            // Both attributes go in one update call for the given entry, so a failure there is
            // reported once for the pair.
            ldapServices.updateAttributes(dn, ats);

        }
        catch (Exception e) {
            throw new CSFException("LDAPTool exception:", e);
        }

    }

}
