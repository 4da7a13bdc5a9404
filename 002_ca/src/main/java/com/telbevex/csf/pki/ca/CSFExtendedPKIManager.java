/*
 * Builds the CA-side PKI service objects for a security realm: the certificate generator,
 * certificate request, certificate publisher, certificate extensions, CRL generator and CRL
 * publisher. Each factory method asks CSFUtil.manufactureObject for an instance, passing the
 * implementation class named in the preferences, the CSF manager's properties and a default class
 * name in this package. Every method except getCertificateExtensions then links the new object
 * back to this manager through setPKIManager. A CSFException during creation is rethrown as a
 * CSFPKIManagerException carrying ERR_CANNOT_CREATE_OBJECT, with the original exception kept as
 * its cause.
 */
package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRLGenerator;
import com.telbevex.csf.common.CSFICRLPublisher;
import com.telbevex.csf.common.CSFICertificateExtensions;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.pki.CSFDefaultPKIManager;
import com.telbevex.csf.pki.CSFPKIManagerException;

public class CSFExtendedPKIManager extends CSFDefaultPKIManager {

    public CSFICertificateGenerator getCertificateGenerator(String fsSecurityRealm) throws CSFPKIManagerException {

        CSFICertificateGenerator loCertificateGenerator = null;

        try {

            // The String class array and the realm array describe a one-String constructor call,
            // so a configured replacement class needs a constructor that takes the realm as a
            // single String.
            loCertificateGenerator = (CSFICertificateGenerator)CSFUtil.manufactureObject(
                                        getPreferences().getCertificateGeneratorClassImpl(),
                                        null,
                                        getCSFManager().getProperties(),
                                        "com.telbevex.csf.pki.ca.CSFCertificateGenerator",
                                        "certificate generator",
                                        new Class[] { String.class },
                                        new Object[] { fsSecurityRealm });
        }
        catch (CSFException loException) {
            // The null check is skipped because this throw leaves the method before setPKIManager
            // could be reached with a null object.
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        // The link is set before the object is returned because the object's own init() may read
        // preferences through getPKIManager(). For example, CSFCertificateRequest.init() fetches
        // its signing algorithm and provider this way for its realm.
        loCertificateGenerator.setPKIManager(this);

        return loCertificateGenerator;
    }

    public CSFICertificateRequest getCertificateRequest(String fsSecurityRealm) throws CSFPKIManagerException  {

        CSFICertificateRequest loCertificateRequest = null;

        try {

            // The default CSFCertificateRequest has a constructor taking only the realm, which
            // matches the constructor signature and argument passed here.
            loCertificateRequest = (CSFICertificateRequest)CSFUtil.manufactureObject(
                                        getPreferences().getCertificateRequestClassImpl(),
                                        null,
                                        getCSFManager().getProperties(),
                                        "com.telbevex.csf.pki.ca.CSFCertificateRequest",
                                        "certificate request",
                                        new Class[] { String.class },
                                        new Object[] { fsSecurityRealm });
        }
        catch (CSFException loException) {
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        // CSFGenCertReq calls init() right after getting this object, so the manager must already
        // be attached. The init() call then reads the preferred signature algorithm and provider
        // for the realm through this manager.
        loCertificateRequest.setPKIManager(this);

        return loCertificateRequest;
    }

    public CSFICertificatePublisher getCertificatePublisher(String fsSecurityRealm) throws CSFPKIManagerException {

        CSFICertificatePublisher loCertificatePublisher = null;

        try {

            loCertificatePublisher = (CSFICertificatePublisher)CSFUtil.manufactureObject(
                                        getPreferences().getCertificatePublisherClassImpl(),
                                        null,
                                        getCSFManager().getProperties(),
                                        "com.telbevex.csf.pki.ca.CSFCertificatePublisher",
                                        "certificate publisher",
                                        new Class[] { String.class },
                                        new Object[] { fsSecurityRealm });
        }
        catch (CSFException loException) {
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        loCertificatePublisher.setPKIManager(this);

        return loCertificatePublisher;
    }

    public CSFICertificateExtensions getCertificateExtensions() throws CSFPKIManagerException {

        CSFICertificateExtensions loCertificateExtensions = null;

        try {

            // Both the constructor signature and the argument list are null, so no realm is passed
            // to the extensions object. This is the only factory here that takes no realm
            // parameter.
            loCertificateExtensions = (CSFICertificateExtensions)CSFUtil.manufactureObject(
                                        getPreferences().getCertificateExtensionsClassImpl(),
                                        null,
                                        getCSFManager().getProperties(),
                                        "com.telbevex.csf.pki.ca.CSFCertificateExtensions",
                                        "certificate extensions",
                                        null, null);
        }
        catch (CSFException loException) {
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        // Unlike the other factories, no setPKIManager call is made, so the caller gets the object
        // without any link to this manager.
        return loCertificateExtensions;
    }

    public CSFICRLGenerator getCRLGenerator(String fsSecurityRealm) throws CSFPKIManagerException {

        CSFICRLGenerator loCRLGenerator = null;

        try {

            // The CRL generator is built from the realm in the same way as the certificate
            // objects. CSFGenCRL fills it with entries through addCRLEntry and then signs it with
            // generateCRL.
            loCRLGenerator = (CSFICRLGenerator)CSFUtil.manufactureObject(
                                 getPreferences().getCRLGeneratorClassImpl(),
                                 null,
                                 getCSFManager().getProperties(),
                                 "com.telbevex.csf.pki.ca.CSFCRLGenerator",
                                 "CRL generator",
                                 new Class[] { String.class },
                                 new Object[] {fsSecurityRealm });
        }
        catch (CSFException loException) {
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        // The manager is attached here because CSFGenCRL calls init() on the generator immediately
        // after receiving it.
        loCRLGenerator.setPKIManager(this);

        return loCRLGenerator;
    }

    public CSFICRLPublisher getCRLPublisher(String fsSecurityRealm) throws CSFPKIManagerException {

        CSFICRLPublisher loCRLPublisher = null;

        try {

            // The publisher class comes from the CRL-publisher preference, with CSFCRLPublisher as
            // the default. CSFGenCRL hands the signed CRL to this object through publishCRL.
            loCRLPublisher = (CSFICRLPublisher)CSFUtil.manufactureObject(
                                getPreferences().getCRLPublisherClassImpl(),
                                null,
                                getCSFManager().getProperties(),
                                "com.telbevex.csf.pki.ca.CSFCRLPublisher",
                                "CRL publisher",
                                new Class[] { String.class },
                                new Object[] { fsSecurityRealm });
        }
        catch (CSFException loException) {
            throw new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        // The manager is attached before the publisher is returned, since CSFGenCRL calls init()
        // and then publishCRL on it.
        loCRLPublisher.setPKIManager(this);

        return loCRLPublisher;
    }
}
