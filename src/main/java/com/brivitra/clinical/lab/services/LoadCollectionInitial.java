/*
 * The LoadCollectionInitial service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.contract.ServiceContract;
import java.io.Serializable;
import com.brivitra.clinical.lab.model.LabPostAccessionState;
import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.clinical.lab.model.TaskSettings;

public final class LoadCollectionInitial {
/*
 * Asks for the initial collection data of a patient's task, identified by patient ID, patient DAT
 * value and task ID, along with the triggering workflow activity. Its four fields are stored and
 * returned unchanged. Unlike the other requests, it carries no device, printer, department or
 * alert ID.
 */
/**
 * Fixed contract name, independent of the class name.
 */
@ServiceContract(name = "Epic.Mobile.Lab.LoadCollectionInitial.Request")
public static final class Request implements Serializable
{
   /**
    * The patient DAT timestamp.
    */
   private String _patientDAT;
   /**
    * The ID of the patient.
    */
   private String _patientID;
   /**
    * The ID of the task loaded.
    */
   private String _taskID;
   /**
    * The workflow activity that caused the server call.
    */
   private WorkflowActivity _workflowActivity;

   /**
    * The patient DAT timestamp.
    */
   public String getPatientDAT()
   {
      return _patientDAT;
   }

   /**
    * The ID of the patient.
    */
   public String getPatientID()
   {
      return _patientID;
   }

   /**
    * The ID of the task loaded.
    */
   public String getTaskID()
   {
      // Plain pass-through: unlike AccessionOrders.Response.getTaskID, a null task ID stays null
      // here.
      return _taskID;
   }

   /**
    * The workflow activity that caused the server call.
    */
   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   /**
    * The patient DAT timestamp.
    */
   public void setPatientDAT(String value)
   {
      this._patientDAT = value;
   }

   /**
    * The ID of the patient.
    */
   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   /**
    * The ID of the task loaded.
    */
   public void setTaskID(String value)
   {
      this._taskID = value;
   }

   /**
    * The workflow activity that caused the server call.
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}

/*
 * Returns the state needed to resume a collection task: the pre- and post-accession state objects,
 * the task settings, and an error message for non-exceptional failures. It uses the same state and
 * settings types as AccessionOrders.Response but has no task ID, question fields or accessioning
 * errors. All values are stored and returned as given, with null meaning not set.
 */
@ServiceContract(name = "Epic.Mobile.Lab.LoadCollectionInitial.Response")
public static final class Response implements Serializable
{
   /**
    * The a message describing a non-exceptional error that occurred.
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
    * A collection of settings to use for this task.
    */
   private TaskSettings _taskSettings;

   /**
    * The a message describing a non-exceptional error that occurred.
    */
   public String getError()
   {
      // Returned as is; nothing here clears the state fields when an error is set, so both may be
      // filled at once.
      return _error;
   }

   /**
    * Contains the state of collect and print after the orders have been accessioned.
    */
   public LabPostAccessionState getPostAccessionState()
   {
      // May be null when it was never set; no default object is created.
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
    * A collection of settings to use for this task.
    */
   public TaskSettings getTaskSettings()
   {
      // Returned by reference, not copied.
      return _taskSettings;
   }

   /**
    * The a message describing a non-exceptional error that occurred.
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
    * A collection of settings to use for this task.
    */
   public void setTaskSettings(TaskSettings value)
   {
      this._taskSettings = value;
   }

}
}
