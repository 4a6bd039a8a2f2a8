/*
 * The availability a user sets for themselves, as UpdateChatSettings sends it: the fields of an
 * AvailabilityInfo (status, time window, status message), with the event type set by the sender.
 */
package com.brivitra.haiku.android.availability.command;

public class AvailabilityConfigurationSettings extends AvailabilityInfo {

    public void setEventType(String eventType) {
        _eventType = eventType;
    }
}
