/*
 * Returns the outcome of a generic label print as two strings, an error message for the user and a
 * result, both stored and returned unchanged.
 */
package com.brivitra.clinical.lab.services;

import java.io.Serializable;

import data.binding.contract.annotation.TransportMessage;

@TransportMessage(transportName = "LabGenericPatientLabelResponse")
public final class PrintGenericPatientLabel$Response implements Serializable
{
   /**
    * The error message to show the user
    */
   private String _errorMessage;
   private String _result;

   /**
    * The error message to show the user
    */
   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public String getResult()
   {
      // Returned as stored; this class gives the result no meaning.
      return _result;
   }

   /**
    * The error message to show the user
    */
   public void setErrorMessage(String value)
   {
      this._errorMessage = value;
   }

   public void setResult(String value)
   {
      this._result = value;
   }

}
