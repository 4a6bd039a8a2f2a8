/*
 * Carries the client's inputs for accessioning a patient's orders: which patient, department and
 * DAT value, which printer and device, whether to skip the question check, and which workflow
 * activity started the call. It is a plain mutable bean in which each setter stores its argument
 * as is and each getter hands it back, with no validation, defaults or copies, so null simply
 * means not set. Callers fill it through the setters before handing it off, and nothing here
 * enforces an order of calls or any required field.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.contract.ServiceContract;

import java.io.Serializable;

/**
 * The contract name is a fixed string, so renaming or moving the class leaves it unchanged; the
 * request and response names differ only in their last segment.
 */
@ServiceContract(name = "Epic.Mobile.Lab.AccessionOrders.Request")
public final class AccessionOrders$Request implements Serializable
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
