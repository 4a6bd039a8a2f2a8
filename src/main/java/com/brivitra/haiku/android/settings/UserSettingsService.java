/*
 * Saves user settings on the server (UpdateUserSettings) for a host, and hands the host the saved
 * settings, or the error, when the reply arrives. The callback may be null when the host does not
 * wait for the reply.
 */
package com.brivitra.haiku.android.settings;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class UserSettingsService {
    private final Connection connection;

    public UserSettingsService(Connection connection) {
        this.connection = connection;
    }

    public <T extends InvocableObject> void send(UpdateUserSettings.UserSetting setting, T host,
                                                 final Function3<? super T, ? super List<UpdateUserSettings.UserSetting>, ? super CommandError, Unit> callback) {
        Command<UpdateUserSettings.Request, UpdateUserSettings.Response> command = connection.createCommand(
                "Epic.Mobile.Core.UpdateUserSettings",
                new UpdateUserSettings.Request(Collections.singletonList(setting)),
                UpdateUserSettings.Response.class);
        command.beginExecute(host, new ServiceCallback<UpdateUserSettings.Request, UpdateUserSettings.Response, T>() {
            @Override
            public void didFinish(T owner, Command<UpdateUserSettings.Request, UpdateUserSettings.Response> command) {
                if (callback != null) {
                    List<UpdateUserSettings.UserSetting> saved = command.hasError() || command.getResponse() == null
                            ? Collections.<UpdateUserSettings.UserSetting>emptyList()
                            : command.getResponse().getSettings();
                    callback.invoke(owner, saved, command.getError());
                }
            }
        });
    }
}
