/*
 * Wraps a certificate for one security realm, handing loading, verification and engine access to a
 * CSFGlobalCertificate helper. That helper is built on first use, with the realm's LDAP connection
 * and preferences. Each init overload passes its source (a Certificate, a DN, raw bytes or a file)
 * to the helper and then moves the object from state 1 to state 2, which verify requires.
 * exportCertificate takes the encoded form from the helper's engine and writes it either as raw
 * bytes or as text between BEGIN and END CERTIFICATE lines.
 */
package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalCertificate;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.List;

public class CSFCertificate extends CSFPKIServices implements CSFICertificate
{
    /**
     * Created once by getGlobalCertificate; volatile so that the unsynchronized first check sees a
     * fully configured helper.
     */
    private volatile CSFGlobalCertificate moGlobal = null;

    public CSFCertificate(String fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        // State 1 means constructed but not loaded; verify asserts state 2.
        setState(1);
    }


    @Override
    public Object getEngine()
    {
        return (getGlobalCertificate().getEngine());
    }


    @Override
    public void init() 
    {
        // The loading overloads reach this only after the helper accepts the input, so a failed
        // load keeps state 1.
        setState(2);
    }


    @Override
    public void init(Certificate foCertificate) 
    {
        // No exception is translated here; anything the helper throws reaches the caller
        // unchanged.
        getGlobalCertificate().init(foCertificate);
        init();
    }


    @Override
    public void init(String fsDN) throws CSFCertificateException
    {
        try
        {
            getGlobalCertificate().init(fsDN);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCertificateException(loException.getMessage(), loException));
        }
    }


    @Override
    public void init(byte[] foCertificate) throws CSFCertificateException
    {
        try
        {
            getGlobalCertificate().init(foCertificate);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCertificateException(loException.getMessage(), loException));
        }
    }


    @Override
    public void init(File foFile) throws CSFCertificateException
    {
        try
        {
            getGlobalCertificate().init(foFile);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCertificateException(loException.getMessage(), loException));
        }
    }


    @Override
    public boolean verify(List foErrors)
    {
        assertState(2, "certificate publisher");
        // The caller's list is passed straight to the helper, and the helper's answer is returned
        // as is.
        return (getGlobalCertificate().verify(foErrors));
    }


    @Override
    public void exportCertificate(File foFile, boolean fboolBinary) throws CSFCertificateException
    {
        try
        {
            // The encoded form always comes from the helper's engine, which must be a
            // java.security.cert.Certificate or the cast fails.
            byte                loEncoded[] = ((Certificate)getGlobalCertificate().getEngine()).getEncoded();
            FileOutputStream    loFOS = new FileOutputStream(foFile);

            try
            {
                // Binary mode writes the encoded bytes directly; text mode writes the encoder's
                // output between BEGIN and END CERTIFICATE lines, each ending in a newline.
                if (fboolBinary)
                    loFOS.write(loEncoded);

                else
                {
                    CSFIEncoder loEncoder = getPKIManager().getCSFManager().getEncoder();
                    Writer      loWriter = new OutputStreamWriter(loFOS);

                    loWriter.write("-----BEGIN CERTIFICATE-----");
                    loWriter.write("\n");
                    loWriter.write(loEncoder.encode(loEncoded));
                    loWriter.write("\n");
                    loWriter.write("-----END CERTIFICATE-----");
                    loWriter.write("\n");
                    // Flushed so the characters reach the file stream before the finally block
                    // closes it.
                    loWriter.flush();
                }
            }
            finally
            {
                loFOS.close();
            }
        }
        catch (CSFException loException)
        {
            // Encoder lookup, encoding and file errors all become the same export message, with
            // the cause attached.
            throw (new CSFCertificateException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
        catch (CertificateEncodingException loException)
        {
            throw (new CSFCertificateException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
        catch (IOException loException)
        {
            throw (new CSFCertificateException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
    }


    /**
     * Reads this realm's LDAP preferences (base DN, host and port, tracing, SSL, pooling, query DN
     * and password) into the manager's connection object.
     */
    private CSFILDAPConnection setupLDAPConnection() throws CSFException
    {
        try
        {
	        CSFILDAPConnection	loLDAPConnection = getPKIManager().getCSFManager().getLDAPConnection();

            loLDAPConnection.setBaseDN(getPKIManager().getPreferences().getLDAPBaseDN(getSecurityRealm()));
            loLDAPConnection.setURL(getPKIManager().getPreferences().getLDAPHost(getSecurityRealm()),
                                    getPKIManager().getPreferences().getLDAPPort(getSecurityRealm()));
            loLDAPConnection.setTracing(getPKIManager().getPreferences().getLDAPDebug(getSecurityRealm()));
            loLDAPConnection.setEnableSSL(getPKIManager().getPreferences().getLDAPEnableSSL(getSecurityRealm()));
            loLDAPConnection.setEnableConnectionPooling(getPKIManager().getPreferences().getLDAPEnableConnectionPooling(getSecurityRealm()));
            loLDAPConnection.setUserDN(getPKIManager().getPreferences().getLDAPQueryDN(getSecurityRealm()));
            loLDAPConnection.setPassword(getPKIManager().getPreferences().getLDAPQueryPassword(getSecurityRealm()));

            return (loLDAPConnection);
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFException(loException.getMessage(), loException));
        }
    }


    // Lazily creates the global certificate helper, configured with the realm's LDAP settings.
    private CSFGlobalCertificate getGlobalCertificate() throws CSFRunTimeException
    {
        if (moGlobal != null)
            return (moGlobal);

        // Locks on the class, so helper creation is serialized across all instances; the repeated
        // null check keeps a waiting thread from building a second helper.
        synchronized(CSFCertificate.class)
        {
            if (moGlobal != null)
                return (moGlobal);

            try
            {
                CSFGlobalCertificate loGlobal = new CSFGlobalCertificate(getSecurityRealm());
                loGlobal.setLDAPConnection(setupLDAPConnection());
                loGlobal.setPreferences(getPKIManager().getPreferences());
                // Published only after its connection and preferences are set, so the volatile
                // read never yields a half-configured helper.
                moGlobal = loGlobal;
                return (moGlobal);
            }
            catch (CSFGlobalException loException)
            {
                // Rethrown unchecked because getEngine, verify and init(Certificate) declare no
                // exception.
                throw (new CSFRunTimeException(loException.getMessage(), loException));
            }
        }
    }
}
