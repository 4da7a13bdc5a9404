package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFIIdentityAsserter;
import com.telbevex.csf.common.CSFIIdentityMapper;
import com.telbevex.csf.common.CSFIToken;
import com.telbevex.csf.common.CSFITokenFactory;
import com.telbevex.csf.common.CSFUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.security.auth.callback.CallbackHandler;

import org.apache.log4j.NDC;

/**
* Provides the capabilities to assert an identity using tokens. Among the
* functions provided are encrypting the asserted identity and call to the 
* verify() method of CSFIToken to ensure a valid token identity was presented.
* <p>
*
*
*/

public abstract class CSFTokenIdentityAsserter extends CSFAuthServices implements CSFIIdentityAsserter {

/**
* Constructor for CSFTokenIdentityAsserter with the security realm.
* 
* 
* 
* @param fsSecurityRealm
*/
public CSFTokenIdentityAsserter (String fsSecurityRealm) {
	setSecurityRealm (fsSecurityRealm);
	setState(1);
}

/**
* Gets the engine currently being used.
* 
* @return an object which is the engine currently used.
*/
public Object getEngine() {
	return this;
}

/**
* Inits the identity asserter for the current security realm.<p>
*
*/
public void init() {
	setState (2);
}

/**
* Asserts an identity based on the token presented. The
* token needs to be verified first before the assertion. An error will be thrown
* if the token wasn't properly verified(or found invalid). The assertion process includes
* getting a username and assertionID from the token.<p>
* 
* The username and assertionID (reference token ID) are encrypted using
* the session key before they are wrapped inside a callback handler. The method
* stores the username and encrypted data before placing them inside the
* callback handler(username and token attributes).
*
* @param fsTokenType the type of token
* @param foToken the token to be asserted
* @return a callback handler
* @throws CSFIdentityAsserterException on error.
*/
public CallbackHandler assertIdentity(String fsTokenType, Object foToken) throws CSFIdentityAsserterException {
	
	CSFCallbackHandler			loCallbackHandler;
	Object[]			results;

	loCallbackHandler = new CSFCallbackHandler();
	results = assertUserIDInternal(fsTokenType, foToken);
	
	loCallbackHandler.setUsername((String) results[0]);
	loCallbackHandler.setToken((CSFIToken) results[1]);
	
	return loCallbackHandler;
}

/**
* Asserts an identity based on the token presented and simply returns the username 
* (userID). The identity can be asserted using CSFTokenCallbackHandler or like in this case,
* with the assertUserID() method. No token object is returned in this instance, only
* it's username recovered by the security realm's identity mapper.
*
* @param fsTokenType the type of token
* @param foToken the token to be asserted
* @return a string containing the username
* @throws CSFIdentityAsserterException on error.
*/
public String assertUserID(String fsTokenType, Object foToken) throws CSFIdentityAsserterException {
	return (String)(assertUserIDInternal(fsTokenType, foToken)[0]);
}

/**
* Asserts an identity based on the token presented.<p>
* @param fsTokenType the type of token
* @param foToken the token to be asserted
* @return the username (at offset 0) and token (at offset 1) if successful 
* @throws CSFIdentityAsserterException on error.
*/
protected Object[] assertUserIDInternal(String fsTokenType, Object foToken) throws CSFIdentityAsserterException {
	
	CSFITokenFactory	loTokenFactory;
	CSFIToken			loToken;
	ArrayList			loErrors;
	CSFIIdentityMapper	loIdentityMapper;
	String				lsMappedUsername, lsEncryptedUsername;
	Object[]			results;
	StringBuffer		loBuffer;
	Iterator			loIterator;
	
	results = new Object[2];
	
	assertState (2, "identity asserter");
		
	if (!(foToken instanceof String)) {
		throw new CSFIdentityAsserterException (CSFUtil.formatMessage("ERR_INVALID_TOKEN_CLASS", foToken.getClass().getName(), String.class.getName()));
	}
	
	NDC.push ("Token : " + fsTokenType);
	try {
		loTokenFactory = getAuthManager().getCSFManager().getTokenFactory(getSecurityRealm());
				
		loToken = loTokenFactory.importToken((String)foToken);
	} catch (CSFException loException) {
		throw new CSFIdentityAsserterException(CSFUtil.formatMessage("ERR_CANNOT_IMPORT_TOKEN"), loException);
	} finally {
		NDC.pop();
	}
	
	loErrors = new ArrayList();
	if (loToken.verify(loErrors)) {
		try {
			loIdentityMapper = getAuthManager().getCSFManager().getIdentityMapper(
										getSecurityRealm());
			loIdentityMapper.init();
			lsMappedUsername = loIdentityMapper.map(loToken.getUsername(), loToken.getAttributes());
			
			lsEncryptedUsername = "@@$!ENC!$@@" + getAuthManager().getCSFManager().encryptSessionData(
								fsTokenType.toUpperCase(Locale.ROOT) + lsMappedUsername + "|" + loToken.getAssertionID());
			
			loTokenFactory.registerToken(lsMappedUsername, loToken);
			
			results[0] = lsEncryptedUsername;
			results[1] = loToken;
			
			return results;
		} catch (CSFException loException) {
			throw new CSFIdentityAsserterException(CSFUtil.formatMessage("ERR_CANNOT_VERIFY_TOKEN"), loException);
		}
	} else {
		loBuffer = new StringBuffer();
		for (loIterator = loErrors.iterator(); loIterator.hasNext(); ) {
			loBuffer.append((String)loIterator.next());
		}
		
		throw new CSFIdentityAsserterException(CSFUtil.formatMessage("ERR_INVALID_TOKEN", loBuffer.toString()));
	}
	
}

}
