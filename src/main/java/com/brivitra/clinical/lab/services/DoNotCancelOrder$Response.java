/*
 * Returns the result of a do-not-cancel call: an error message for non-exceptional failures and
 * the updated pre-accession state. Both are stored and returned as given. Nothing here links the
 * two, so a response may carry an error, a state, both or neither, and callers must check each
 * one.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.communication.contract.ServiceContract;

import java.io.Serializable;

@ServiceContract(name = "Epic.Mobile.Lab.DoNotCancelOrder.Response")
public final class DoNotCancelOrder$Response implements Serializable
{
   /**
    * The a message describing a non-exceptional error that occurred.
    */
   private String _error;
   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   private LabPreAccessionState _preAccessionState;

   /**
    * The a message describing a non-exceptional error that occurred.
    */
   public String getError()
   {
      return _error;
   }

   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   public LabPreAccessionState getPreAccessionState()
   {
      // Returned as stored, not copied; the same type appears in the accession and initial-load
      // responses.
      return _preAccessionState;
   }

   /**
    * The a message describing a non-exceptional error that occurred.
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * Contains any additional data required to keep track of other information regarding the task.
    */
   public void setPreAccessionState(LabPreAccessionState value)
   {
      this._preAccessionState = value;
   }

}
