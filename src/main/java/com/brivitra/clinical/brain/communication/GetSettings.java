/*
 * The GetSettings service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.brain.communication;

import com.brivitra.communication.serialization.SerializedType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class GetSettings {
/**
 * Request portion of the GetSettings Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetSettings.Request")
public static class Request implements Serializable
{
}

/**
 * Response portion of the GetSettings Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetSettings.Response")
public static class Response implements Serializable
{
  /**
   * Should the UI allow creation of tasks?
   */
  private boolean _canCreateTasks = true;
  /**
   * The end time of the inpatient sign-in shift
   */
  private Date _IPSignInShiftEnd;
  /**
   * The start time of the inpatient sign-in shift
   */
  private Date _IPSignInShiftStart;
  /**
   * The maximum number of patients
   */
  private int _maxPatientCount;
  /**
   * The start times of shifts
   */
  private ArrayList<Integer> _shiftStartTimes;
  /**
   * The length of a time interval of the schedule
   */
  private int _timeIntervalLength;
  /**
   * Should day shift view be used?
   */
  private boolean _useDayShiftView;
  
  /**
   * Should the UI allow creation of tasks?
   */
  public boolean getCanCreateTasks() { return _canCreateTasks; }
  
  /**
   * The end time of the inpatient sign-in shift
   */
  public Date getIPSignInShiftEnd() { return _IPSignInShiftEnd; }
  
  /**
   * The start time of the inpatient sign-in shift
   */
  public Date getIPSignInShiftStart() { return _IPSignInShiftStart; }
  
  /**
   * The maximum number of patients
   */
  public int getMaxPatientCount() { return _maxPatientCount; }
  
  /**
   * The start times of shifts
   */
  public ArrayList<Integer> getShiftStartTimes() { return _shiftStartTimes; }
  
  /**
   * The length of a time interval of the schedule
   */
  public int getTimeIntervalLength() { return _timeIntervalLength; }
  
  /**
   * Should day shift view be used?
   */
  public boolean getUseDayShiftView() { return _useDayShiftView; }
  
  /**
   * Should the UI allow creation of tasks?
   */
  public void setCanCreateTasks(boolean value) { _canCreateTasks = value; }
  
  /**
   * The end time of the inpatient sign-in shift
   */
  public void setIPSignInShiftEnd(Date value) { _IPSignInShiftEnd = value; }
  
  /**
   * The start time of the inpatient sign-in shift
   */
  public void setIPSignInShiftStart(Date value) { _IPSignInShiftStart = value; }
  
  /**
   * The maximum number of patients
   */
  public void setMaxPatientCount(int value) { _maxPatientCount = value; }
  
  /**
   * The start times of shifts
   */
  public void setShiftStartTimes(ArrayList<Integer> value) { _shiftStartTimes = value; }
  
  /**
   * The length of a time interval of the schedule
   */
  public void setTimeIntervalLength(int value) { _timeIntervalLength = value; }
  
  /**
   * Should day shift view be used?
   */
  public void setUseDayShiftView(boolean value) { _useDayShiftView = value; }
}
}
