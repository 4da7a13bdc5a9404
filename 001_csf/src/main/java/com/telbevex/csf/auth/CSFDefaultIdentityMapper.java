package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFException;
import com.telbevex.csf.common.CSFICertificate;
import com.telbevex.csf.common.CSFILDAPServices;
import com.telbevex.csf.common.CSFPKIUtil;
import com.telbevex.csf.common.CSFUtil;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFILDAPConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The default identity mapper for the CSF. 
 */
public class CSFDefaultIdentityMapper extends CSFIdentityMapper
{
  /**
   * Default constructor.
   * @param fsSecurityRealm The security realm for this engine.
   */
  public CSFDefaultIdentityMapper(final String fsSecurityRealm)
  {
    super(fsSecurityRealm);
  }

//--------------------------------------------------------------------------------------------------

  protected String match(LinkedHashMap foAttributes)
    throws CSFIdentityMapperException
  {
    // Go thru each entry and pick the first one that has a non-empty value.
    for (Iterator loIterator = foAttributes.keySet().iterator(); loIterator.hasNext();)
    {
      String lsKey = (String)loIterator.next();
      
      if (lsKey == null)
      {
        continue;
      }
      
      String lsValue = (String)foAttributes.get(lsKey);
      
      if (CSFUtil.strIsEmpty(lsValue))
      {
        continue;
      }
      else
      {
        return lsValue;
      }
    }
    
    throw new CSFIdentityMapperException(CSFUtil.formatMessage("ERR_ID_MAPPING_FAILED")); 
  }

//--------------------------------------------------------------------------------------------------

  protected String match(CSFICertificate foCertificate)
    throws CSFIdentityMapperException
  {
    try
    {
      // First get the subject DN from the cert.
      String lsSubjectDN = 
        CSFPKIUtil.getSubjectDNFromCertificate((Certificate)foCertificate.getEngine());

      // Get the mapping attribute from the preferences.
      String lsMappingAttr = null;
      
      // First check if mapping from cert directly is required.
      lsMappingAttr = getAuthManager().getPreferences().getPKICertToUserMappingAttribute(
          getSecurityRealm());
      
      if ((lsMappingAttr != null) && (lsMappingAttr.length() > 0))
      {
        // Mapping from cert required. Use reflection to invoke the method
        // denoted by lsMappingAttr and return its value.
        
        Method loMethod = 
          X509Certificate.class.getMethod(lsMappingAttr, null);
        
        if (loMethod == null)
        {
          return null;
        }
        else
        {
          return loMethod.invoke(foCertificate.getEngine(), null).toString();
        }
      }
      
      // Try ldap next.
      lsMappingAttr = getAuthManager().getPreferences().getPKICertToUserLDAPMappingAttribute(
          getSecurityRealm());
      
      if ((lsMappingAttr != null) && (lsMappingAttr.length() > 0))
      {
        // Mapping from LDAP is required.
        CSFILDAPConnection loLDAPConnection = setupLDAPConnection();
        
        CSFILDAPServices loLDAP = getAuthManager().getCSFManager().getLDAPServices();
        loLDAP.init(loLDAPConnection);
        
        // Get the value for this attribute.
        Object loValue = loLDAP.getAttributeForDN(lsSubjectDN, lsMappingAttr);
        
        if (loValue == null)
        {
          return null;
        }
        else
        {
          return (String)loValue;
        }
      }
      
      // If we get here, mapping configuration is not available. 
      // Just return the subject DN.
      return lsSubjectDN;
    }
    catch (NoSuchMethodException loException)
    {
      throw new CSFIdentityMapperException(
        CSFUtil.formatMessage("ERR_ID_MAPPING_FAILED_FOR_CERT"), loException);
    }
    catch (IllegalAccessException loException)
    {
      throw new CSFIdentityMapperException(
        CSFUtil.formatMessage("ERR_ID_MAPPING_FAILED_FOR_CERT"), loException);
    }
    catch (InvocationTargetException loException)
    {
      throw new CSFIdentityMapperException(
        CSFUtil.formatMessage("ERR_ID_MAPPING_FAILED_FOR_CERT"), loException);
    }
    catch (CSFException loException)
    {
      throw new CSFIdentityMapperException(
        CSFUtil.formatMessage("ERR_ID_MAPPING_FAILED_FOR_CERT"), loException);
    }    
  }
  
//--------------------------------------------------------------------------------------------------
  
  private CSFILDAPConnection setupLDAPConnection()
    throws CSFException
  {
    try
    {
      CSFILDAPConnection loLDAPConnection = getAuthManager().getCSFManager().getLDAPConnection();      
      loLDAPConnection.setBaseDN(getAuthManager().getPreferences().getLDAPBaseDN(getSecurityRealm()));
  
      // Set connection parameters.
      loLDAPConnection.setURL(
        getAuthManager().getPreferences().getLDAPHost(getSecurityRealm()),
        getAuthManager().getPreferences().getLDAPPort(getSecurityRealm()));
      
      // Set other connection parameters.
      loLDAPConnection.setTracing(
        getAuthManager().getPreferences().getLDAPDebug(getSecurityRealm()));
      loLDAPConnection.setEnableSSL(
        getAuthManager().getPreferences().getLDAPEnableSSL(getSecurityRealm()));      
      loLDAPConnection.setEnableConnectionPooling(
        getAuthManager().getPreferences().getLDAPEnableConnectionPooling(getSecurityRealm()));
      
      // Set query dn info.
      loLDAPConnection.setUserDN(
          getAuthManager().getPreferences().getLDAPQueryDN(getSecurityRealm()));
      loLDAPConnection.setPassword(
          getAuthManager().getPreferences().getLDAPQueryPassword(getSecurityRealm()));
      
      return loLDAPConnection;
    }
    catch (CSFGlobalException loException)
    {
      throw new CSFException(loException.getMessage(), loException);
    }      
  }
}
