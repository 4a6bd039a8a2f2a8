/*
 * Sends a user's availability (status, time window, message and event type) to the server as an
 * UpdateChatSettings command, then stores the resulting availability locally and reports the
 * outcome to the AvailabilityStatusHost. The fragment registers itself with its host in onAttach,
 * and the host then calls sendAvailabilityUpdate. The reply comes back to
 * onAvailabilitySettingsUpdated, which always ends by calling the host's onAvailabilityUpdated
 * when a host is present. The host and the Epic settings are read from BaseFragment on each use,
 * and either may be absent.
 */
package com.brivitra.haiku.android.availability.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityConfigurationSettings;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.UpdateChatSettings;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;

public class AvailabilityStatusFragment extends BaseFragment<Object, AvailabilityStatusHost>
{
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // No view is inflated, so the fragment has no UI and exists only to send the command and
        // receive its reply.
        return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registering here lets the host keep this fragment and call sendAvailabilityUpdate on it;
        // without a host nothing is registered.
        if (getFragmentHost() != null)
        {
            getFragmentHost().registerFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void sendAvailabilityUpdate(AvailabilityInfo availabilityInfo, ArrayList<String> userIds)
    {
        com.brivitra.haiku.android.availability.command.UpdateChatSettings.Request request =
                new com.brivitra.haiku.android.availability.command.UpdateChatSettings.Request();
        // Without Epic settings there is no user ID to send, so failure is reported at once with a
        // null command and no request goes out.
        if (getEpicSettings() == null)
        {
            if (getFragmentHost() != null)
            {
                getFragmentHost().onAvailabilityUpdated(this, false, null);
            }
            return;
        }

        // The signed-in user's ID goes in as the employee ID, while userIds is passed through as
        // given; the reply handler reads it back from the request to decide whose availability to
        // save.
        request.setEmpID(getEpicSettings().getUserID());
        AvailabilityConfigurationSettings availabilityConfigurationSettings = new AvailabilityConfigurationSettings();
        availabilityConfigurationSettings.setAvailabilityStatus(availabilityInfo.getAvailabilityStatus());
        availabilityConfigurationSettings.setStartTime(availabilityInfo.getStartTime());
        availabilityConfigurationSettings.setEndTime(availabilityInfo.getEndTime());
        availabilityConfigurationSettings.setStatusMessage(availabilityInfo.getStatusMessage());
        availabilityConfigurationSettings.setEventType(availabilityInfo.getEventType());
        request.setAvailabilityConfigurationSettings(availabilityConfigurationSettings);
        request.setUserIDs(userIds);

        // The call is asynchronous, with this fragment receiving the events; the @ServiceName on
        // onAvailabilitySettingsUpdated carries the same service name as this command.
        new Command<>(getEpicConnection(),
                "Epic.Clinical.UnifiedCommunications.SecureChat.UpdateChatSettings",
                request,
                com.brivitra.haiku.android.availability.command.UpdateChatSettings.Response.class)
                .beginExecuteWithEvents(this);
    }

    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.UpdateChatSettings")
    @SuppressLint("Range")
    public void onAvailabilitySettingsUpdated(Command<UpdateChatSettings.Request, UpdateChatSettings.Response> command)
    {
        // With no host there is nobody to notify, so the reply is dropped and nothing is saved
        // locally either.
        if (getFragmentHost() == null)
        {
            return;
        }

        boolean updatedAvailability = false;

        // Success needs all four: a non-null command, the Succeeded state, a response, and a
        // response status of 0; any other status, such as 1, leaves updatedAvailability false.
        if (command != null && command.getState() == ExecutionState.Succeeded &&
                command.getResponse() != null && command.getResponse().getStatus()==0)
            updatedAvailability = true;

        if (updatedAvailability)
        {
            AvailabilityInfo currentAvailabilityInfo = new AvailabilityInfo();

            // When the server returns no current availability, the values that were sent are taken
            // as the new state; only status, end, start and message are copied, not the event
            // type.
            if (command.getResponse().getCurrentAvailability() == null)
            {
                AvailabilityConfigurationSettings newSettings =
                        command.getRequest().getAvailabilityConfigurationSettings();
                currentAvailabilityInfo.setAvailabilityStatus(newSettings.getAvailabilityStatus());
                currentAvailabilityInfo.setEndTime(newSettings.getEndTime());
                currentAvailabilityInfo.setStartTime(newSettings.getStartTime());
                currentAvailabilityInfo.setStatusMessage(newSettings.getStatusMessage());
            }
            else
            {
                currentAvailabilityInfo = command.getResponse().getCurrentAvailability();
            }

            if (getEpicSettings() != null)
            {
                // Each listed user is saved with the same availability; an absent or empty list
                // falls back to saving it under the signed-in user only.
                if (command.getRequest() != null && command.getRequest().getUserIDs() != null &&
                        command.getRequest().getUserIDs().size() > 0)
                {
                    for (String user : command.getRequest().getUserIDs())
                    {
                        AvailabilityManager.saveAvailability(user, currentAvailabilityInfo,
                                getEpicSettings());
                    }
                }
                else
                {
                    AvailabilityManager.saveAvailability(getEpicSettings().getUserID(), currentAvailabilityInfo,
                            getEpicSettings());
                }
            }
        }
        // Reached on both success and failure, passing the flag and the command as received.
        getFragmentHost().onAvailabilityUpdated(this, updatedAvailability, command);
    }
}
