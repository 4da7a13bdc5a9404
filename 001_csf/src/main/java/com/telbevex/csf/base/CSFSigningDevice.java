package com.telbevex.csf.base;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIKeyStore;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.log4j.NDC;

/** This class represents the Cryptographic Signing Device
* for the CSF. It is basically a wrapper for all security
* signing and verification keys that is bound to the
* running App.
*/
public class CSFSigningDevice extends CSFBaseServices implements CSFISigningDevice
{
    // ________________________________ instance globals ___________________________________
    private CSFIKeyStore        moKeyStore = null;
    private String              msAlias = null;
    private String              msPassword = null;

    // ________________________________ Constructor(s) _____________________________________
    /** Standard constructor.
    */
    public CSFSigningDevice(String   fsSecurityRealm)
    {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }


    // __________________________________ Methods __________________________________________
    /** Initializes the signing device object. */
    public void init()
    throws CSFSigningDeviceException
    {
        try {

            if (msAlias == null)
                msAlias = getBaseManager().getPreferences().getSigningDeviceKeyStoreAlias(getSecurityRealm());

            if (msPassword == null)
                msPassword = getBaseManager().getPreferences().getSigningDeviceKeyStoreAliasPassword(getSecurityRealm());

            if (moKeyStore == null) {
                moKeyStore = getBaseManager().getCSFManager().getKeyStore(
                    getBaseManager().getPreferences().getSigningDeviceKeyStoreRealm(getSecurityRealm()));

                moKeyStore.init();
                moKeyStore.load(getBaseManager().getPreferences().getSigningDeviceKeyStorePassword(getSecurityRealm()));
            }

            NDC.push("Alias : "+msAlias+" Password : ??? ");

        }
        catch (CSFGlobalException loException) {
            throw new CSFSigningDeviceException(
                CSFUtil.formatMessage(
                    "ERR_SIGNING_DEVICE_CANNOT_LOAD_KEYSTORE"
            ),loException);
        }

        setState(2);
        NDC.pop();
    }

    /** Initializes the signing device with a given key store.
    * @param foKeyStore - the CSFIKeyStore to use
    * @param fsAlias - the key alias ID to get the keys and certificate from
    * @param fsPassword - the key alias ID's password
    */
    public void init(CSFIKeyStore   foKeyStore,
                     String         fsAlias,
                     String         fsPassword)
    throws CSFSigningDeviceException
    {
        moKeyStore = foKeyStore;
        if (moKeyStore == null)
            throw new CSFSigningDeviceException(
                CSFUtil.formatMessage(
                    "ERR_SIGNING_DEVICE_CANNOT_LOAD_KEYSTORE"
            ));

        msAlias = fsAlias;
        msPassword = fsPassword;

        init();
    }

    /** Provides access to the underlying engine. */
    public Object getEngine()
    {
        return moKeyStore;
    }

    /** Retrieve the security signing key (private).
    * @param fsAlias - the key ID
    * @param fsPassword - the key pasword
    * @exception CSFException
    */
    public Key getSigningKey(String fsAlias,String fsPassword)
    throws CSFException
    {
        assertState(2,"signing device");

        // Use default alias/password?
        if (fsAlias == null && msAlias != null)
            return getSigningKey();

        return (PrivateKey)moKeyStore.getKey(fsAlias,fsPassword);
    }

    /** Retrieves the default signing key (private). */
    public Key getSigningKey()
    throws CSFException
    {
        assertState(2,"signing device");
        return getSigningKey(msAlias,msPassword);
    }

    /** Retrieves the verification key (public) for the given key alias ID.
    * @param fsAlias - the key alias ID
    * @exception CSFException
    */
    public Key getVerificationKey(String fsAlias)
    throws CSFException
    {
        assertState(2,"signing device");

        // Use default alias?
        if (fsAlias == null && msAlias != null)
            return getVerificationKey();

        return moKeyStore.getPublicKey(fsAlias);
    }

    /** Retrieves the default verification key. */
    public Key getVerificationKey()
    throws CSFException
    {
        assertState(2,"signing device");
        return getVerificationKey(msAlias);
    }

    /** Retrieves the DN for the given key alias ID.
    * @param fsAlias - the key alias ID
    * @exception CSFException
    */
    public String getVerificationDN(String fsAlias)
    throws CSFException
    {
        assertState(2,"signing device");

        // Use default alias?
        if (fsAlias == null && msAlias != null)
            return getVerificationDN();

        return ((X509Certificate)moKeyStore.getCertificate(fsAlias)).getSubjectDN().toString();
    }

    /** Retrieves the default verification DN. */
    public String getVerificationDN()
    throws CSFException
    {
        assertState(2,"signing device");
        return getVerificationDN(msAlias);
    }

    /** Retrieves the X509 Certificate for the given key.
    * @param fsAlias - the key ID to use
    * @exception CSFException
    */
    public Certificate getVerificationCertificate(String fsAlias)
    throws CSFException
    {
        assertState(2,"signing device");

        // Use default alias?
        if (fsAlias == null && msAlias != null)
            return getVerificationCertificate();

        return moKeyStore.getCertificate(fsAlias);
    }

    /** Retrieves the default X509 Certificate. */
    public Certificate getVerificationCertificate()
    throws CSFException
    {
        assertState(2,"signing device");
        return getVerificationCertificate(msAlias);
    }

}
