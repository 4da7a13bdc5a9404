package com.telbevex.csf.auth;

/**
 * The default token factory. It creates, imports and caches tokens exactly
 * like <code>CSFBaseTokenFactory</code>; the token class it makes is the
 * token class of the preferences, by default <code>CSFSAMLToken</code>.
 *
 */
public class CSFSAMLTokenFactory extends CSFBaseTokenFactory {

    /**
     * Creates a new CSFSAMLTokenFactory instance.
     *
     * @param fsSecurityRealm The name of a security realm.
     */
    public CSFSAMLTokenFactory(String fsSecurityRealm) {

        super(fsSecurityRealm);
    }

} // CSFSAMLTokenFactory
