/*
 * Returns the orders loaded for a patient as two maps, one of orders and one of their specimens,
 * both keyed by String, plus success, error, messages and an alert ID. getError and getMessages
 * implement LabDialogs.MessageSource, so dialog code can read the response through that interface.
 * The maps are stored and returned by reference, with no copy and no check that the specimen keys
 * match the orders.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSpecimen;

import app.alerts.core.LabDialogs;
import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;
import java.util.HashMap;

@TransportMessage(transportName = "LabLoadOrdersResponse")
public final class LoadOrders$Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   private String _alertID;
   /**
    * Any error encountered in the load order method/service
    */
   private String _error;
   /**
    * Any additional messages for the user to see
    */
   private String _messages;
   /**
    * A map of orders that are to be turned over for processing
    */
   private HashMap<String, LabOrder> _orders;
   /**
    * A map of specimens that are associated with the orders
    */
   private HashMap<String, LabSpecimen> _specimens;
   /**
    * Determine whether the service was successful or not
    */
   private boolean _success;

   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * Any error encountered in the load order method/service
    */
   @Override
   public String getError()
   {
      return _error;
   }

   /**
    * Any additional messages for the user to see
    */
   @Override
   public String getMessages()
   {
      return _messages;
   }

   /**
    * A map of orders that are to be turned over for processing
    */
   public HashMap<String, LabOrder> getOrders()
   {
      // Returns the HashMap itself, so a caller that puts or removes entries changes this
      // response; the map is null if it was never set.
      return _orders;
   }

   /**
    * A map of specimens that are associated with the orders
    */
   public HashMap<String, LabSpecimen> getSpecimens()
   {
      // Kept separate from the orders map; the two maps are filled independently, so either may be
      // null or empty while the other is not.
      return _specimens;
   }

   /**
    * Determine whether the service was successful or not
    */
   public boolean isSuccess()
   {
      // Primitive, so an unset response reads false and looks like a failure even when orders are
      // present.
      return _success;
   }

   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * Any error encountered in the load order method/service
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * Any additional messages for the user to see
    */
   public void setMessages(String value)
   {
      this._messages = value;
   }

   /**
    * A map of orders that are to be turned over for processing
    */
   public void setOrders(HashMap<String, LabOrder> value)
   {
      this._orders = value;
   }

   /**
    * A map of specimens that are associated with the orders
    */
   public void setSpecimens(HashMap<String, LabSpecimen> value)
   {
      this._specimens = value;
   }

   /**
    * Determine whether the service was successful or not
    */
   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
