/*
 * Told by the availability header of the user's availability it loaded and of the chat settings
 * it updated.
 */
package com.brivitra.haiku.android.availability.headerFragment;

import com.brivitra.communication.Command;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.UpdateChatSettings;

public interface AvailabilityHeaderListener {
    void onAvailabilityLoaded(AvailabilityHeaderFragment availabilityFragment, AvailabilityInfo availabilityInfo);

    void onChatSettingsUpdated(AvailabilityHeaderFragment availabilityFragment, Command<UpdateChatSettings.Request, UpdateChatSettings.Response> command);
}
