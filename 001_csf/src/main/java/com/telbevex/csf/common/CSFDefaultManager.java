/*
 * Concrete CSFManager that adds nothing and inherits all behaviour unchanged.
 */
package com.telbevex.csf.common;

public class CSFDefaultManager extends CSFManager
   {
   }
