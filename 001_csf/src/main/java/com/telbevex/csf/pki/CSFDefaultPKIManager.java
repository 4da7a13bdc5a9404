/*
 * Holds the CSF manager and preferences that certificate and CRL objects read back through
 * getPKIManager, and creates those objects per security realm. getCertificate and getCRL each pass
 * manufactureObject the implementation class named in preferences, a default class name, a label,
 * and a single String constructor argument holding the realm; the result is then attached to this
 * manager. Both setters must have run first, since these factory methods dereference the stored
 * preferences and manager. Every other factory method throws CSFPKIManagerException with an
 * unsupported-operation message naming the requested kind.
 */
package com.telbevex.csf.pki;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICRL;
import com.telbevex.csf.common.CSFICRLGenerator;
import com.telbevex.csf.common.CSFICRLPublisher;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFICertificateExtensions;
import com.telbevex.csf.common.CSFICertificateGenerator;
import com.telbevex.csf.common.CSFICertificatePublisher;
import com.telbevex.csf.common.CSFICertificateRequest;
import com.telbevex.csf.common.CSFIPKIManager;
import com.telbevex.csf.common.CSFIPreferences;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFConstants;

/**
 * The default implementation of the PKI manager. It creates certificate and CRL objects
 * through the configured implementation classes; all other PKI operations are unsupported.
 * <p>
 */


public class CSFDefaultPKIManager implements CSFIPKIManager, CSFConstants
{
    /**
     * Null until setCSFManager runs; it supplies the properties for object creation, and through
     * getCSFManager it gives created objects their encoder and LDAP connection.
     */
    private CSFManager moCSFManager = null;
    /**
     * Null until setPreferences runs; it supplies the implementation class names and every
     * per-realm LDAP setting the created objects read.
     */
    private CSFIPreferences moPreferences = null;

    @Override
    public CSFManager getCSFManager()
    {
        return (moCSFManager);
    }


    @Override
    public void setCSFManager(CSFManager foCSFManager) throws CSFException
    {
        // Stored as given, with no checks and no copy.
        moCSFManager = foCSFManager;
    }


    @Override
    public CSFIPreferences getPreferences()
    {
        return (moPreferences);
    }


    @Override
    public void setPreferences(CSFIPreferences foCSFPreferences)
    {
        moPreferences = foCSFPreferences;
    }


    @Override
    public CSFICertificate getCertificate(String fsSecurityRealm) throws CSFPKIManagerException 
    {
       CSFICertificate    loCertificate = null;
       
       try {
           // The realm is the only constructor argument, so a configured implementation class
           // needs a constructor taking one String.
           loCertificate =  (CSFICertificate)CSFUtil.manufactureObject(moPreferences.getCertificateClassImpl(), null,
                                   moCSFManager.getProperties(), "com.telbevex.csf.pki.CSFCertificate", "certificate",
                                   new Class[] { String.class }, new Object[] { fsSecurityRealm });
       } catch (CSFException loException) {
           // Any creation failure is reported with the same message key, keeping the cause.
           throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException));
       }        
       
       // The manager is attached only after creation succeeds. The new object needs it before
       // helper creation or export, both of which call getPKIManager.
       loCertificate.setPKIManager(this);
       
       return (loCertificate);	    
    }


    @Override
    public CSFICertificateGenerator getCertificateGenerator(String fsSecurityRealm) throws CSFPKIManagerException
    {
        // This fails on every call; the second format argument fills the operation name into the
        // message, and the other unsupported methods differ only in that name.
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "certificate generator")));
	}


    @Override
    public CSFICertificateRequest getCertificateRequest(String fsSecurityRealm) throws CSFPKIManagerException
    {
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "certificate request")));
	}


    @Override
    public CSFICertificatePublisher getCertificatePublisher(String fsSecurityRealm) throws CSFPKIManagerException
    {
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "certificate publisher")));
	}


    @Override
    public CSFICertificateExtensions getCertificateExtensions() throws CSFPKIManagerException
    {
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "certificate extensions")));
	}


    @Override
    public CSFICRL getCRL(String fsSecurityRealm) throws CSFPKIManagerException 
    {
        CSFICRL    loCRL = null;

        try {
            // Same steps as getCertificate, but it reads the CRL class from preferences and
            // reaches the manager and preferences through their getters.
            loCRL =  (CSFICRL)CSFUtil.manufactureObject(getPreferences().getCRLClassImpl(), null,
                    getCSFManager().getProperties(), "com.telbevex.csf.pki.CSFCRL", "CRL",
                    new Class[] { String.class }, new Object[] { fsSecurityRealm });
        } catch (CSFException loException) {
            throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_CANNOT_CREATE_OBJECT"), loException));
        }

        // As with certificates, a CRL object must be linked here before it can build its helper.
        loCRL.setPKIManager(this);

        return (loCRL);          
    }


    @Override
    public CSFICRLGenerator getCRLGenerator(String fsSecurityRealm) throws CSFPKIManagerException
    {
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "CRL generator")));
	}


    @Override
    public CSFICRLPublisher getCRLPublisher(String fsSecurityRealm) throws CSFPKIManagerException
    {
        throw (new CSFPKIManagerException(CSFUtil.formatMessage("ERR_PKI_UNSUPPORTED_OPERATION", "CRL publisher")));
	}
}
