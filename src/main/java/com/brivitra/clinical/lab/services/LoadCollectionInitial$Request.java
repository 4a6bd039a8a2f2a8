/*
 * Asks for the initial collection data of a patient's task, identified by patient ID, patient DAT
 * value and task ID, along with the triggering workflow activity. Its four fields are stored and
 * returned unchanged. Unlike the other requests, it carries no device, printer, department or
 * alert ID.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.contract.ServiceContract;

import java.io.Serializable;

/**
 * Fixed contract name, independent of the class name.
 */
@ServiceContract(name = "Epic.Mobile.Lab.LoadCollectionInitial.Request")
public final class LoadCollectionInitial$Request implements Serializable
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
      // Plain pass-through: unlike AccessionOrders$Response.getTaskID, a null task ID stays null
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
