/*
 * Extends the shared message summary with sender name, sender ID and responsible entity name for
 * offline documentation check messages. The base class hands its extra key/value map to
 * processAdditionalSummaryInformation, which copies the three values into fields. The getters then
 * serve the OfflineDocCheckMessage interface and the list rows; the setters allow direct
 * assignment instead.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import com.brivitra.communication.serialization.PrefListAdapter;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.io.Serializable;
import java.util.HashMap;

@PrefListAdapter(name = "Epic.Mobile.InBasket.MessageSummary")
public class OfflineDocCheckMessageSummaryImpl extends BaseMessageSummary implements Serializable, OfflineDocCheckMessage {

   /**
    * Keys are looked up verbatim in the additional-information map, so they must match its key
    * text exactly, case included.
    */
   private static final String SENDER_NAME_KEY = "SenderName";

   private static final String SENDER_ID_KEY = "SenderID";

   private static final String RESPONSIBLE_ENTITY_NAME = "ResponsibleEntityName";

   private String _senderName;
   @Override
   public String getSenderName() {
      return _senderName;
   }

   private String _senderID;
   public String getSenderID() {
      return _senderID;
   }

   private String _responsibleEntityName;
   public String getResponsibleEntityName() {return _responsibleEntityName;}

   @Override
   @TransportField(local = true)
   protected void processAdditionalSummaryInformation(HashMap<String, String> map) {
      this._senderName = TextHelper.blankToEmpty(map.get(SENDER_NAME_KEY));
      this._senderID = TextHelper.blankToEmpty(map.get(SENDER_ID_KEY));
      this._responsibleEntityName = TextHelper.blankToEmpty(map.get(RESPONSIBLE_ENTITY_NAME));
   }

   public void setSenderName(String senderName) {
      _senderName = senderName;
   }

   public void setSenderID(String senderID) {
      _senderID = senderID;
   }

   public void setResponsibleEntityName(String responsibleEntityName) {
      _responsibleEntityName = responsibleEntityName;
   }
}
