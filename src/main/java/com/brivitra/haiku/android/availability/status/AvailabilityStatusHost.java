/*
 * Callbacks through which AvailabilityStatusFragment reaches its host: registerFragment comes from
 * the fragment's onAttach, and onAvailabilityUpdated reports each update's outcome, with a null
 * command when no request could be sent.
 */
package com.brivitra.haiku.android.availability.status;

import com.brivitra.communication.Command;
import com.brivitra.haiku.android.availability.command.UpdateChatSettings;

public interface AvailabilityStatusHost
{
    void registerFragment(AvailabilityStatusFragment fragment);
    void onAvailabilityUpdated(AvailabilityStatusFragment fragment, boolean isSuccess,
                               Command<UpdateChatSettings.Request, UpdateChatSettings.Response>
                                       command);

}
