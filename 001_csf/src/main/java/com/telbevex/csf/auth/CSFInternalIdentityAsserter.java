package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFUtil;

/**
 * CSFIdentityAsserter implementation that uses the CSFInternalToken token.
 *
 */
public class CSFInternalIdentityAsserter extends CSFTokenIdentityAsserter {
    
    /**
     * Creates a new CSFInternalIdentityAsserter instance.
     * 
     * @param fsSecurityRealm The name of a security realm.
     */
    public CSFInternalIdentityAsserter(String fsSecurityRealm) {
        
        super(fsSecurityRealm);
    }
    
    /** 
     * Asserts a user's identity using an internal token.
     * 
     * @param fsTokenType The type of the token. Only "INTERNAL_TOKEN" is
     * accepted.
     * @param foToken An object that can be cast into a token.
     * 
     * @return The asserted user ID.
     * 
     * @throws CSFIdentityAsserterException If the user could not be asserted.
     */
    public String assertUserID(String fsTokenType, Object foToken)
            throws CSFIdentityAsserterException {
        
        // Check that the token is an internal token.
        if (!fsTokenType.equalsIgnoreCase("INTERNAL_TOKEN")) {
            throw(new CSFIdentityAsserterException(CSFUtil.formatMessage(
                    "ERR_INVALID_TOKEN", fsTokenType)));            
        }
        
        // Use the token to assert the user.
        return(super.assertUserID(fsTokenType, foToken));
    }

}
