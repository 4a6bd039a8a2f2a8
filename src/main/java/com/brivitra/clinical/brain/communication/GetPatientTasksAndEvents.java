/*
 * The GetPatientTasksAndEvents service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.brain.communication;

import com.brivitra.clinical.brain.model.Patient;
import com.brivitra.communication.serialization.SerializedType;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import com.brivitra.clinical.brain.model.Schedule;
import java.util.HashMap;

public final class GetPatientTasksAndEvents {
/**
 * Request portion of the GetPatientTasksAndEvents Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetPatientTasksAndEvents.Request")
public static final class Request implements Serializable
{
  /**
   * End time of the task/event report
   */
  private Date _endTime;
  /**
   * True when this Brain is configured as a multi-patient brain; false otherwise.
   */
  private boolean _isMultiPatientBrain;
  /**
   * Whether or not the report should include previous tasks.
   */
  private boolean _loadPreviousTasks;
  /**
   * List of patients for which to load the schedule.
   */
  private List<Patient> _patients;
  /**
   * Start time of the task/event report
   */
  private Date _startTime;
  
  /**
   * End time of the task/event report
   */
  public Date getEndTime() { return _endTime; }
  
  /**
   * True when this Brain is configured as a multi-patient brain; false otherwise.
   */
  public boolean getIsMultiPatientBrain() { return _isMultiPatientBrain; }
  
  /**
   * Whether or not the report should include previous tasks.
   */
  public boolean getLoadPreviousTasks() { return _loadPreviousTasks; }
  
  /**
   * List of patients for which to load the schedule.
   */
  public List<Patient> getPatients() { return _patients; }
  
  /**
   * Start time of the task/event report
   */
  public Date getStartTime() { return _startTime; }
  
  /**
   * End time of the task/event report
   */
  public void setEndTime(Date value) { _endTime = value; }
  
  /**
   * True when this Brain is configured as a multi-patient brain; false otherwise.
   */
  public void setIsMultiPatientBrain(boolean value) { _isMultiPatientBrain = value; }
  
  /**
   * Whether or not the report should include previous tasks.
   */
  public void setLoadPreviousTasks(boolean value) { _loadPreviousTasks = value; }
  
  /**
   * List of patients for which to load the schedule.
   */
  public void setPatients(List<Patient> value) { _patients = value; }
  
  /**
   * Start time of the task/event report
   */
  public void setStartTime(Date value) { _startTime = value; }
}

/**
 * Response portion of the GetPatientTasksAndEvents Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetPatientTasksAndEvents.Response")
public static final class Response implements Serializable
{
  /**
   * Whether or not completed tasks and events should be hidden.
   */
  private boolean _hideCompleted = false;
  /**
   * Tasks and events for the patients.
   */
  private HashMap<String, Schedule> _patientSchedules;
  
  /**
   * Whether or not completed tasks and events should be hidden.
   */
  public boolean getHideCompleted() { return _hideCompleted; }
  
  /**
   * Tasks and events for the patients.
   */
  public HashMap<String, Schedule> getPatientSchedules() { return _patientSchedules; }
  
  /**
   * Whether or not completed tasks and events should be hidden.
   */
  public void setHideCompleted(boolean value) { _hideCompleted = value; }
  
  /**
   * Tasks and events for the patients.
   */
  public void setPatientSchedules(HashMap<String, Schedule> value) { _patientSchedules = value; }
}
}
