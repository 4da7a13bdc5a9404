/*
 * Declares an authentication service with two ways to log in, from a principal, credential and
 * encrypted password or through a JAAS callback handler, and a getter for the resulting Subject.
 */
package com.telbevex.csf.common;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public interface CSFIAuthentication extends CSFIAuthServices
   {
   public void login(Principal foPrincipal,
                     CSFICredential foCredential,
                     String fsEncryptedPassword) throws CSFException;

   public void login(CallbackHandler foCallbackHandler) throws CSFException;

   public Subject getSubject();
   }
