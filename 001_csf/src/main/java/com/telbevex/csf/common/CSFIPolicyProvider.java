/*
 * Declares a bean of password policy settings with a matching setter for each getter. Character
 * sets are Strings; the limits are ints for salt size, length, unique characters, tolerance and
 * generated length; one boolean turns substitution on or off. Each of five character classes has
 * the same three-part int pattern.
 */
package com.telbevex.csf.common;

/*--------------------------------------------------------------------------------*/

public interface CSFIPolicyProvider
{

/**
 * Five character set Strings define the alpha, lower, upper, numeric and special classes that the
 * per-class limits below refer to.
 */
public String getPasswordAlphaCharset();

public String getPasswordLowerAlphaCharset();

public String getPasswordUpperAlphaCharset();


public String getPasswordNumericCharset();

public String getPasswordSpecialCharset();


public int getPasswordSaltSize();


/**
 * Min and max length are separate ints, and nothing here makes min no greater than max.
 */
public int getPasswordMinLength();

public int getPasswordMaxLength();

public int getPasswordUniqueChars();


/**
 * Alpha, lower, upper, numeric and special each get a min value, a consecutive value and a
 * repeat-consecutive value, all plain ints with no range set by this interface.
 */
public int getPasswordMinAlpha();

public int getPasswordConsecutiveAlpha();

public int getPasswordRepeatConsecutiveAlpha();


public int getPasswordMinLowerAlpha();

public int getPasswordConsecutiveLowerAlpha();

public int getPasswordRepeatConsecutiveLowerAlpha();


public int getPasswordMinUpperAlpha();

public int getPasswordConsecutiveUpperAlpha();

public int getPasswordRepeatConsecutiveUpperAlpha();


public int getPasswordMinNumeric();

public int getPasswordConsecutiveNumeric();

public int getPasswordRepeatConsecutiveNumeric();


public int getPasswordMinSpecial();

public int getPasswordConsecutiveSpecial();

public int getPasswordRepeatConsecutiveSpecial();


/**
 * Tolerance is a single int with no unit or range given here.
 */
public int getPasswordTolerance();


public boolean getPasswordPerformCharSubstitution();

/**
 * The generate length is separate from min and max length, so a generated password's length is set
 * on its own.
 */
public int getPasswordGenerateLength();




/**
 * None of the setters declare CSFException, so an implementation can't reject a value through a
 * checked exception.
 */
public void setPasswordAlphaCharset ( String passwordAlphaCharset );

public void setPasswordLowerAlphaCharset ( String passwordLowerAlphaCharset );

public void setPasswordUpperAlphaCharset ( String passwordUpperAlphaCharset );


public void setPasswordNumericCharset ( String passwordNumericCharset );

public void setPasswordSpecialCharset ( String passwordSpecialCharset );


/**
 * Salt size is an int setter; no bound is given at this level.
 */
public void setPasswordSaltSize ( int newPasswordSaltSize );


public void setPasswordMinLength ( int newPasswordMinLength );

public void setPasswordMaxLength ( int newPasswordMaxLength );

public void setPasswordUniqueChars ( int newPasswordUniqueChars );


public void setPasswordMinAlpha ( int newPasswordMinAlpha );

public void setPasswordConsecutiveAlpha ( int newPasswordConsecutiveAlpha );

public void setPasswordRepeatConsecutiveAlpha ( int newPasswordRepeatConsecutiveAlpha );


public void setPasswordMinLowerAlpha ( int newPasswordMinLowerAlpha );

public void setPasswordConsecutiveLowerAlpha ( int newPasswordConsecutiveLowerAlpha );

public void setPasswordRepeatConsecutiveLowerAlpha ( int newPasswordRepeatConsecutiveLowerAlpha );


public void setPasswordMinUpperAlpha ( int newPasswordMinUpperAlpha );

public void setPasswordConsecutiveUpperAlpha ( int newPasswordConsecutiveUpperAlpha );

public void setPasswordRepeatConsecutiveUpperAlpha ( int newPasswordRepeatConsecutiveUpperAlpha );


public void setPasswordMinNumeric ( int newPasswordMinNumeric );

public void setPasswordConsecutiveNumeric ( int newPasswordConsecutiveNumeric );

public void setPasswordRepeatConsecutiveNumeric ( int newPasswordRepeatConsecutiveNumeric );


public void setPasswordMinSpecial ( int newPasswordMinSpecial );

public void setPasswordConsecutiveSpecial ( int newPasswordConsecutiveSpecial );

public void setPasswordRepeatConsecutiveSpecial ( int newPasswordRepeatConsecutiveSpecial );


public void setPasswordTolerance ( int newPasswordTolerance );


/**
 * The substitution switch is the only boolean setting; every other non-charset setting is an int.
 */
public void setPasswordPerformCharSubstitution ( boolean newPasswordPerformCharSubstitution );

public void setPasswordGenerateLength ( int newPasswordGenerateLength );


}

/*--------------------------------------------------------------------------------*/
