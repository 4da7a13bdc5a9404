package com.telbevex.csf.common;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface defines the contract for any xml signing/verification
 * capable implementation. Note that any implementing class has to
 * provide a public constructor with no arguments.
 *
 */
public interface CSFIXMLSignature extends CSFIXMLServices {

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  /**
   * Initialization method. This method should be called before any xml
   * signature operation can be undertaken.
   *
   * @param  fsAlgorithm
   * @param  fsProvider
   * @throws CSFException
   */
  public abstract void init(String fsAlgorithm, String fsProvider)
    throws CSFException;

  /**
   * Initialization method. This method  should be called before any xml
   * signature operation can be undertaken. The CSFISigningDevice
   * instance specified in foSigningDevice needs to be initialized by the
   * caller.
   *
   * @param  fsAlgorithm
   * @param  fsProvider
   * @param  foSigningDevice
   * @throws CSFException
   */
  public abstract void init(String fsAlgorithm, String fsProvider,
                            CSFISigningDevice foSigningDevice)
    throws CSFException;

  /**
   * This method sets the signing device to be used by this instance.
   * Note that this method needs to be invoked *after* the underlying
   * signing device has been initialized.
   *
   * @param foSigningDevice
   */
  public abstract void setSigningDevice(CSFISigningDevice foSigningDevice);

  /**
   * This method signs the input using the signing device.
   *
   * @param  foInput
   * @param  foOutput
   * @throws CSFException
   */
  public abstract void sign(InputStream foInput, OutputStream foOutput)
    throws CSFException;

  /**
   * This method verifies the xml signed data using the verification
   * device.
   *
   * @param  foInput
   * @return
   * @throws CSFException
   */
  public abstract boolean verify(InputStream foInput)
    throws CSFException;

}
