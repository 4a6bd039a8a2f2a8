/*
 * Holds the inputs of one serializable request: the patient's two identifiers, an order ID, a
 * line, frequency and admin types, the due and previous actions, a taken time, an app context
 * number and four flags. It has only private fields with getters and setters and does no checking.
 * An unset String or Date stays null, the int stays 0 and the booleans stay false, so the sender
 * decides what defaults go out.
 */
package com.brivitra.clinical.mar.services;

import java.io.Serializable;
import java.util.Date;

/**
 * The annotation's name string is separate from the Java class name, so renaming the class leaves
 * this label unchanged.
 */
@com.brivitra.communication.serialization.DataType(name = "Epic.Mobile.MAR.LoadAvailableActions.Request")
public final class LoadAvailableActions$Request implements Serializable 
{
  private String _adminPxType;
  /**
   * An int has no null, so an unset context goes out as 0 and cannot be told apart from an
   * explicit 0.
   */
  private int _appContext;
  private String _dueAction;
  private String _eptDat;
  private String _eptId;
  private String _freqType;
  /**
   * The setter stores the caller's Date object itself, so changing that Date later also changes
   * this request.
   */
  private Date _instantTaken;
  /**
   * The four flags below are primitives and default to false when their setters are never called.
   */
  private boolean _isAllInfusions;
  private boolean _isOutsideAdminWindow;
  private boolean _isPRN;
  private boolean _isSubsequentBag;
  private String _line;
  private String _oldAction;
  private String _ordId;

  public String getAdminPxType()
  {
    return _adminPxType;
  }

  public int getAppContext()
  {
    return _appContext;
  }

  public String getDueAction()
  {
    return _dueAction;
  }

  public String getEptDat()
  {
    return _eptDat;
  }

  public String getEptId()
  {
    return _eptId;
  }

  public String getFreqType()
  {
    return _freqType;
  }

  public Date getInstantTaken()
  {
    return _instantTaken;
  }

  public boolean getIsAllInfusions()
  {
    return _isAllInfusions;
  }

  public boolean getIsOutsideAdminWindow() { return _isOutsideAdminWindow; }

  public boolean getIsPRN()
  {
    return _isPRN;
  }

  public boolean getIsSubsequentBag()
  {
    return _isSubsequentBag;
  }

  public String getLine()
  {
    return _line;
  }

  public String getOldAction()
  {
    return _oldAction;
  }

  public String getOrdId()
  {
    return _ordId;
  }

  public void setAdminPxType(String adminPxType)
  {
    _adminPxType = adminPxType;
  }

  public void setAppContext(int appContext)
  {
    _appContext = appContext;
  }

  public void setDueAction(String dueAction)
  {
    _dueAction = dueAction;
  }

  public void setEptDat(String eptDat)
  {
    _eptDat = eptDat;
  }

  public void setEptId(String eptId)
  {
    _eptId = eptId;
  }

  public void setFreqType(String freqType)
  {
    _freqType = freqType;
  }

  public void setInstantTaken(Date instantTaken)
  {
    _instantTaken = instantTaken;
  }

  public void setIsAllInfusions(boolean isAllInfusions)
  {
    _isAllInfusions = isAllInfusions;
  }

  public void setIsOutsideAdminWindow(boolean isOutsideAdminWindow) { _isOutsideAdminWindow = isOutsideAdminWindow; }

  public void setIsPRN(boolean isPRN)
  {
    _isPRN = isPRN;
  }

  public void setIsSubsequentBag(boolean isSubsequentBag)
  {
    _isSubsequentBag = isSubsequentBag;
  }

  public void setLine(String line)
  {
    _line = line;
  }

  public void setOldAction(String oldAction)
  {
    _oldAction = oldAction;
  }

  public void setOrdId(String ordId)
  {
    _ordId = ordId;
  }
}
