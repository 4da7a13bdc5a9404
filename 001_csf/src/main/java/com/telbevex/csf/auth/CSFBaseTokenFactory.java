package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFITokenFactory;
import com.telbevex.csf.common.CSFUtil;

import java.util.HashMap;

import org.apache.log4j.NDC;

/**
 * Default token factory class. This class is responsible for the creation
 * and import of tokens, their temporary registration in the server side
 * token cache, and the retrieval of tokens from the cache.
 * <p>
 * Tokens are registered in the cache with a key equal to
 * <code>USERNAME + ASSERTIONID</code>. Caching only takes place for the
 * <code>USE_ORIGINAL</code> and <code>CREATE_ENVELOPED</code> token
 * generation schemes; the <code>CREATE_NEW</code> scheme uses no cache.
 * Unknown or missing schemes default to <code>USE_ORIGINAL</code>.
 * 
 */
public class CSFBaseTokenFactory extends CSFAuthServices implements CSFITokenFactory {

    //
    // Variable attributes
    //
    private HashMap  moTokenCache = null;

    // The configured token generation scheme.
    private String   msTokenGenerationScheme = null;

    // This boolean attribute is set to true if a new enveloping token is to be
    // created to serve as a reference to the original Token.
    private boolean  mboolEnveloped = false;

    // This boolean attribute is set to true if the original Token referenced
    // by the request is to be reused.
    private boolean  mboolUseOriginal = false;

    private CSFISigningDevice moSigningDevice = null;

    public CSFBaseTokenFactory(String fsSecurityRealm) {
        setSecurityRealm(fsSecurityRealm);
        setState(1);
    }

    public void init() throws CSFTokenFactoryException {

        // acquire reference to the signing device
        try {
            if (moSigningDevice == null) {
                moSigningDevice = getAuthManager().getCSFManager().getSigningDevice(getSecurityRealm());
                moSigningDevice.init();
            }

        } catch (CSFException loException) {
            throw new CSFTokenFactoryException( CSFUtil.formatMessage(
                "ERR_CANNOT_INIT_TOKEN_FACTORY"), loException);
        }

        msTokenGenerationScheme =
            getAuthManager().getPreferences().getTokenGenerationScheme(getSecurityRealm());
        NDC.push("TokenGenerationScheme : " + msTokenGenerationScheme);

        //
        // The specified TokenGeneration Scheme should be enforced. If none was
        // specified then default to "USE_ORIGINAL" scheme.
        //
        if (msTokenGenerationScheme == null
            || (!msTokenGenerationScheme.equalsIgnoreCase("USE_ORIGINAL")
                && !msTokenGenerationScheme.equalsIgnoreCase("CREATE_NEW")
                && !msTokenGenerationScheme.equalsIgnoreCase("CREATE_ENVELOPED"))) {
            msTokenGenerationScheme = "USE_ORIGINAL";
        }

        mboolEnveloped = msTokenGenerationScheme.equalsIgnoreCase("CREATE_ENVELOPED");

        mboolUseOriginal = msTokenGenerationScheme.equalsIgnoreCase("USE_ORIGINAL");

        if (mboolEnveloped || mboolUseOriginal) {
            // Initialize the Token Cache.
            moTokenCache = new HashMap();
        }

        setState(2);

        NDC.pop();

    } // init()

    public void init( CSFISigningDevice foSigningDevice) throws CSFTokenFactoryException {
        moSigningDevice = foSigningDevice;
        init();
    }

    public Object getEngine() {
        return this;
    }

    public CSFIToken importToken(String fsToken) throws CSFTokenFactoryException {

        assertState(2, "token factory");

        try {
            CSFIToken loToken = createEmptyToken();
            loToken.init(moSigningDevice);
            loToken.importToken(fsToken);
            return loToken;

        } catch (CSFException loException) {
            throw new CSFTokenFactoryException(
                CSFUtil.formatMessage( "ERR_CANNOT_IMPORT_TOKEN"));
        }

    } // importToken( String)

    public void registerToken(String fsUsername, CSFIToken foToken) {

        assertState(2, "token factory");

        //
        // Tokens are only cached for the enveloped and use-original schemes.
        //
        if (mboolEnveloped || mboolUseOriginal) {
            addTokenToCache(fsUsername + foToken.getAssertionID(), foToken);
        }

    } // registerToken( String, CSFIToken)

    public CSFIToken getToken(String fsUsername, String fsAssertionId) {

        assertState(2, "token factory");

        // There would be no Tokens in the Cache if neither the Enveloped
        // nor the Reuse Original flag is set.
        if (!mboolEnveloped && !mboolUseOriginal) {
            return null;
        }

        return getTokenFromCache(fsUsername + fsAssertionId);

    } // getToken( String, String)

    public void deregisterToken(String fsUsername, CSFIToken foToken) {

        assertState(2, "token factory");

        //
        // Remove the Token entry from the Cache.
        //
        if (mboolEnveloped || mboolUseOriginal) {
            removeTokenFromCache(fsUsername + foToken.getAssertionID());
        }

    } // deregisterToken( String, CSFIToken)

    public CSFIToken createToken(
        String fsUsername,
        int fiAuthenticationMethod,
        HashMap foAttributes) throws CSFTokenFactoryException {

        assertState(2, "token factory");

        if (fsUsername == null) {
            throw new CSFTokenFactoryException(
                CSFUtil.formatMessage(
                    "ERR_USERNAME_REQUIRED_FOR_TOKEN"));
        }

        //
        // A reference to the token object for which the enveloped token is
        // being created.
        //
        CSFIToken loReferencedToken = null;

        if ((mboolEnveloped || mboolUseOriginal)
            && foAttributes != null
            && foAttributes.containsKey("referencedtokenid")) {

            String lsAssertionID = (String) foAttributes.get("referencedtokenid");

            loReferencedToken =
                removeTokenFromCache(
                    fsUsername + (String) foAttributes.get("referencedtokenid"));

            if (loReferencedToken == null) {
                throw new CSFTokenFactoryException(
                    CSFUtil.formatMessage(
                        "ERR_CANNOT_FIND_REF_TOKEN", 
                        lsAssertionID));
            }

            deregisterToken(fsUsername, loReferencedToken);
        }

        // If the use original flag is set and a reference to the original
        // token does exist, return the original token.
        if (mboolUseOriginal && loReferencedToken != null) {
            return loReferencedToken;
        }

        CSFIToken loToken = createEmptyToken();

        try {
            loToken.init(moSigningDevice);

        } catch (CSFException loException) {
            throw new CSFTokenFactoryException( 
                CSFUtil.formatMessage( "ERR_CANNOT_INIT_TOKEN"), loException);
        }

        loToken.setUsername(fsUsername);
        loToken.setAuthenticationMethod(fiAuthenticationMethod);

        if (foAttributes != null) {
            loToken.setAttributes(foAttributes);
        }

        if (loReferencedToken != null) {
            loToken.setReferencedToken(loReferencedToken);
        }

        return loToken;

    } // createToken( String, int, HashMap)

    private synchronized void addTokenToCache(String fsKey, CSFIToken foToken) {
        moTokenCache.put(fsKey, foToken);
    }

    private synchronized CSFIToken removeTokenFromCache(String fsKey) {
        return (CSFIToken) moTokenCache.remove(fsKey);
    }

    private synchronized CSFIToken getTokenFromCache(String fsKey) {
        return (CSFIToken) moTokenCache.get(fsKey);
    }

    private CSFIToken createEmptyToken() throws CSFTokenFactoryException {

        CSFIToken loSecurityToken = null;

        try {
            loSecurityToken = (CSFIToken) CSFUtil.manufactureObject(
                getAuthManager().getPreferences().getTokenClassImpl(),
                null,
                getAuthManager().getCSFManager().getProperties(),
                "com.telbevex.csf.auth.CSFSAMLToken",
                "token",
                new Class[] { String.class},
                new Object[] { getSecurityRealm()});

            loSecurityToken.setAuthManager(getAuthManager());

        } catch (CSFException loException) {
            throw new CSFTokenFactoryException(
                CSFUtil.formatMessage( "ERR_CANNOT_CREATE_OBJECT"), loException);
        }

        return loSecurityToken;

    } // createEmptyToken()

} // CSFBaseTokenFactory
