package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class serves as a convenience super class for all util related
 *  implementations.<p>
 *
 *  Do not instantiate this class directly. </p>
 *
 *
 */
public abstract class CSFUtilsSuper implements CSFConstants {

}
