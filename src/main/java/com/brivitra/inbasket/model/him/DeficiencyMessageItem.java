/*
 * Holds one health-information-management deficiency message as a serializable bean, filled either
 * by the long constructor or by the empty constructor plus setters. Most members are plain get/set
 * pairs. Deficiency orders are the exception: assigning them through the constructor or
 * setDeficiencyOrders runs filterUnsupportedDeficiencyOrders. That step keeps only supported
 * orders in the main array, keeps the array as given in a second field, and raises a flag when
 * anything was dropped. Callers therefore see a different array from getDeficiencyOrders than the
 * one they passed in.
 */
package com.brivitra.inbasket.model.him;

import com.brivitra.communication.serialization.PrefListAdapter;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.model.ActionDue;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.DeficiencyHomeHealth;
import com.brivitra.inbasket.model.DeficiencyNote;
import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.OrderGroup;

import java.io.Serializable;
import java.util.ArrayList;

@PrefListAdapter(name = "Epic.Mobile.InBasket.HIM.DeficiencyMessageItem")
public final class DeficiencyMessageItem implements Serializable {
   private int _indicator;

   private int _priority;

   private int _status;

   private int _type;

   private ActionDue _actionDue;

   private boolean _canTakeAction;

   private boolean _hasNoSubject;

   private boolean _isAuthenticationRequired;

   private boolean _isPoolMessage;

   private DeficiencyHomeHealth _deficiencyHomeHealth;

   private DeficiencyNote _deficiencyNote;

   /**
    * After any assignment this holds only orders whose isUnsupported() is false. It is never null
    * once orders have been assigned, even when null was passed.
    */
   private DeficiencyOrder[] _deficiencyOrders;
 
   /**
    * The array exactly as last passed in, unsupported orders included; it is null if null was
    * passed.
    */
   private DeficiencyOrder[] _unfilteredDeficiencyOrders; 
   
   private OrderGroup[] _deficiencyOrderGroups;
 
   private Alertable _error;

   private Encounter _patientEncounter;

   private IBPatient _patient;

   private MessageSummary.RecipientStatus _recipientStatus;

   private MessageSummary.Responsibility _responsibility;
   
   private String _deficiencyMessage;

   private String _deficiencyName;

   private String _deficiencyStatusName;
   
   private String _membership;

   private String _messageID;

   private String _patientHIMWarningHTML;

   private String _senderID;

   private String _senderName;

   private String _sentInstant;

   private String _subject;
   
   /**
    * Nothing in this class ever sets this back to false, so once raised it stays true for the
    * object's lifetime, even if supported-only orders are assigned later.
    */
   private boolean _hasUnsupportedOrders = false;

   /**
    * Walks _deficiencyOrders and copies supported entries into a new list, raising
    * _hasUnsupportedOrders for each unsupported one. For example [A, B(unsupported), C] leaves
    * _deficiencyOrders as [A, C], _unfilteredDeficiencyOrders as [A, B, C] and the flag true. A
    * null array yields an empty filtered array and a null unfiltered one.
    */
   private void filterUnsupportedDeficiencyOrders() {
      ArrayList<DeficiencyOrder> filteredList = new ArrayList<>();
      if (_deficiencyOrders != null) {
         for (DeficiencyOrder order : _deficiencyOrders) {
            if (!order.isUnsupported()) {
               filteredList.add(order);
            } else {
               _hasUnsupportedOrders = true;
            }
         }
      }
      // Must run before the next line overwrites _deficiencyOrders, or the original array, with
      // its unsupported entries, would be lost.
      _unfilteredDeficiencyOrders = _deficiencyOrders;
      _deficiencyOrders = filteredList.toArray(new DeficiencyOrder[filteredList.size()]);
   }

   public ActionDue getActionDue() {
      return this._actionDue;
   }

   public boolean getCanTakeAction() {
      return this._canTakeAction;
   }

   public DeficiencyHomeHealth getDeficiencyHomeHealth() {
      return this._deficiencyHomeHealth;
   }

   public String getDeficiencyMessage() {
      return this._deficiencyMessage;
   }

   public String getDeficiencyName() {
      return this._deficiencyName;
   }

   public DeficiencyNote getDeficiencyNote() {
      return this._deficiencyNote;
   }

   public OrderGroup[] getDeficiencyOrderGroups() {
      return this._deficiencyOrderGroups;
   }

   /**
    * Returns the filtered array, or null only if orders were never assigned (empty constructor
    * without setDeficiencyOrders).
    */
   public DeficiencyOrder[] getDeficiencyOrders() {
      return this._deficiencyOrders;
   }

   public String getDeficiencyStatusName() {
      return this._deficiencyStatusName;
   }

   public Alertable getError() {
      return this._error;
   }

   public boolean getHasNoSubject() {
      return this._hasNoSubject;
   }

   public int getIndicator() {
      return this._indicator;
   }

   public boolean getIsPoolMessage() {
      return this._isPoolMessage;
   }

   public String getMembership() {
      return this._membership;
   }

   public String getMessageID() {
      return this._messageID;
   }

   public IBPatient getPatient() {
      return this._patient;
   }

   public Encounter getPatientEncounter() {
      return this._patientEncounter;
   }

   public String getPatientHIMWarningHTML() {
      return this._patientHIMWarningHTML;
   }

   public int getPriority() {
      return this._priority;
   }

   public MessageSummary.RecipientStatus getRecipientStatus() {
      return this._recipientStatus;
   }

   public MessageSummary.Responsibility getResponsibility() {
      return this._responsibility;
   }

   public String getSenderID() {
      return this._senderID;
   }

   public String getSenderName() {
      return this._senderName;
   }

   public String getSentInstant() {
      return this._sentInstant;
   }

   public int getStatus() {
      return this._status;
   }

   public String getSubject() {
      return this._subject;
   }

   public int getType() {
      return this._type;
   }

   @TransportField(local = true)
   public String getTypeString() {
      // Decimal text of the numeric type, for example 12 becomes "12".
      return Integer.toString(this._type);
   }

   public DeficiencyOrder[] getUnfilteredDeficiencyOrders() {
      return _unfilteredDeficiencyOrders;
   }
   
   @TransportField(local = true)
   public boolean hasUnsupportedOrders() {
      return _hasUnsupportedOrders;
   }

   public boolean isAuthenticationRequired() {
      return this._isAuthenticationRequired;
   }

   public void setActionDue(ActionDue object) {
      this._actionDue = object;
   }

   public void setCanTakeAction(boolean value) {
      this._canTakeAction = value;
   }

   public void setDeficiencyHomeHealth(DeficiencyHomeHealth object) {
      this._deficiencyHomeHealth = object;
   }

   public void setDeficiencyMessage(String value) {
      this._deficiencyMessage = value;
   }

   public void setDeficiencyName(String value) {
      this._deficiencyName = value;
   }

   public void setDeficiencyNote(DeficiencyNote object) {
      this._deficiencyNote = object;
   }

   public void setDeficiencyOrderGroups(OrderGroup[] object) {
      this._deficiencyOrderGroups = object;
   }

   /**
    * Assigning here replaces both order arrays, because the filter runs straight after the
    * assignment.
    */
   public void setDeficiencyOrders(DeficiencyOrder[] object) {
      this._deficiencyOrders = object;
      filterUnsupportedDeficiencyOrders();
   }

   public void setDeficiencyStatusName(String value) {
      this._deficiencyStatusName = value;
   }

   public void setError(final Alertable error) {
      this._error = error;
   }

   public void setHasNoSubject(boolean value) {
      this._hasNoSubject = value;
   }

   public void setIndicator(int value) {
      this._indicator = value;
   }

   public void setIsAuthenticationRequired(boolean value) {
      this._isAuthenticationRequired = value;
   }

   public void setIsPoolMessage(boolean value) {
      this._isPoolMessage = value;
   }

   public void setMembership(final String membership) {
      this._membership = membership;
   }

   public void setMessageID(String value) {
      this._messageID = value;
   }

   public void setPatient(IBPatient object) {
      this._patient = object;
   }

   public void setPatientEncounter(final Encounter patientEncounter) {
      this._patientEncounter = patientEncounter;
   }

   public void setPatientHIMWarningHTML(String value) {
      this._patientHIMWarningHTML = value;
   }

   public void setPriority(int value) {
      this._priority = value;
   }

   public void setRecipientStatus(final MessageSummary.RecipientStatus recipientStatus) {
      this._recipientStatus = recipientStatus;
   }

   public void setResponsibility(final MessageSummary.Responsibility responsibility) {
      this._responsibility = responsibility;
   }

   public void setSenderID(String value) {
      this._senderID = value;
   }

   public void setSenderName(String value) {
      this._senderName = value;
   }

   public void setSentInstant(String value) {
      this._sentInstant = value;
   }

   public void setStatus(int value) {
      this._status = value;
   }

   public void setSubject(String value) {
      this._subject = value;
   }

   public void setType(int value) {
      this._type = value;
   }

   /**
    * Leaves every field at its default; both order arrays stay null until setDeficiencyOrders is
    * called.
    */
   public DeficiencyMessageItem() {
   }

   public DeficiencyMessageItem(String messageID, String membership, int type,
         boolean isPoolMessage, int priority, MessageSummary.Responsibility responsibility,
         MessageSummary.RecipientStatus recipientStatus, String sentInstant, int status,
         int indicator,
         boolean hasNoSubject, String subject, String deficiencyName, boolean canTakeAction,
         String deficiencyStatusName,
         String patientDisplayName, Encounter patientEncounter, String senderID,
         String senderName, IBPatient patient, DeficiencyOrder[] deficiencyOrders,
         DeficiencyNote deficiencyNote, OrderGroup[] deficiencyOrderGroups,
         DeficiencyHomeHealth deficiencyHomeHealth, boolean isAuthenticationRequired,
         String deficiencyMessage,
         ActionDue actionDue, Alertable error, String patientHIMWarningHTML) {
      
      this._messageID = messageID;
      this._membership = membership;
      this._type = type;
      this._isPoolMessage = isPoolMessage;
      this._priority = priority;
      this._responsibility = responsibility;
      this._recipientStatus = recipientStatus;
      this._sentInstant = sentInstant;
      this._status = status;
      this._indicator = indicator;
      this._hasNoSubject = hasNoSubject;
      this._subject = subject;
      this._deficiencyName = deficiencyName;
      this._canTakeAction = canTakeAction;
      this._deficiencyStatusName = deficiencyStatusName;
      this._patientEncounter = patientEncounter;
      this._senderID = senderID;
      this._senderName = senderName;
      this._patient = patient;
      this._deficiencyOrders = deficiencyOrders;
      // Filtering happens as soon as the orders are stored, so the unfiltered copy always matches
      // the deficiencyOrders argument.
      filterUnsupportedDeficiencyOrders();
      this._deficiencyNote = deficiencyNote;
      this._deficiencyOrderGroups = deficiencyOrderGroups;
      this._deficiencyHomeHealth = deficiencyHomeHealth;
      this._isAuthenticationRequired = isAuthenticationRequired;
      this._deficiencyMessage = deficiencyMessage;
      this._actionDue = actionDue;
      this._error = error;
      // Only this constructor raises the flag for a null or empty order array; setDeficiencyOrders
      // with an empty array does not. With null, getDeficiencyOrders returns an empty array and
      // hasUnsupportedOrders returns true.
      if (deficiencyOrders == null || deficiencyOrders.length == 0) {
         _hasUnsupportedOrders = true;
      }
      this._patientHIMWarningHTML = patientHIMWarningHTML;

     }
}
