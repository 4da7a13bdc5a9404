package com.telbevex.csf.common;

import com.telbevex.csf.global.CSFConstants;

/**
 *  This class serves as the base for CSF service implementations. It
 *  keeps track of the object state and provides logging and
 *  assertion helpers.
 *
 *
 */
public abstract class CSFServices implements CSFIServices, CSFConstants {

  // Bit set of the states reached so far (0 is unknown)
  private int    miCurrState = 0;

  // String representing the preferences security realm
  private String msSecurityRealm = null;

  // CSFIAudit instance used for logging purposes
  private CSFIAudit moLogger = null;

  ///////////////////////////////////////////////////////////////////////
  //                         Public methods                            //
  ///////////////////////////////////////////////////////////////////////

  /**
   * Get the current version.
   *
   * @return
   */
  public String getVersion() {

    return "3.1.7";

  }

  /**
   * This method should only be called by subclasses of this class. The
   * current engine type that this CSFServices object uses.
   *
   * @return
   */
  public abstract Object getEngine();

  /**
   * This method should only be called by subclasses of this class. This
   * method is responsible for the initialization of the subclass. If
   * this method fails, calls to other instance methods of the subclass
   * will fail.
   *
   * @throws CSFException
   */
  public abstract void init() throws CSFException;

  /**
   * Dump this object at debug level.
   */
  public void dump() {

    log(CSFUtil.dumpObject(this),
        2);

  }

  /**
   * Use this method to log objects to the CSF logger.<p>
   *
   * <b>Preconditions:</b><ul>
   *
   * <li> Callers of this class are expected to handle any message
   *      internationalization before calling this method.
   * </ul></p>
   *
   * @param foObject
   * @param fiLogLevel
   */
  public void log(Object foObject, int fiLogLevel) {

    if (moLogger == null) {
      moLogger = getLogger();
    }

    if (moLogger != null) {
      try {

        // Switch on fiLogLevel (1 = trace ... 6 = fatal)
        switch (fiLogLevel) {

          case 1:
            moLogger.logTrace(foObject);
            break;
          case 2:
            moLogger.logDebug(foObject);
            break;
          case 3:
            moLogger.logInfo(foObject);
            break;
          case 4:
            moLogger.logWarn(foObject);
            break;
          case 5:
            moLogger.logError(foObject);
            break;
          case 6:
            moLogger.logFatal(foObject);
            break;
          default:
            break;

        }

      } catch (CSFException loException) {

        System.out.println(CSFUtil.formatMessage("ERR_CANNOT_INIT_CSF_LOGGING_SERVICES",
                                                 loException.getMessage()));

      }
    }

  }

  ///////////////////////////////////////////////////////////////////////
  //                         Protected methods                         //
  ///////////////////////////////////////////////////////////////////////

  /**
   * This method returns the current state of the object.
   *
   * @return
   */
  protected int getState() {

    return miCurrState;

  }

  /**
   * This method sets the state of the object.
   *
   * @param fiState
   */
  protected void setState(int fiState) {

    miCurrState |= fiState;

  }

  /**
   * This method gets a meaningful state for the passed-in fiState
   * number.
   *
   * @param  fiState
   * @return
   */
  protected String getStateInfo(int fiState) {

    switch (fiState) {

      case 0:
        return "Unknown";
      case 1:
        return "Instantiated";
      case 2:
        return "Initialized";
      case 4:
        return "Finalized";
      case 8:
        return "Generated";
      case 16:
        return "Loaded";
      case 32:
        return "Setup";
      case 64:
        return "Updated";
      case 128:
        return "Key Creation";
      case -16777216:
        return "Exception";
      default:
        return "Unknown";

    }

  }

  /**
   * This method should only be called by subclasses of this class. If
   * there is an associated security realm with the preferences, then
   * this method returns the identifier associated with the security
   * realm in the preferences store (like a preferences file).
   *
   * @return
   */
  protected String getSecurityRealm() {

    return msSecurityRealm;

  }

  /**
   * This method should only be called by subclasses of this class. If
   * there is an associated security realm with the preferences, then
   * this method sets the identifier associated with the security realm
   * in the preferences store (like a preferences file).
   *
   * @param fsSecurityRealm
   */
  protected void setSecurityRealm(String fsSecurityRealm) {

    msSecurityRealm = fsSecurityRealm;

  }

  /**
   * This method checks the state of the object.
   *
   * @return
   */
  protected boolean isInitialized() {

    return !isInError() && ((getState() & 2) != 0);

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isFinalized() {

    return !isInError() && ((getState() & 4) != 0);

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isInError(){

    // Any bit in the top byte marks an exception state
    return (getState() & ~0xffffff) != 0;

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isGenerated() {

    return !isInError() && ((getState() & 8) != 0);

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isLoaded() {

    return !isInError() && ((getState() & 0x10) != 0);

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isSetup() {

    return !isInError() && ((getState() & 0x20) != 0);

  }

  //***********************************************************************
  /**
   * This method checks the state of the object.
   *
   * @return
   */
  //***********************************************************************
  protected boolean isUpdated() {

    return !isInError() && ((getState() & 0x40) != 0);

  }

  //***********************************************************************
  /**
   * Checks to make sure that the passed-in state matches the internal
   * state number maintained by the class.
   *
   * @param fiExpectedState
   * @param fsObjectType
   * @throws CSFIllegalStateException
   */
  //***********************************************************************
  protected void assertState(int fiExpectedState, String fsObjectType)
    throws CSFIllegalStateException {

    if ((isInError()) || ((getState() & fiExpectedState) == 0)) {
      throw new CSFIllegalStateException(CSFUtil.formatMessage("ERR_ILLEGAL_STATE",
                                       fsObjectType,
                                       getStateInfo(fiExpectedState),
                                       getStateInfo(getState())));
    }

  }

  //***********************************************************************
  /**
   * Checks to make sure that the passed-in precondition is satisfied.
   *
   * @param fboolCondition
   * @param fsErrorMessage
   * @throws CSFException
   */
  //***********************************************************************
  protected void assertPreCondition(boolean fboolCondition,
                                    String  fsErrorMessage)
    throws CSFException {

    if (!fboolCondition) {

      Throwable loThrowable = new Throwable();
      StackTraceElement loElements[] = loThrowable.getStackTrace();

      String lsClassName  = loElements[1].getClassName();
      String lsMethodName = loElements[1].getMethodName();
      int    liLineNum    = loElements[1].getLineNumber();

      throw new CSFException(CSFUtil.formatMessage("ERR_PRECONDITION_FAILED",
                               lsClassName + ":" +
                               lsMethodName + ":" +
                               liLineNum + ":" +
                               fsErrorMessage));

    }

  }

  //***********************************************************************
  /**
   * Checks to make sure that the passed-in postcondition is satisfied.
   *
   * @param fboolCondition
   * @param fsErrorMessage
   * @throws CSFException
   */
  //***********************************************************************
  protected void assertPostCondition(boolean fboolCondition,
                                     String  fsErrorMessage)
    throws CSFException {

    if (!fboolCondition) {

      Throwable loThrowable = new Throwable();
      StackTraceElement loElements[] = loThrowable.getStackTrace();

      String lsClassName  = loElements[1].getClassName();
      String lsMethodName = loElements[1].getMethodName();
      int    liLineNum    = loElements[1].getLineNumber();

      throw new CSFException(CSFUtil.formatMessage("ERR_POSTCONDITION_FAILED",
                               lsClassName + ":" +
                               lsMethodName + ":" +
                               liLineNum + ":" +
                               fsErrorMessage));

    }

  }

  ///////////////////////////////////////////////////////////////////////
  //                          Private methods                          //
  ///////////////////////////////////////////////////////////////////////

  //***********************************************************************
  /**
   * Get the logger instance.
   *
   * @return
   */
  //***********************************************************************
  private CSFIAudit getLogger() {

    CSFIAudit loLogger = null;

    try {

      loLogger = CSFManager.getInstance().getAudit(this,
                                                   null,
                                                   null);
      loLogger.init();

    } catch (Exception loException) {

      loLogger = null;
      System.out.println(CSFUtil.formatMessage("ERR_CANNOT_INIT_CSF_LOGGING_SERVICES",
                                               loException.getMessage()));

    }

    return loLogger;

  }

}
