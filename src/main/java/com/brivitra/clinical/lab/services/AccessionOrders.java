/*
 * The AccessionOrders service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.contract.ServiceContract;
import java.io.Serializable;
import com.brivitra.clinical.lab.model.LabPostAccessionState;
import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.clinical.lab.model.TaskSettings;

public final class AccessionOrders {
/*
 * Carries the client's inputs for accessioning a patient's orders: which patient, department and
 * DAT value, which printer and device, whether to skip the question check, and which workflow
 * activity started the call. It is a plain mutable bean in which each setter stores its argument
 * as is and each getter hands it back, with no validation, defaults or copies, so null simply
 * means not set. Callers fill it through the setters before handing it off, and nothing here
 * enforces an order of calls or any required field.
 */
/**
 * The contract name is a fixed string, so renaming or moving the class leaves it unchanged; the
 * request and response names differ only in their last segment.
 */
@ServiceContract(name = "Epic.Mobile.Lab.AccessionOrders.Request")
public static final class Request implements Serializable
{
   /**
    * The ID of a currently open alert dialog (if one exists) that
    * should be dismissed.
    */
   private String _alertID;

   /**
    * The device ID of the current device.
    */
   private String _deviceID;

   /**
    * The reason the user gave to override the questions.
    */
   @Deprecated
   private String _overrideReason;

   /**
    * The patient DAT location timestamp.
    */
   private String _patientDAT;

   /**
    * The patient department ID that was used to obtain this patient's contact info.
    */
   private String _patientDeptID;

   /**
    * The patient ID that the current user is accessioning.
    */
   private String _patientID;

   /**
    * The ID of the printer that will be used to print the labels.
    */
   private String _printerID;

   /**
    * Flag which indicates whether or not questions should be skipped.
    */
   private boolean _skipQuestionCheck;

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   private WorkflowActivity _workflowActivity;

   public String getAlertID()
   {
      return _alertID;
   }

   public String getDeviceID()
   {
      return _deviceID;
   }

   /**
    * Still present and still serialized with the other fields; the deprecation only warns callers
    * at compile time.
    */
   @Deprecated
   public String getOverrideReason()
   {
      return _overrideReason;
   }

   public String getPatientDAT()
   {
      return _patientDAT;
   }

   public String getPatientDeptID()
   {
      return _patientDeptID;
   }

   public String getPatientID()
   {
      return _patientID;
   }

   public String getPrinterID()
   {
      return _printerID;
   }

   /**
    * The field is a primitive, so an unset flag reads false and the question check is not skipped
    * by default.
    */
   public boolean getSkipQuestionCheck()
   {
      return _skipQuestionCheck;
   }

   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   public void setDeviceID(String value)
   {
      this._deviceID = value;
   }

   @Deprecated
   public void setOverrideReason(String value)
   {
      this._overrideReason = value;
   }

   public void setPatientDAT(String value)
   {
      this._patientDAT = value;
   }

   public void setPatientDeptID(String value)
   {
      this._patientDeptID = value;
   }

   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   public void setPrinterID(String value)
   {
      this._printerID = value;
   }

   public void setSkipQuestionCheck(boolean value)
   {
      this._skipQuestionCheck = value;
   }

   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}

/*
 * Holds what the server returns after accessioning: any accessioning errors, a general error
 * string, the question message and whether it is a warning, the new task ID, the task settings,
 * and the pre- and post-accession state objects. Each field is filled through its setter and read
 * back through its getter. Only getTaskID transforms its value, turning null into an empty string.
 * Everything else, including the error array, comes back exactly as stored, so null means the
 * value was never set.
 */
@ServiceContract(name = "Epic.Mobile.Lab.AccessionOrders.Response")
public static final class Response implements Serializable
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
}
