package com.telbevex.csf.auth;

import com.telbevex.csf.common.CSFIPrincipalFactory;

import java.security.Principal;

/**
 * The default factory for creating principals representing a CSF user.
 */
public class CSFDefaultPrincipalFactory
  implements CSFIPrincipalFactory
{
  /**
   * {@inheritDoc}
   */
  public Principal getPrincipal(String fsUserId)
  {
    return CSFUserIDPrincipal.getInstance(fsUserId);
  }
}
