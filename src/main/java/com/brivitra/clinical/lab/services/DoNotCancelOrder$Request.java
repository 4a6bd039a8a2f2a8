/*
 * Names the orders that should not be cancelled for one patient, plus the workflow activity that
 * prompted the call. It only stores and returns these three values. The order key array is kept
 * and returned by reference, so changes made to the caller's array after it is set show up here
 * too.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.contract.ServiceContract;

import java.io.Serializable;

@ServiceContract(name = "Epic.Mobile.Lab.DoNotCancelOrder.Request")
public final class DoNotCancelOrder$Request implements Serializable
{
   /**
    * The IDs of the orders that should not be cancelled.
    */
   private String[] _orderKeys;
   /**
    * The ID of the patient.
    */
   private String _patientID;
   /**
    * The workflow activity that caused the server call.
    */
   private WorkflowActivity _workflowActivity;

   /**
    * The IDs of the orders that should not be cancelled.
    */
   public String[] getOrderKeys()
   {
      // Null and an empty array both pass through unchanged, and nothing here checks for duplicate
      // keys.
      return _orderKeys;
   }

   /**
    * The ID of the patient.
    */
   public String getPatientID()
   {
      return _patientID;
   }

   /**
    * The workflow activity that caused the server call.
    */
   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   /**
    * The IDs of the orders that should not be cancelled.
    */
   public void setOrderKeys(String[] value)
   {
      this._orderKeys = value;
   }

   /**
    * The ID of the patient.
    */
   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   /**
    * The workflow activity that caused the server call.
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}
