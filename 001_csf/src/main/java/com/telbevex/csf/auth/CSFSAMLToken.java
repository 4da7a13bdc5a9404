package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIRandomNumberGenerator;
import com.telbevex.csf.common.CSFISigningDevice;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFIXMLSignature;
import com.telbevex.csf.common.CSFRunTimeException;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A token that can be issued to a user after successful authentication: a
 * SAML 2.0 <code>Assertion</code> (issuer, subject, validity window,
 * authentication method, attributes, assertion ID) with an enveloped XML
 * signature made by the XML signature of the token's security realm with
 * the token's signing device.
 *
 */
public class CSFSAMLToken extends CSFAuthServices implements CSFIToken {

    /** The SAML 2.0 assertion name space */
    public static String SAML_TOKEN_NAMESPACE = "urn:oasis:names:tc:SAML:2.0:assertion";

    /** The authentication context class prefix */
    public static String SAML_TOKEN_AUTH_CLASS = "urn:oasis:names:tc:SAML:2.0:ac:classes:";

    /** The date format of the assertion's date attributes (UTC) */
    public static String SAML_TOKEN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** The number of random bytes of the Assertion ID */
    public static int SAML_TOKEN_ASSERTION_ID_SIZE = 20;

    private boolean mboolLocked = false;

    private String msIssuer = null;

    private String msExpiryPeriod = null;

    private String msExpiryPeriodTolerance = null;

    private String msAuthenticationMethod = null;

    private String msUsername = null;

    private HashMap moAttributes = new HashMap();

    private String msAssertionID = null;

    private CSFIToken moReferencedToken = null;

    private String msDomain = "com.telbevex.csf";

    // The signed assertion as exported or imported.
    private String msToken = null;

    private Document moAssertion = null;

    private CSFISigningDevice moSigningDevice = null;

    /**
     * Creates a new CSFSAMLToken instance.
     * 
     * @param fsSecurityRealm The name of a security realm.
     */
    public CSFSAMLToken(String fsSecurityRealm) {

        // Set the security realm name.
        setSecurityRealm(fsSecurityRealm);

        // Set the initial state.
        setState(1);
    }

    /**
     * Returns the assertion document of the token.
     * 
     * @return The assertion, or null if none exists yet.
     */
    public Object getEngine() {

        return (moAssertion);
    }

    /**
     * Initializes this token. If no signing device has been set, the
     * signing device of the token's security realm is used.
     * 
     * @throws CSFTokenException If the token could not be initialized.
     */
    public void init() throws CSFTokenException {

        try {
            if (moSigningDevice == null) {
                moSigningDevice = getAuthManager().getCSFManager().getSigningDevice(getSecurityRealm());
                moSigningDevice.init();
            }
        } catch (CSFException loException) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_CANNOT_INIT_TOKEN"), loException));
        }

        setState(2);
    }

    /**
     * Initializes this token with the signing device that signs and verifies it.
     * 
     * @param foSigningDevice An initialized signing device.
     * 
     * @throws CSFTokenException If the token could not be initialized.
     */
    public void init(CSFISigningDevice foSigningDevice) throws CSFTokenException {

        moSigningDevice = foSigningDevice;
        init();
    }

    /**
     * Returns whether the token has been signed or imported.
     * 
     * @return True if locked.
     */
    public boolean isLocked() {

        return (mboolLocked);
    }

    /**
     * Sets the issuer; by default the token issuer of the preferences.
     * 
     * @param fsIssuer The name of the token issuer.
     */
    public void setIssuer(String fsIssuer) {

        msIssuer = fsIssuer;
    }

    /**
     * Sets the domain of the token (the name qualifier of its subject).
     * 
     * @param fsDomain The name of the token domain.
     */
    public void setDomain(String fsDomain) {

        msDomain = fsDomain;
    }

    /**
     * Sets how long the token is valid; by default the token timeout of the
     * preferences.
     * 
     * @param fsExpiryPeriod The expiry period.
     */
    public void setExpiryPeriod(String fsExpiryPeriod) {

        msExpiryPeriod = fsExpiryPeriod;
    }

    /**
     * Sets the clock drift allowed around the validity window; by default
     * the token timeout tolerance of the preferences.
     * 
     * @param fsExpiryPeriodTolerance The tolerance.
     */
    public void setExpiryPeriodTolerance(String fsExpiryPeriodTolerance) {

        msExpiryPeriodTolerance = fsExpiryPeriodTolerance;
    }

    /**
     * Sets the user of the token.
     * 
     * @param fsUsername The user name.
     */
    public void setUsername(String fsUsername) {

        msUsername = fsUsername;
    }

    /**
     * Returns the user of the token.
     * 
     * @return The user name, or null if the token has none.
     */
    public String getUsername() {

        if (msUsername == null && moAssertion != null) {
            msUsername = getText("NameID");
        }

        return (msUsername);
    }

    /**
     * Sets the method used to authenticate the user: 1 SSO, 2 or 3
     * password, 4 X.509, anything else unspecified.
     * 
     * @param fiAuthenticationMethod The authentication method code.
     */
    public void setAuthenticationMethod(int fiAuthenticationMethod) {

        switch (fiAuthenticationMethod) {
        case 1:
            msAuthenticationMethod = SAML_TOKEN_AUTH_CLASS + "PreviousSession";
            break;

        case 2:
        case 3:
            msAuthenticationMethod = SAML_TOKEN_AUTH_CLASS + "Password";
            break;

        case 4:
            msAuthenticationMethod = SAML_TOKEN_AUTH_CLASS + "X509";
            break;

        default:
            msAuthenticationMethod = SAML_TOKEN_AUTH_CLASS + "unspecified";
            break;
        }
    }

    /**
     * Sets the attributes of the user (string keys and values).
     * 
     * @param foAttributes The attributes.
     */
    public void setAttributes(HashMap foAttributes) {

        moAttributes.putAll(foAttributes);
    }

    /**
     * Returns the attributes of the user.
     * 
     * @return The attributes.
     */
    public HashMap getAttributes() {

        if (moAttributes.size() == 0 && moAssertion != null) {
            readAttributes();
        }

        return (moAttributes);
    }

    /**
     * Sets the token this token refers to (its assertion ID is given as advice).
     * 
     * @param foReferencedToken The referenced token.
     */
    public void setReferencedToken(CSFIToken foReferencedToken) {

        moReferencedToken = foReferencedToken;
    }

    /**
     * Returns the assertion ID of the token.
     * 
     * @return The assertion ID, or null before the token is generated or imported.
     */
    public String getAssertionID() {

        if (msAssertionID == null && moAssertion != null) {
            msAssertionID = moAssertion.getDocumentElement().getAttribute("ID");
        }

        return (msAssertionID);
    }

    /**
     * Imports a token; the imported token is locked.
     * 
     * @param fsToken The exported token.
     * 
     * @throws CSFTokenException If the token is not an assertion.
     */
    public void importToken(String fsToken) throws CSFTokenException {

        assertState(2, "token");

        try {
            moAssertion = parse(fsToken);
        } catch (Exception loException) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_CANNOT_IMPORT_TOKEN"), loException));
        }

        if (!SAML_TOKEN_NAMESPACE.equals(moAssertion.getDocumentElement().getNamespaceURI())
            || !"Assertion".equals(moAssertion.getDocumentElement().getLocalName())) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_CANNOT_IMPORT_TOKEN")));
        }

        msToken = fsToken;
        mboolLocked = true;
    }

    /**
     * Exports the token: it is generated and signed first if need be.
     * 
     * @return The signed assertion as XML text.
     * 
     * @throws CSFTokenException If the token could not be exported.
     */
    public String exportToken() throws CSFTokenException {

        assertState(2, "token");

        // Discard the token and unlock it if it is not reusable.
        if (!getAuthManager().getPreferences().getTokenReuse(getSecurityRealm())) {
            moAssertion = null;
            mboolLocked = false;
        }

        if (moAssertion == null) {
            generate();
        }

        if (!mboolLocked) {
            sign();
        }

        return (msToken);
    }

    /**
     * Generates the assertion.
     * 
     * @throws CSFTokenException If the assertion cannot be generated.
     */
    public void generate() throws CSFTokenException {

        assertState(2, "token");

        checkTokenData();

        try {
            Date loNotBefore = new Date();
            Date loNotOnOrAfter = CSFUtil.addDuration(loNotBefore, msExpiryPeriod);
            SimpleDateFormat loDateFormatter = getDateFormatter();

            CSFIRandomNumberGenerator loPRNG = getAuthManager().getCSFManager().getRandomNumberGenerator();
            loPRNG.init();
            msAssertionID = "_" + HexFormat.of().formatHex(
                loPRNG.getRandomByteArray(SAML_TOKEN_ASSERTION_ID_SIZE));

            moAssertion = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element loRoot = addElement(moAssertion, "Assertion", null);
            loRoot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml", SAML_TOKEN_NAMESPACE);
            loRoot.setAttribute("ID", msAssertionID);
            loRoot.setAttribute("Version", "2.0");
            loRoot.setAttribute("IssueInstant", loDateFormatter.format(loNotBefore));

            addElement(loRoot, "Issuer", msIssuer);

            Element loSubject = addElement(loRoot, "Subject", null);
            addElement(loSubject, "NameID", msUsername).setAttribute("NameQualifier", msDomain);

            Element loConditions = addElement(loRoot, "Conditions", null);
            loConditions.setAttribute("NotBefore", loDateFormatter.format(loNotBefore));
            loConditions.setAttribute("NotOnOrAfter", loDateFormatter.format(loNotOnOrAfter));

            if (moReferencedToken != null) {
                addElement(addElement(loRoot, "Advice", null), "AssertionIDRef",
                    moReferencedToken.getAssertionID());
            }

            Element loAuthn = addElement(loRoot, "AuthnStatement", null);
            loAuthn.setAttribute("AuthnInstant", loDateFormatter.format(loNotBefore));
            addElement(addElement(loAuthn, "AuthnContext", null), "AuthnContextClassRef",
                msAuthenticationMethod);

            if (moAttributes.size() > 0) {
                Element loStatement = addElement(loRoot, "AttributeStatement", null);
                for (Iterator loIterator = moAttributes.keySet().iterator(); loIterator.hasNext();) {
                    String lsName = (String) loIterator.next();
                    Element loAttribute = addElement(loStatement, "Attribute", null);
                    loAttribute.setAttribute("Name", lsName);
                    addElement(loAttribute, "AttributeValue", (String) moAttributes.get(lsName));
                }
            }
        } catch (Exception loException) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_CANNOT_GENERATE_TOKEN"), loException));
        }
    }

    /**
     * Signs the generated assertion with the XML signature and locks the token.
     * 
     * @throws CSFTokenException If the assertion cannot be signed.
     */
    public void sign() throws CSFTokenException {

        assertState(2, "token");

        try {
            StringWriter loWriter = new StringWriter();
            Transformer loTransformer = TransformerFactory.newInstance().newTransformer();
            loTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            loTransformer.transform(new DOMSource(moAssertion), new StreamResult(loWriter));

            ByteArrayOutputStream loOutput = new ByteArrayOutputStream();
            getXMLSignature().sign(
                new ByteArrayInputStream(loWriter.toString().getBytes(StandardCharsets.UTF_8)), loOutput);

            msToken = loOutput.toString(StandardCharsets.UTF_8);
            moAssertion = parse(msToken);
            mboolLocked = true;
        } catch (Exception loException) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_CANNOT_SIGN_TOKEN"), loException));
        }
    }

    /**
     * Verifies the token: its required elements, its validity window
     * (widened by the tolerance) and its XML signature.
     * 
     * @param foErrors A list to which error messages are added.
     * 
     * @return True if the token is active and its signature is valid.
     */
    public boolean verify(List foErrors) {

        assertState(2, "token");

        Date loNotBefore;
        Date loNotOnOrAfter;

        try {
            msIssuer = getText("Issuer");
            msAuthenticationMethod = getText("AuthnContextClassRef");
            msUsername = getText("NameID");
            readAttributes();

            Element loConditions = (Element) moAssertion.getElementsByTagNameNS(
                SAML_TOKEN_NAMESPACE, "Conditions").item(0);
            if (msIssuer == null || msAuthenticationMethod == null || msUsername == null
                || loConditions == null) {
                foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_MISSING_REQ_ATTR"));
                return (false);
            }

            loNotBefore = getDateFormatter().parse(loConditions.getAttribute("NotBefore"));
            loNotOnOrAfter = getDateFormatter().parse(loConditions.getAttribute("NotOnOrAfter"));
        } catch (Exception loException) {
            throw (new CSFRunTimeException(CSFUtil.formatMessage("ERR_CANNOT_VERIFY_TOKEN"), loException));
        }

        try {
            Date loCurrentDate = new Date();

            if (msExpiryPeriodTolerance == null) {
                msExpiryPeriodTolerance = getAuthManager().getPreferences().getTokenTimeoutTolerance(
                    getSecurityRealm());
            }

            if (CSFUtil.addDuration(loCurrentDate, msExpiryPeriodTolerance).compareTo(loNotBefore) < 0) {
                foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_NOT_ACTIVE"));
                return (false);
            }

            if (CSFUtil.subtractDuration(loCurrentDate, msExpiryPeriodTolerance).compareTo(loNotOnOrAfter) >= 0) {
                foErrors.add(CSFUtil.formatMessage("ERR_TOKEN_EXPIRED"));
                return (false);
            }
        } catch (CSFGlobalException loException) {
            throw (new CSFRunTimeException(CSFUtil.formatMessage("ERR_CANNOT_VERIFY_TOKEN"), loException));
        }

        try {
            if (getXMLSignature().verify(
                    new ByteArrayInputStream(msToken.getBytes(StandardCharsets.UTF_8)))) {
                return (true);
            }
            foErrors.add(CSFUtil.formatMessage("ERR_CANNOT_VERIFY_TOKEN") + ": "
                + "Signature verification failed");
            return (false);
        } catch (CSFException loException) {
            foErrors.add(loException.getMessage());
            return (false);
        }
    }

    /**
     * Fills in the issuer and expiry period from the preferences and the
     * authentication method (unspecified) where they were not set.
     * 
     * @throws CSFTokenException If the preferences could not be read.
     */
    private void checkTokenData() throws CSFTokenException {

        try {
            if (msIssuer == null) {
                msIssuer = getAuthManager().getPreferences().getTokenIssuer(getSecurityRealm());
            }

            if (msExpiryPeriod == null) {
                msExpiryPeriod = getAuthManager().getPreferences().getTokenTimeout(getSecurityRealm());
            }

            if (msAuthenticationMethod == null) {
                setAuthenticationMethod(0);
            }
        } catch (CSFGlobalException loException) {
            throw (new CSFTokenException(CSFUtil.formatMessage("ERR_BAD_TOKEN_DATA"), loException));
        }
    }

    /**
     * Returns the XML signature of the token's realm, set up with the token's
     * signing device.
     */
    private CSFIXMLSignature getXMLSignature() throws CSFException {

        CSFIXMLSignature loXMLSignature = getAuthManager().getCSFManager().getXMLSignature(getSecurityRealm());
        loXMLSignature.init(null, null, moSigningDevice);
        return (loXMLSignature);
    }

    /**
     * Reads the attributes of the assertion's attribute statement.
     */
    private void readAttributes() {

        NodeList loAttributes = moAssertion.getElementsByTagNameNS(SAML_TOKEN_NAMESPACE, "Attribute");
        for (int liIndex = 0; liIndex < loAttributes.getLength(); liIndex++) {
            Element loAttribute = (Element) loAttributes.item(liIndex);
            moAttributes.put(loAttribute.getAttribute("Name"), loAttribute.getTextContent());
        }
    }

    /**
     * Returns the text of the first assertion element of that name, or null.
     */
    private String getText(String fsName) {

        NodeList loNodes = moAssertion.getElementsByTagNameNS(SAML_TOKEN_NAMESPACE, fsName);
        return (loNodes.getLength() == 0 ? null : loNodes.item(0).getTextContent());
    }

    /**
     * Adds an assertion element with an optional text to a node.
     */
    private Element addElement(org.w3c.dom.Node foParent, String fsName, String fsText) {

        Element loElement = moAssertion.createElementNS(SAML_TOKEN_NAMESPACE, "saml:" + fsName);
        if (fsText != null) {
            loElement.setTextContent(fsText);
        }
        foParent.appendChild(loElement);
        return (loElement);
    }

    /**
     * Returns a formatter of the assertion's UTC dates.
     */
    private SimpleDateFormat getDateFormatter() {

        SimpleDateFormat loDateFormatter = new SimpleDateFormat(SAML_TOKEN_DATE_FORMAT);
        loDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (loDateFormatter);
    }

    /**
     * Parses an assertion (name space aware, no document type declarations).
     */
    private Document parse(String fsToken) throws Exception {

        DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
        loFactory.setNamespaceAware(true);
        loFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder loBuilder = loFactory.newDocumentBuilder();
        loBuilder.setErrorHandler(new DefaultHandler());
        return (loBuilder.parse(new ByteArrayInputStream(fsToken.getBytes(StandardCharsets.UTF_8))));
    }

}
