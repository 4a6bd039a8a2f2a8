/*
 * Holds what the server returns after accessioning: any accessioning errors, a general error
 * string, the question message and whether it is a warning, the new task ID, the task settings,
 * and the pre- and post-accession state objects. Each field is filled through its setter and read
 * back through its getter. Only getTaskID transforms its value, turning null into an empty string.
 * Everything else, including the error array, comes back exactly as stored, so null means the
 * value was never set.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabPostAccessionState;
import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.clinical.lab.model.TaskSettings;
import com.brivitra.communication.contract.ServiceContract;

import java.io.Serializable;

@ServiceContract(name = "Epic.Mobile.Lab.AccessionOrders.Response")
public final class AccessionOrders$Response implements Serializable
{
   /**
    * Any error that occurred when accessioning the orders.
    */
   private String[] _accessioningErrors;
   /**
    * Kept as a field despite the deprecation, so it still takes part in serialization; its getter
    * and setter carry the same marker.
    */
   @Deprecated
   private String _alertID;
   /**
    * An error/message received from the server
    */
   private String _error;
   /**
    * Contains the state of collect and print after the orders have been accessioned.
    */
   private LabPostAccessionState _postAccessionState;
   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   private LabPreAccessionState _preAccessionState;
   /**
    * Message to show the user about the questions.
    */
   private String _questionMessage;
   /**
    * A flag if the question message should be displayed as a warning or just an
    * informational message.
    */
   private boolean _questionMessageIsWarning;
   /**
    * The ID of the accessioned task.
    */
   private String _taskID;
   /**
    * A collection of settings to use for this task.
    */
   private TaskSettings _taskSettings;

   public String[] getAccessioningErrors()
   {
      // Returns the stored array itself, not a copy, so a caller that writes into it changes this
      // response; null and an empty array both pass through unchanged, so callers must check for
      // null before reading the length.
      return _accessioningErrors;
   }

   @Deprecated
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * An error/message received from the server
    */
   public String getError()
   {
      return _error;
   }

   /**
    * Contains the state of collect and print after the orders have been accessioned.
    */
   public LabPostAccessionState getPostAccessionState()
   {
      return _postAccessionState;
   }

   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   public LabPreAccessionState getPreAccessionState()
   {
      return _preAccessionState;
   }

   /**
    * Message to show the user about the questions.
    */
   public String getQuestionMessage()
   {
      return _questionMessage;
   }

   /**
    * A flag if the question message should be displayed as a warning or just an
    * informational message.
    */
   public boolean getQuestionMessageIsWarning()
   {
      // Primitive, so it reads false unless set, and a caller sees an informational message by
      // default.
      return _questionMessageIsWarning;
   }

   /**
    * The ID of the accessioned task, or an empty string if none was set.
    */
   public String getTaskID()
   {
      // Null is mapped to an empty string so callers can compare or concatenate without a null
      // check; for example, a task ID that was never set returns "", and one set to "T1" returns
      // "T1". Setting null and setting an empty string therefore read back the same.
      if (_taskID == null)
         return "";
      return _taskID;
   }

   /**
    * A collection of settings to use for this task.
    */
   public TaskSettings getTaskSettings()
   {
      return _taskSettings;
   }

   public void setAccessioningErrors(String[] value)
   {
      this._accessioningErrors = value;
   }

   @Deprecated
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * An error/message received from the server
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * Contains the state of collect and print after the orders have been accessioned.
    */
   public void setPostAccessionState(LabPostAccessionState value)
   {
      this._postAccessionState = value;
   }

   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   public void setPreAccessionState(LabPreAccessionState value)
   {
      this._preAccessionState = value;
   }

   /**
    * Message to show the user about the questions.
    */
   public void setQuestionMessage(String value)
   {
      this._questionMessage = value;
   }

   /**
    * A flag if the question message should be displayed as a warning or just an
    * informational message.
    */
   public void setQuestionMessageIsWarning(boolean value)
   {
      this._questionMessageIsWarning = value;
   }

   /**
    * The ID of the accessioned task.
    */
   public void setTaskID(String value)
   {
      this._taskID = value;
   }

   /**
    * A collection of settings to use for this task.
    */
   public void setTaskSettings(TaskSettings value)
   {
      this._taskSettings = value;
   }

}
