/*
 * Declares the data a message list row and a message details view both need from one message:
 * identity, subject, sent time, patient, priority, responsibility and recipient state, folder and
 * pool membership, and command support. Implementations are read almost entirely through getters;
 * setFolder and setDeferred are the only mutators. Members marked deprecated remain part of the
 * contract, so every implementation must still provide them.
 */
package com.brivitra.inbasket.model;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.MessageFolder;
import com.brivitra.inbasket.MessageSummary;

/**
 * This interface contains all of the common data required by a message list and details view
 */
public interface MessageItem {
   String getMessageID();

   String getSubject();

   String getSentInstant();

   String getPatientName();

   @Deprecated
   Patient getPatient();

   @Deprecated
   String getPatientDisplayName();

   @Deprecated
   String getLegacySnippet();

   @Deprecated
   String getRespTakenMessage();

   String getHighlightsHTML();

   boolean isNewMessage();

   boolean isUserResponsible();

   boolean isResponsibilityTaken();

   MessageSummary.Priority getPriority();

   MessageSummary.RecipientStatus getRecipientStatus();

   MessageSummary.Responsibility getResponsibility();

   String getEncounterDAT();

   String getMembership();

   void setFolder(MessageFolder folder);

   boolean isPoolMessage();

   boolean isOverdue();

   boolean isMessageDone();

   void setDeferred(boolean isDeferred);

   int getIndicator();

   boolean hasDirectToUser();

   @Deprecated
   boolean hasReplyToAll();

   @Deprecated
   boolean isCommandSupported(EpicCommand command);

   Alertable getEditRetractError();
}
