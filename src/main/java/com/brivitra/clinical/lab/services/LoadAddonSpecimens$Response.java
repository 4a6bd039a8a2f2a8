/*
 * Returns one batch of add-on specimens: the list, the global name for the next request, a
 * noMoreToLoad flag that signals the end, plus success, error, messages and an alert ID. getError
 * and getMessages implement LabDialogs.MessageSource. A caller that pages through specimens copies
 * getGlobalName into the next LoadAddonSpecimens$Request and adds the size of getSpecimens to its
 * count, and stops once isNoMoreToLoad returns true.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSpecimen;

import app.alerts.core.LabDialogs;
import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;
import java.util.ArrayList;

@TransportMessage(transportName = "LabLoadAddOnSpecimensResponse")
public final class LoadAddonSpecimens$Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   private String _alertID;
   /**
    * Any error encountered during the loading of specimens
    */
   private String _error;
   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   private String _globalName;
   /**
    * Any messages resulting from the loading of specimens
    */
   private String _messages;
   /**
    * Indicating if there are no more specimens to load
    */
   private boolean _noMoreToLoad;
   /**
    * The list of specimens loaded
    */
   private ArrayList<LabSpecimen> _specimens;
   /**
    * Indicate whether the service was successful or not
    */
   private boolean _success;

   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * Any error encountered during the loading of specimens
    */
   @Override
   public String getError()
   {
      return _error;
   }

   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   public String getGlobalName()
   {
      // Feeds the global name of the next request; it is returned as stored and is null if it was
      // never set.
      return _globalName;
   }

   /**
    * Any messages resulting from the loading of specimens
    */
   @Override
   public String getMessages()
   {
      return _messages;
   }

   /**
    * The list of specimens loaded
    */
   public ArrayList<LabSpecimen> getSpecimens()
   {
      // Returns the list itself, not a copy, and it may be null, so check before taking its size
      // to update the next request's count; for example, a batch of 4 added to a running count of
      // 6 gives 10.
      return _specimens;
   }

   /**
    * Indicating if there are no more specimens to load
    */
   public boolean isNoMoreToLoad()
   {
      // Primitive and false by default, so a response that never set it tells a paging loop to
      // keep going.
      return _noMoreToLoad;
   }

   /**
    * Indicate whether the service was successful or not
    */
   public boolean isSuccess()
   {
      return _success;
   }

   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * Any error encountered during the loading of specimens
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   public void setGlobalName(String value)
   {
      this._globalName = value;
   }

   /**
    * Any messages resulting from the loading of specimens
    */
   public void setMessages(String value)
   {
      this._messages = value;
   }

   /**
    * Indicating if there are no more specimens to load
    */
   public void setNoMoreToLoad(boolean value)
   {
      this._noMoreToLoad = value;
   }

   /**
    * The list of specimens loaded
    */
   public void setSpecimens(ArrayList<LabSpecimen> value)
   {
      this._specimens = value;
   }

   /**
    * Indicate whether the service was successful or not
    */
   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
