package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;
import com.telbevex.csf.global.CSFGlobalException;
import com.telbevex.csf.global.CSFGlobalPKIUtil;

import java.security.cert.Certificate;
import java.security.cert.X509CRL;

import org.bouncycastle.jce.X509Principal;

/**
 * This class contains a set of static methods that can be used by
 * callers to perform several useful (frequently used) PKI related
 * tasks. This class cannot be instantiated.
 *
 */
public abstract class CSFPKIUtil implements CSFConstants {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  //***********************************************************************
  /**
   * This method checks to see if the Certificate passed in as a
   * parameter is a CA Certificate.
   *
   * @param  foCertificate
   * @return
   */
  //***********************************************************************
  public static boolean isCACertificate(Certificate foCertificate) {

    return CSFGlobalPKIUtil.isCACertificate(foCertificate);

  }

  /**
   * Get the X509Principal corresponding to the <code>fsDN</code>
   * argument passed in.
   *
   * @param  fsDN
   * @return
   * @throws CSFException
   */
  public static X509Principal getX509PrincipalForDN(String fsDN)
    throws CSFException {

    try {
      return CSFGlobalPKIUtil.getX509PrincipalForDN(fsDN);
    } catch (CSFGlobalException loException) {
      throw new CSFException(loException.getMessage(), loException);
    }

  }

  /**
   * This method gets the subject DN or the distinguished name of the
   * org or subject represented by this certificate.
   *
   * @param  foCert
   * @return
   * @throws CSFException
   */
  public static String getSubjectDNFromCertificate(Certificate foCert)
    throws CSFException {

    try {
      return CSFGlobalPKIUtil.getSubjectDNFromCertificate(foCert);
    } catch (CSFGlobalException loException) {
      throw new CSFException(loException.getMessage(), loException);
    }

  }

  /**
   * This method gets the distinguished name of the CA.
   *
   * @param  foCert
   * @return
   * @throws CSFException
   */
  public static String getIssuerDNFromCertificate(Certificate foCert)
    throws CSFException {

    try {
      return CSFGlobalPKIUtil.getIssuerDNFromCertificate(foCert);
    } catch (CSFGlobalException loException) {
      throw new CSFException(loException.getMessage(), loException);
    }

  }

  /**
   * This method gets the distinguished name of the CA that issued the
   * certificate revocation list (CRL) passed in.
   *
   * @param  foCRL
   * @return
   */
  public static String getIssuerDNFromCRL(X509CRL foCRL) {

    return CSFGlobalPKIUtil.getIssuerDNFromCRL(foCRL);

  }

}
