package com.brivitra.clinical.brain.communication;

import com.brivitra.clinical.brain.model.Schedule;
import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Response portion of the GetPatientTasksAndEvents Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetPatientTasksAndEvents.Response")
public final class GetPatientTasksAndEvents$Response implements Serializable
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
