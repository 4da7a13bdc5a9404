package com.telbevex.csf.global;

/*****************************************************************************
 * Interface Description: Constants shared by the CSF classes.
 ****************************************************************************/

public interface CSFConstants
{
	/**
	 * The token types whose asserted user IDs CSF understands; an asserted
	 * user ID is "&lt;type&gt;&lt;user ID&gt;[|&lt;assertion ID&gt;]".
	 */
	public static final String[] TOKEN_TYPES_SUPPORTED = {"SAML_TOKEN", "INTERNAL_TOKEN", "X.509"};
}
