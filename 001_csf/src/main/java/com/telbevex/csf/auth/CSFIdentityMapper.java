package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFIIdentityMapper;
import com.telbevex.csf.common.CSFManager;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

/**
* Abstract CSFIdentityMapper implementation.
*
*/
public abstract class CSFIdentityMapper extends CSFAuthServices implements CSFIIdentityMapper {

    private CSFManager moCSFManager = null;

    /**
     * Creates a new CSFIdentityMapper instance.
     * 
     * @param fsSecurityRealm The name of a security realm.
     */
    public CSFIdentityMapper(String fsSecurityRealm) {
        
        // Set the security realm name.
        setSecurityRealm(fsSecurityRealm);
        
        // Set the initial state.
        setState(1);
    }

    /**
     * Returns the implementation of the object.
     *
     * @return The implementation of the object.
     */
    public Object getEngine() {
        return(this);
    }

    /**
     * Initializes this CSFIdentityMapper instance.
     */
    public void init() {
        
        try {
            moCSFManager = CSFManager.getInstance(getCSFManagerImplClass());
        }
        catch (CSFException loException) {
            throw(new CSFRunTimeException(CSFUtil.formatMessage(
                    "ERR_CANNOT_REF_CSF_MANAGER", loException)));
        }
        
        // Set the new state.
        setState(2);
    }

    /**
     * Maps an external identity to their internal identity.
     * <br><br><i><b>Note:</b>This implementation uses the user attributes to
     * pass information to the internal match method.</i>
     *
     * @param fsUsername The user identifier.
     * @param foAttributes The attributes of the user contained in the external
     * identity.
     *
     * @return The internal identity.
     *
     * @throws CSFIdentityMapperException If the user's external identity could 
     * not be mapped to their internal identity.
     */
    public String map(String fsUsername, HashMap foAttributes) 
            throws CSFIdentityMapperException {
    	
    	String lsAttribute;
        Object loAttrValue;
        LinkedHashMap loAttributes = new LinkedHashMap();

        assertState(2, "identity mapper");

        // Add the user's attribute values to a separate hash map.
        try {
            String identMapperAttr = 
                moCSFManager.getPreferences().getIdentityMapperAttributes(getSecurityRealm());
            if (identMapperAttr != null) {
                StringTokenizer loStringTokenizer = new StringTokenizer(identMapperAttr, ",");
                while (loStringTokenizer.hasMoreTokens()) {
                    lsAttribute = loStringTokenizer.nextToken();
                    loAttrValue = foAttributes.get(lsAttribute);
                    loAttributes.put(lsAttribute, loAttrValue);
                }
            }
            
            // Add the internal subject to the user's attributes.
            loAttributes.put("CSF_INTERNAL_SUBJECT", fsUsername);
        }
        catch (CSFException loException) {
            throw(new CSFIdentityMapperException(CSFUtil.formatMessage(
                    "ERR_ID_MAPPING_FAILED"), loException));
        }

        return(match(loAttributes));
    }

    /**
     * Maps an external identity to their internal identity.
     * <br><br><i><b>Note:</b>This implementation passes the certificate to
     * the internal match method.</i>
     *
     * @param foCertificate The certificate containing the user's
     * external identity.
     *
     * @return The matching internal identity.
     *
     * @throws CSFIdentityMapperException If the user's external identity could
     * not be mapped to their internal identity.
     */
    public String map(CSFICertificate foCertificate) 
            throws CSFIdentityMapperException {
        
        assertState(2, "identity mapper");

        return(match(foCertificate));
    }

    /**
     * Returns the name of the class that implements the CSFIManager
     * interface.
     *
     * @return The name of the class that implements the CSFIManager interface.
     */
    protected String getCSFManagerImplClass() {
        
        return("com.telbevex.csf.common.CSFDefaultManager");
    }

    /**
     * Maps an external identity to an internal identity.
     *
     * @param foAttributes A LinkedHashMap object containing the following key value
     * pairs: 
     * <p>
     * <table>
     *    <tr>
     *       <td>CSF_INTERNAL_SUBJECT : "Subject ID"</td>
     *    </tr>
     *
     *    <tr>
     *       <td>attribute name : attribute value</td>
     *    </tr>
     *
     * </table>
     * </p>
     * <p><i><b>Note:</b>Only the attributes listed in the identity mapper
     * attributes preference of the security realm are included.</i></p>
     *
     * @return The internal identity.
     *
     * @throws CSFIdentityMapperException If the user's external identity could
     * not be mapped to their internal identity.
     */
    protected abstract String match(LinkedHashMap foAttributes) 
            throws CSFIdentityMapperException;

    /**
     * Maps an external identity to an internal identity.
     *
     * @param foCertificate The certificate containing the user's external 
     * identity.
     *
     * @return The internal identity.
     *
     * @throws CSFIdentityMapperException When the external identity could
     * not be mapped.
     */
    protected abstract String match(CSFICertificate foCertificate) 
            throws CSFIdentityMapperException;

}
