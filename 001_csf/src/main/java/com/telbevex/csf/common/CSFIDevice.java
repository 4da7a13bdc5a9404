package com.telbevex.csf.common;

/**
 * A base interface for crypto devices.
 */
public interface CSFIDevice extends CSFIBaseServices
   {
   }
