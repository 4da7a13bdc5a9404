package com.telbevex.csf.pki.ca;

import com.telbevex.csf.common.CSFICertificateExtensions;

import java.util.HashMap;

/**
 * Certificate extensions
 */

public class CSFCertificateExtensions implements CSFICertificateExtensions {

    //a hashmap to hold the extensions
    private HashMap moExtensions = new HashMap();

    /**
     * Creates a new instance of CertificateExtensions
     */
    public CSFCertificateExtensions() {
    }
    
    /**
     * Is an extension set.
     * @param fsType The type of extension 
     */
    public boolean isExtnSet(String fsType) {
        return moExtensions.containsKey(fsType);
    }

    /**
     * Set an extension.
     * @param fsType The type of extension 
     * @param fiValue The extension value 
     * @param fboolCriticality The criticality 
     */
    public void setExtn(String fsType, int fiValue, boolean fboolCriticality) {
        Extension loExtension = new Extension();
        loExtension.setValue(fiValue);
        loExtension.setCriticality(fboolCriticality);
        moExtensions.put(fsType,loExtension);
    }

    /**
     * Get an extension value.
     * @param fsType The type of extension 
     * @return Its value
     */
    public int getExtnValue(String fsType) {
        return ((Extension)moExtensions.get(fsType)).getValue();
    }

    /**
     * Get an extension criticality.
     * @param fsType The type of extension 
     * @return Its criticality
     */
    public boolean getExtnCriticality(String fsType) {
        return ((Extension)moExtensions.get(fsType)).getCriticality();
    }

    /**
     * Get an extension OID.
     * @param fsType The type of extension 
     * @return Its OID
     */
    public String getExtnOID(String fsType) {
        return fsType;
    }

    /**
     * Extension class, represents an single certificate extension
     */
    private class Extension {
        //The value of the extension
        private int miValue;
        // Criticality flag
        private boolean mboolCriticality;

        public Extension() {
        }

        public void setValue(int fiValue) {
            miValue = fiValue;
        }

        public int getValue() {
            return miValue;
        }

        public void setCriticality(boolean fboolCriticality) {
            mboolCriticality = fboolCriticality;
        }

        public boolean getCriticality() {
            return mboolCriticality;
        }
        
    }
}
