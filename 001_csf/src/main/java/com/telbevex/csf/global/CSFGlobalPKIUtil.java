package com.telbevex.csf.global;

import java.security.cert.Certificate;
import java.security.cert.X509CRL;

import org.bouncycastle.jce.X509Principal;

/* SKELETON - to be implemented (issue 3) */
public final class CSFGlobalPKIUtil
{
	private CSFGlobalPKIUtil() { }
	public static boolean isCACertificate(Certificate foCertificate) { return false; }
	public static X509Principal getX509PrincipalForDN(String fsDN) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public static String getSubjectDNFromCertificate(Certificate foCertificate) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public static String getIssuerDNFromCertificate(Certificate foCertificate) throws CSFGlobalException { throw new CSFGlobalException("TODO"); }
	public static String getIssuerDNFromCRL(X509CRL foCRL) { return null; }
}
