/*
 * Wraps a certificate revocation list for one security realm, handing loading, verification and
 * access to the underlying engine to a CSFGlobalCRL helper. That helper is built on first use,
 * with the realm's LDAP connection settings and preferences. Each init overload passes its source
 * (an X509CRL, a DN, raw bytes, a file or a stream) to the helper and only then moves the object
 * from state 1 to state 2. verify asserts state 2, so an init call must succeed first. exportCRL
 * writes the encoded list either as raw bytes or as text between BEGIN and END CRL lines.
 */
package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRL;
import com.telbevex.csf.common.CSFIEncoder;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalCRL;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;

/**
 * The default implementation of the certificate revocation list object. It reads in
 * and wraps a java.security.cert.X509CRL.
 * <p>
 */

public class CSFCRL extends CSFPKIServices implements CSFICRL 
{
    /**
     * Set only by init(X509CRL); when present, exportCRL encodes this object instead of asking the
     * helper's engine.
     */
    private X509CRL moCRL = null;
    /**
     * Created once by getGlobalCRL; volatile so that the unsynchronized first check sees a helper
     * another thread has fully set up.
     */
    private volatile CSFGlobalCRL moGlobal = null;

    public CSFCRL(String fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        // State 1 marks an object that is built but not loaded; verify requires state 2.
        setState(1);
    }


    @Override
    public Object getEngine()
    {
        return (getGlobalCRL().getEngine());
    }


    @Override
    public void init() 
    {
        // Each loading overload calls this only after the helper has accepted the input, so a
        // failed load leaves the state unchanged.
        setState(2);
    }


    @Override
    public void init(X509CRL foCRL) 
    {
        // Stored before the helper is initialized; exportCRL prefers this object over the helper's
        // engine.
        moCRL = foCRL;

        try
        {
            getGlobalCRL().init(foCRL.getEncoded());
        }
        catch (CRLException loException)
        {
            // This overload declares no checked exception, so encoding and helper failures are
            // rethrown unchecked with the cause kept.
            throw (new CSFRunTimeException(loException.getMessage(), loException));
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFRunTimeException(loException.getMessage(), loException));
        }

        init();
    }


    @Override
    public void init(String fsDN) throws CSFCRLException
    {
        try
        {
            getGlobalCRL().init(fsDN);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCRLException(loException.getMessage(), loException));
        }
    }


    @Override
    public void init(byte[] foCRL) throws CSFCRLException
    {
        try
        {
            getGlobalCRL().init(foCRL);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCRLException(loException.getMessage(), loException));
        }
    }


    @Override
    public void init(File foFile) throws CSFCRLException
    {
        try
        {
            getGlobalCRL().init(foFile);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCRLException(loException.getMessage(), loException));
        }
    }


    @Override
    public void init(InputStream foIn) throws CSFCRLException
    {
        try
        {
            getGlobalCRL().init(foIn);
            init();
        }
        catch (CSFGlobalException loException)
        {
            throw (new CSFCRLException(loException.getMessage(), loException));
        }
    }


    @Override
    public boolean verify(PublicKey foPublicKey)
    {
        // Throws unless an init overload has completed and set state 2.
        assertState(2, "certificate publisher");
        return (getGlobalCRL().verify(foPublicKey));
    }


    @Override
    public void exportCRL(File foFile, boolean fboolBinary) throws CSFCRLException
    {
        try
        {
            // Uses the stored X509CRL when init(X509CRL) supplied one; otherwise the helper's
            // engine must be an X509CRL or the cast fails.
            byte                loEncoded[] = ((moCRL != null) ? moCRL : (X509CRL)getEngine()).getEncoded();
            FileOutputStream    loFOS = new FileOutputStream(foFile);

            try
            {
                // Binary output is the encoded bytes as they are; text output wraps the encoder's
                // rendering between BEGIN and END CRL lines, each followed by a newline.
                if (fboolBinary)
                    loFOS.write(loEncoded);

                else
                {
                    CSFIEncoder loEncoder = getPKIManager().getCSFManager().getEncoder();
                    Writer      loWriter = new OutputStreamWriter(loFOS);

                    loWriter.write("-----BEGIN CRL-----");
                    loWriter.write("\n");
                    loWriter.write(loEncoder.encode(loEncoded));
                    loWriter.write("\n");
                    loWriter.write("-----END CRL-----");
                    loWriter.write("\n");
                    // Flushing pushes the buffered characters into the file stream before the
                    // finally block closes that stream.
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
            // All three failure kinds are reported under the same message key, with the original
            // exception kept as the cause.
            throw (new CSFCRLException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
        catch (CRLException loException)
        {
            throw (new CSFCRLException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
        catch (IOException loException)
        {
            throw (new CSFCRLException(CSFUtil.formatMessage("ERR_PKI_UNABLE_TO_EXPORT_CERTIFICATE"), loException));
        }
    }


    /**
     * Configures the manager's LDAP connection from this realm's preferences: base DN, host and
     * port, tracing, SSL, connection pooling, and the query DN and password.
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


    // Lazily creates the global CRL helper, configured with the realm's LDAP settings.
    private CSFGlobalCRL getGlobalCRL() throws CSFRunTimeException
    {
        if (moGlobal != null)
            return (moGlobal);

        // Double-checked creation: the lock is the class object, so helper creation is serialized
        // across all instances, and the second check stops a thread that waited from building a
        // second helper.
        synchronized(CSFCRL.class)
        {
            if (moGlobal != null)
                return (moGlobal);

            try
            {
                CSFGlobalCRL loGlobal = new CSFGlobalCRL(getSecurityRealm());
                loGlobal.setLDAPConnection(setupLDAPConnection());
                loGlobal.setPreferences(getPKIManager().getPreferences());
                // Assigned only after the connection and preferences are set, so other threads
                // never see a half-configured helper through the volatile field.
                moGlobal = loGlobal;
                return (moGlobal);
            }
            catch (CSFGlobalException loException)
            {
                // Rethrown unchecked because callers such as getEngine and verify declare no
                // exception.
                throw (new CSFRunTimeException(loException.getMessage(), loException));
            }
        }
    }
}
