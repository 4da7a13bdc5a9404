package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFUtil;

/**
 * CSFIdentityAsserter implementation that uses the CSFSAMLToken token.
 *
 */
public class CSFSAMLIdentityAsserter extends CSFTokenIdentityAsserter {
    
    /**
     * Creates a new CSFSAMLIdentityAsserter instance.
     * 
     * @param fsSecurityRealm The name of a security realm.
     */
    public CSFSAMLIdentityAsserter(String fsSecurityRealm) {
        
        super(fsSecurityRealm);
    }
    
    /** 
     * Asserts a user's identity using a SAML token.
     * 
     * @param fsTokenType The type of the token. Only "SAML_TOKEN" is
     * accepted.
     * @param foToken An object that can be cast into a token.
     * 
     * @return The asserted user ID.
     * 
     * @throws CSFIdentityAsserterException If the user could not be asserted.
     */
    public String assertUserID(String fsTokenType, Object foToken)
            throws CSFIdentityAsserterException {
        
        // Check that the token is a SAML token.
        if (!fsTokenType.equalsIgnoreCase("SAML_TOKEN")) {
            throw(new CSFIdentityAsserterException(CSFUtil.formatMessage(
                    "ERR_INVALID_TOKEN", fsTokenType)));            
        }
        
        // Use the token to assert the user.
        return(super.assertUserID(fsTokenType, foToken));
    }

}
